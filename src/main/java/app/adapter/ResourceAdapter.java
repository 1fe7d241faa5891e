/*
 * Binds a list of ResInfo entries to rows showing icon, name, size, price, relative update time
 * and download count. Clicking the row or its download button opens res_viewer with the entry's
 * ID, Name and Icon. Rows reuse a ResourceHolder kept as the view tag. A UserStore created per
 * adapter decides whether the download count is visible and supplies the theme color that tints
 * the download button.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valretra.androidcore.widget.MaterialRippleLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.manager.farmer.activity.res_viewer;
import com.manager.farmer.bean.ResInfo;
import com.farmer.app.R;

import app.ui2.ResourceHolder;
import app.util.TimeAgo;
import app.util.TodayUtil;
import app.util.BitmapCache;
import app.util.UserStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ResourceAdapter
  	extends BaseAdapter
{
	public ArrayList<ResInfo> resources = new ArrayList<>();
    public Context context;
    /**
     * Read on every getView, so a change to the download-count setting appears the next time rows
     * are bound.
     */
    public UserStore settings;
    // One request queue for every adapter: each queue runs its own dispatcher threads.
    private static RequestQueue requestQueue;

    public ResourceAdapter(Context context, ArrayList<ResInfo> resources)
    {
		this.context = context;
		this.settings = new UserStore(context);
		this.resources = resources;
		// The shared queue is built from the application context so that it does not keep the
		// first Activity that created an adapter alive.
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		new ImageLoader(requestQueue, new BitmapCache());
    }

    public int getCount()
    {
        // A null or empty list is treated as zero rows.
        if ((this.resources != null) && (this.resources.size() > 0)) {
            return this.resources.size();
        }
        return 0;
    }

    public Object getItem(int paramInt)
    {
        if ((this.resources != null) && (this.resources.size() > 0)) {
            return this.resources.get(paramInt);
        }
        return null;
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    public View getView(final int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        ResourceHolder holder;
        if (paramView == null)
        {
            paramView = LayoutInflater.from(this.context).inflate(R.layout.item_resource, null);
            holder = new ResourceHolder();
            holder.layout = ((MaterialRippleLayout)paramView.findViewById(R.id.MaterialRippleLayout_parent));
            holder.icon = ((ImageView)paramView.findViewById(R.id.item_resource_ImageView_icon));
            holder.name = ((TextView)paramView.findViewById(R.id.item_resource_TextView_name));
            holder.isNew = ((TextView)paramView.findViewById(R.id.item_resource_TextView_isNew));
            holder.money = ((TextView)paramView.findViewById(R.id.item_resource_TextView_money));
            holder.size = ((TextView)paramView.findViewById(R.id.item_resource_TextView_size));
            holder.time = ((TextView)paramView.findViewById(R.id.item_resource_TextView_time));
            holder.createSum = ((TextView)paramView.findViewById(R.id.item_resource_TextView_CreateSum));
            holder.download = ((Button)paramView.findViewById(R.id.item_resource_Button_download));
            paramView.setTag(holder);
        }
        else
        {
            holder = (ResourceHolder)paramView.getTag();
        }
        ResInfo info = this.resources.get(paramInt);

        Glide.with(this.context).load(info.Icon).centerCrop().into(holder.icon);


        String time = info.Time;

        // Time must match this pattern: four-digit year, two-digit month and day separated by
        // dashes, then 24-hour hours, minutes and seconds separated by colons.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The new badge is a plain substring test on the raw Time text against what
        // TodayUtil.today() returns; both branches set visibility because a recycled row keeps the
        // previous item's state.
        if (time.contains(TodayUtil.today())) {
            holder.isNew.setVisibility(View.VISIBLE);
        } else {
            holder.isNew.setVisibility(View.GONE);
        }
        holder.name.setText(info.Name);
        holder.size.setText(info.Size);
        holder.money.setText("价格：" + info.Money + "元");
        holder.time.setText("更新时间：" + TimeAgo.timeAgo(date));
        holder.createSum.setText("下载次数：" + info.CreateSum);
        if (this.settings.isViDownloadSum()) {
            holder.createSum.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the count's space, so rows line up the same whether
            // or not the count is shown.
            holder.createSum.setVisibility(View.INVISIBLE);
        }
        // SRC_ATOP paints the theme color only over the background's opaque pixels, tinting the
        // button while keeping its shape.
        holder.download.getBackground().setColorFilter(UserStore.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        holder.download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // paramInt was captured at bind time and the list is re-read on click; each bind
                // replaces the listener, so a recycled row opens the item it currently shows,
                // provided the list still holds that index.
                ResInfo res = resources.get(paramInt);
                Intent localIntent = new Intent(context, res_viewer.class);
                localIntent.putExtra("ID", res.ID);
                localIntent.putExtra("Name", res.Name);
                localIntent.putExtra("Icon", res.Icon);
                context.startActivity(localIntent);
            }

        });
        // Clicking anywhere on the row opens the same viewer with the same extras as the download
        // button.
        holder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ResInfo res = resources.get(paramInt);
                Intent localIntent = new Intent(context, res_viewer.class);
                localIntent.putExtra("ID", res.ID);
                localIntent.putExtra("Name", res.Name);
                localIntent.putExtra("Icon", res.Icon);
                context.startActivity(localIntent);
            }
        });
        return paramView;
    }

}
