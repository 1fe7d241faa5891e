package app.adapter;

import androidx.fragment.app.Fragment;

import b.k.a.g_2;
import b.k.a.j_2;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class FragmentListAdapter
		extends j_2
{
	public List<Fragment> fragments;

	/**
	 * The list is held by reference; changing it afterwards changes the pages.
	 */
	public FragmentListAdapter(g_2 paramFragmentManager, List<Fragment> paramList)
	{
		super(paramFragmentManager);
		this.fragments = paramList;
	}

	public int a()
	{
		// Page count equals the list size.
		return this.fragments.size();
	}

	public Fragment c(int paramInt)
	{
		return (Fragment)this.fragments.get(paramInt);
	}
}
