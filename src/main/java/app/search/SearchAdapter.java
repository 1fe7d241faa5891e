/*
 * Lists saved SearchInfo records, one row per record showing its name and a delete icon. Tapping
 * the icon deletes the record from the xUtils database first, then from the in-memory list, and
 * refreshes the rows. The list and the DbManager are the caller's own objects, not copies, so the
 * caller's list shrinks as records are removed.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.farmer.bean.SearchInfo;
import com.farmer.app.R;

import app.ui2.SearchHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SearchAdapter
        extends BaseAdapter
{
    public Context context;
    public DbManager db;
    public List<SearchInfo> records = new ArrayList();
    
    public SearchAdapter(Context context, List<SearchInfo> records, DbManager db)
    {
        this.context = context;
        this.records = records;
        this.db = db;
    }

    public int getCount()
    {
        // A null or empty list is treated as zero rows.
        if ((this.records != null) && (this.records.size() > 0)) {
            return this.records.size();
        }

        return 0;
    }

    public Object getItem(int paramInt)
    {
        if ((this.records != null) && (this.records.size() > 0)) {
            return this.records.get(paramInt);
        }

        return null;
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        SearchHolder holder;
        if (paramView == null)
        {
            paramView = LayoutInflater.from(this.context).inflate(R.layout.item_search, null);
            holder = new SearchHolder();
            holder.titleView = ((TextView)paramView.findViewById(R.id.item_search_TextView_record));
            holder.iconView = ((ImageView)paramView.findViewById(R.id.item_search_ImageView_delete));
            paramView.setTag(holder);
        }
        else
        {
            // The holder was attached as the tag when this view was first inflated above.
            holder = (SearchHolder)paramView.getTag();
        }

        // The record is captured when the row is bound; a recycled row gets a new listener on each
        // bind, so the icon always deletes the record the row currently shows.
        final SearchInfo info = this.records.get(paramInt);
        holder.titleView.setText(info.getName());
        holder.iconView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
                try
                {
                    // The database delete runs first; if it throws DbException the record stays in
                    // the list and the view is not refreshed.
                    SearchAdapter.this.db.delete(info);
                    // remove(info) removes by equality rather than by position, so indexes that
                    // shifted after earlier deletes do not matter.
                    SearchAdapter.this.records.remove(info);
                    SearchAdapter.this.notifyDataSetChanged();
                    return;
                }
                catch (DbException localDbException)
                {
                    localDbException.printStackTrace();
                }
            }
        });
        return paramView;
    }
}
