/*
 * Lists the resources the user has bought, page by page, with pull-to-refresh and load-more. Both
 * gestures call loadData, which sends type 2014 with cuSize as the offset: 0 on a refresh,
 * otherwise the current list size. The items in each reply's "Array" become ResInfo objects in
 * resList, which ResourceAdapter displays, and a refresh clears resList first. Tapping a row opens
 * res_viewer with that item's ID, Name and Icon.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.bean.ResInfo;
import com.pxyjioq.iiu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.adapter.ResourceAdapter;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;
import app.callback.TaskCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bought extends BaseActivity
{
	public Context context;
	public UserStore session;

	public TextView titleView;
	public SmartRefreshLayout refreshLayout;
	public ListView listView;

	public ResourceAdapter adapter;
	/**
	 * The adapter and the item-click handler share this same list, so a row's position is also its
	 * index here.
	 */
	public ArrayList<ResInfo> resList = new ArrayList<ResInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bought);

		initViews();

		// The adapter is attached before autoRefresh, so the first page shows as soon as
		// notifyDataSetChanged runs.
		listView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new OnRefreshListener(){

				@Override
				public void onRefresh(@NonNull RefreshLayout layout)
				{
					loadData(layout, true);
				}

			});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){

				@Override
				public void onLoadMore(@NonNull RefreshLayout layout)
				{
					loadData(layout, false);
				}

			});

		// Starts the first load by running the refresh listener, which calls loadData with
		// isRefresh true.
		refreshLayout.autoRefresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int location, long id)
				{
					// The click position is used directly as an index into resList.
					ResInfo thisRes = resList.get(location);

					Intent intent=new Intent(context, res_viewer.class);  
					intent.putExtra("ID", thisRes.ID); 
					intent.putExtra("Name", thisRes.Name); 
					intent.putExtra("Icon", thisRes.Icon); 
					startActivity(intent); 
				}
			});
	}

	public void loadData(final RefreshLayout layout, final boolean isRefresh)
	{
		// a refresh starts from the beginning, loading more continues after the items already shown
		int cuSize = 0;
		// For example, with 20 items already shown, load-more sends cuSize 20.
		if (!isRefresh)
			cuSize = resList.size();

		try
		{
			JSONObject request = new JSONObject();
			request.put("Type", 2014);
			request.put("Token", session.getToken());
			request.put("cuSize", cuSize);

			new ApiRequest(context, request, new TaskCallback(){

					@Override
					public void onStart()
					{

					}

					@Override
					public void onMessage(String msg)
					{
						Toaster.show("网络连接失败");
					}

					@Override
					public void onFinish()
					{
						// Each gesture ends only its own animation, and this runs whether the
						// request succeeded or failed.
						if (isRefresh)
							layout.finishRefresh();
						else
							layout.finishLoadMore();
					}

					@Override
					public void onReply(String result)
					{
						try
						{
							JSONObject resObj = new JSONObject(result);
							boolean ok = resObj.getBoolean("result");

							if (ok)
							{
								// The list is cleared only after a good reply, so a failed refresh
								// keeps the items already on screen.
								if (isRefresh)
									resList.clear();

								String content = resObj.getString("Array");
								JSONArray array = new JSONArray(content);

								// A page shorter than 10 marks the end, so 7 items disables
								// load-more, while a full page of 10 leaves it enabled.
								if (array.length() < 10)
								{
									layout.finishLoadMoreWithNoMoreData();
								}

								for (int i=0; i < array.length(); i++)
								{ 
									JSONObject object = array.getJSONObject(i);

									String ID = object.getString("ID");
									String Name = object.getString("Name");
									// PakName, VersionName and MD5 are not stored, but each is
									// still required: if one is missing the item fails and the
									// rest of the page is dropped; the catch tells the list.
									object.getString("PakName");
									object.getString("VersionName");
									String Money = object.getString("Money");
									String Size = object.getString("Size");
									object.getString("MD5");
									String Icon = object.getString("Icon"); 
									String Time = object.getString("CreateTime");
									String CreateSum = object.getString("CreateSum");

									ResInfo resItem = new ResInfo();
									resItem.ID = ID;
									resItem.Icon = Icon;
									resItem.Name = Name;
									resItem.Size = Size;
									resItem.Money = Money;
									resItem.Time = Time;
									resItem.CreateSum = CreateSum;

									resList.add(resItem);

								}

								// A single notify after the loop redraws the list once per page
								// instead of once per item.
								adapter.notifyDataSetChanged();

							}


						}
						catch (JSONException e)
						{
							e.printStackTrace();
							// Items added before the failing one stay in resList, and this shows
							// them.
							adapter.notifyDataSetChanged();
							Toaster.show("服务器繁忙");
							new AlertHelper(context, e.toString());
						}
					}
				});
		}
		catch (Exception e)
		{
			Toaster.show("网络连接失败");
		}
	}

	public void initViews()
	{
		this.context = this;
		session = new UserStore(this);
		new LoadingDialog(context, R.style.CustomDialog);

		titleView = findView(R.id.activity_bought_TextView_title);
		refreshLayout = findView(R.id.activity_bought_SmartRefreshLayout);
		listView = findView(R.id.activity_bought_ListView);

		adapter = new ResourceAdapter(context, resList);


		// The title bar takes the stored theme color.
		titleView.setBackgroundColor(UserStore.getThemeColor());
	}

}
