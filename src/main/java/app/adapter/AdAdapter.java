/*
 * Feeds a list of ADInfo entries to an AdapterView, one row per entry showing its name over an
 * icon that Glide loads from the entry's Icon field. Rows are recycled through an AdHolder kept as
 * the view tag. The layout is inflated and its child views looked up only when no recycled view is
 * passed in.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.manager.farmer.bean.ADInfo;
import com.farmer.app.R;

import app.ui2.AdHolder;

import java.util.ArrayList;

public class AdAdapter
        extends BaseAdapter
{
    public ArrayList<ADInfo> ads = new ArrayList();
    public Context context;

    public AdAdapter(Context context, ArrayList<ADInfo> ads)
    {
        this.context = context;
        this.ads = ads;
    }

    public int getCount()
    {
        // A null list and an empty list both count as zero rows, so the owner may hand over null
        // without crashing the list.
        if ((this.ads != null) && (this.ads.size() > 0)) {
            return this.ads.size();
        }

        return 0;
    }

    public Object getItem(int paramInt)
    {
        if ((this.ads != null) && (this.ads.size() > 0)) {
            return this.ads.get(paramInt);
        }

        return null;
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        AdHolder holder;
        if (paramView == null)
        {
            paramView = LayoutInflater.from(this.context).inflate(R.layout.item_ad, null);
            holder = new AdHolder();
            holder.titleView = ((TextView)paramView.findViewById(R.id.item_ad_TextView_name));
            holder.iconView = ((ImageView)paramView.findViewById(R.id.item_ad_ImageView_icon));
            paramView.setTag(holder);
        }
        else
        {
            // A recycled view was tagged when it was first inflated below, so its holder already
            // points at that row's title and icon views.
            holder = (AdHolder)paramView.getTag();
        }

        ADInfo ad = this.ads.get(paramInt);
        Glide.with(this.context).load(ad.Icon).centerCrop().into(holder.iconView);
        holder.titleView.setText(ad.Name);
        // Drawable alpha runs from 0 to 255, so 128 leaves the title's background about half
        // opaque over the icon.
        holder.titleView.getBackground().setAlpha(128);
        return paramView;
    }
}
