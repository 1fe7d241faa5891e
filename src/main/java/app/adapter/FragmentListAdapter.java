/*
 * Serves a caller-owned fragment list to a ViewPager, page n being the nth entry; the list is read
 * on every call, so it must not be null.
 */
package app.adapter;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter
		extends FragmentPagerAdapter
{
	public List<Fragment> fragments;

	public FragmentListAdapter(FragmentManager fragmentManager, List<Fragment> fragments)
	{
		super(fragmentManager);
		this.fragments = fragments;
	}

	public int getCount()
	{
		return this.fragments.size();
	}

	public Fragment getItem(int paramInt)
	{
		return this.fragments.get(paramInt);
	}
}
