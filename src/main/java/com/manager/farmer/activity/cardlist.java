/*
 * Shows the signed-in user's card keys in a paged list, and lets the user generate new keys of
 * four kinds, copy keys, and delete them. Every server call builds a JSONObject holding a numeric
 * "Type" and the session token, then hands it to ApiRequest, whose TaskCallback reports start,
 * reply, error and finish. The `cards` list is the single data source: loadCards fills it page by
 * page, and CardAdapter renders it by position. The ListView's check state drives multi-select.
 * Because it is shared by the click handlers, the copy and delete actions and the row highlighting
 * in getView, every change to the selection is followed by notifyDataSetChanged.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.util.ApiRequest;
import app.util.UserStore;
import app.util.AlertHelper;
import app.util.ListParser;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.callback.TaskCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cardlist extends BaseActivity {
    public Context context;
    public LoadingDialog loadingDialog;
    public SmartRefreshLayout refreshLayout;
    public UserStore session;
    public ListView listView;
    public CardAdapter cardAdapter;

    /**
     * Loaded cards, in display order, so a ListView position is also an index into this list.
     * loadCards appends each page here and empties the list only when a refresh reply succeeds.
     */
    public ArrayList<Card> cards = new ArrayList<>();

    public FloatingActionButton addButton;
    /**
     * Values are 0 before any choice, then 1 for balance, 2 for period, 3 for agent and 4 for
     * activity cards. The type radio group sets it, and the generate button reads it to pick the
     * request. It is a field, so it keeps its value between openings of the dialog.
     */
    public int generateType = 0;//生成卡密类型
    /**
     * The period radio group sets it: week gives 4, month 1, season 3 and year 2. requestDateCards
     * sends it as "DateType" only when generateType is 2.
     */
    public int cycleType = 0;//周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardlist);
        // This must run before anything below, because it creates the adapter and looks up the
        // views that the listeners and setAdapter use.
        initViews();
        addButton.setOnClickListener(v -> {
            showGenerateDialog();
        });
        listView.setAdapter(cardAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // A pull-to-refresh reloads from offset 0, so any checked positions would point at
                // rows about to be replaced. Selection mode is therefore dropped first.
                clearSelection();
                loadCards(layout, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){

                @Override
                public void onLoadMore(@NonNull RefreshLayout layout) {
                    loadCards(layout, false);
                }

            });
        // Starts the first load through the refresh listener, so the initial page goes through the
        // same isRefresh=true path as a manual pull.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Outside multi-select mode a plain tap does nothing. In that mode the list
                    // has already flipped the tapped row's check state before this listener runs,
                    // and these branches write that state back.
                    if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {//如果是多选模式
                        if (listView.isItemChecked(position)) {//如果已经选中了
                            listView.setItemChecked(position, true);
                        } else {
                            listView.setItemChecked(position, false);
                        }
                        // When the last checked row is tapped off, the screen leaves multi-select
                        // mode, so the next long press checks a row instead of opening the menu.
                        if (listView.getCheckedItemCount() == 0) {//如果没有选中任何项目了
                            clearSelection();
                        }
                        // getView picks each row's background from listView.isItemChecked, so the
                        // rows must be rebound to show the new check state.
                        cardAdapter.notifyDataSetChanged();
                    }
                }
            });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first long press only enters multi-select mode with the pressed row
                    // checked. Later long presses open a popup whose actions apply to every
                    // checked row, not just the pressed one.
                    if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {//如果不是多选模式
                        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        listView.setItemChecked(position, true);
                        cardAdapter.notifyDataSetChanged();
                    } else {
                        PopupMenu popupMenu = new PopupMenu(context, view);
                        popupMenu.getMenu().add(1, Menu.FIRST, 1, "复制");
                        popupMenu.getMenu().add(2, Menu.FIRST+1, 2, "删除");
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem itemMenu) {
                                    switch (itemMenu.getItemId()) {
                                        case Menu.FIRST:
                                            copySelected();
                                            break;
                                        // Menu.FIRST and Menu.FIRST+1 are the ids given to the two
                                        // items added just above, so the ids must stay in step
                                        // with those add calls.
                                        case Menu.FIRST + 1:
                                            deleteSelected();
                                            break;
                                    }
                                    return true;
                                }
                            });
                    }
                    // Returning true consumes the long press, so the item-click listener does not
                    // also run for the same gesture.
                    return true;
                }
            });
    }

    //清除ListItem选中项
    public void clearSelection() {
        // clearChoices drops the stored check states and the mode switch leaves multi-select. The
        // loop also unchecks each row, and the adapter is notified so every highlighted background
        // is redrawn as transparent.
        listView.clearChoices();
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);//退出多选模式
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
        }
        cardAdapter.notifyDataSetChanged();
    }

    //复制选中项
    public void copySelected() {
        String data = "";
        // Positions map directly to `cards` indices. With rows 0 and 2 checked and card numbers
        // "A" and "C", the result is "A\nC\n", with one line per key and a trailing newline.
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                data = data + cards.get(i).cardNumber + "\n";
            }
        }
        session.copyToClipboard(data);
        // Copying ends multi-select mode, so the next long press starts a new selection.
        clearSelection();
        Toaster.show("已复制到剪切板");
    }

    //删除选中选项
    public void deleteSelected() {
        ArrayList<String> selected = new ArrayList<>();
        // Gathers card ids, not card numbers, in list order. The count in the confirmation message
        // is the size of this list.
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(cards.get(i).cardId);
            }
        }
        // The joined string is built now and captured by the confirm handler, so it reflects the
        // selection at the moment the menu item was chosen.
        String data = ListParser.listToString(selected);
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
        deleteDialog.setTitle("温馨提示");
        deleteDialog.setMessage("确定要删除这" + selected.size() + "项吗？");
        // Not cancelable, so the user must pick 取消 or 确定. Only 确定 reaches sendDeleteRequest.
        deleteDialog.setCancelable(false);
        deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendDeleteRequest(data);
                }
            });
        deleteDialog.create().show();

    }

    //初始化
    public void initViews() {
        // The Activity itself serves as the Context for dialogs, popups, requests and the adapter.
        context = this;
        session = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        // The refresh layout comes from the base class's findView helper, and the other views from
        // findViewById. The IDs must exist in activity_cardlist.
        refreshLayout = findView(R.id.activity_cardlist_SmartRefreshLayout);
        listView = findViewById(R.id.activity_cardlist_ListView);
        addButton = findViewById(R.id.activity_cardlist_floatingActionButton);
        // The adapter reads the outer `cards` list and `listView` directly. It only needs the
        // Context to inflate rows and resolve colors.
        cardAdapter = new CardAdapter(context);
    }

    //显示生成卡密对话框
    public void showGenerateDialog() {
        View dialogView = View.inflate(context, R.layout.dialog_put_card, null);
        RadioGroup typeGroup = dialogView.findViewById(R.id.dialog_put_card_RadioGroup_type);
        TextView dialogLabel = dialogView.findViewById(R.id.dialog_put_card_TextView_label);
        EditText moneyInput = dialogView.findViewById(R.id.dialog_put_card_EditText_money);
		final EditText daysEdit = dialogView.findViewById(R.id.dialog_put_card_EditText_days);
		final LinearLayout ll_activityNum = dialogView.findViewById(R.id.LinearLayout_activityNum);
		final EditText activityNumEdit = dialogView.findViewById(R.id.dialog_put_card_EditText_activityNum);
        RadioGroup dateTypeGroup = dialogView.findViewById(R.id.dialog_put_card_RadioGroup_dateType);
        EditText cardSumInput = dialogView.findViewById(R.id.dialog_put_card_EditText_sum);
        EditText cardMarkInput = dialogView.findViewById(R.id.dialog_put_card_EditText_mark);
        Button putCardButton = dialogView.findViewById(R.id.dialog_put_card_Button_raw);
        // Each type choice sets generateType and shows only that type's inputs. Balance shows the
        // money field, period shows the period group, agent shows no extra input, and activity
        // shows the days field and the activity-number row.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.dialog_put_card_RadioButton_moneyType:
                            generateType = 1;
                            dialogLabel.setText("请输入余额：");
                            dialogLabel.setVisibility(View.VISIBLE);
                            moneyInput.setVisibility(View.VISIBLE);
                            dateTypeGroup.setVisibility(View.GONE);
                            daysEdit.setVisibility(View.GONE);
							ll_activityNum.setVisibility(View.GONE);
                            break;
                        case R.id.dialog_put_card_RadioButton_dateType:
                            generateType = 2;
                            dialogLabel.setText("请选择卡密类型：");
                            dialogLabel.setVisibility(View.VISIBLE);
                            moneyInput.setVisibility(View.GONE);
                            dateTypeGroup.setVisibility(View.VISIBLE);
                            daysEdit.setVisibility(View.GONE);
							ll_activityNum.setVisibility(View.GONE);
                            break;
                        case R.id.dialog_put_card_RadioButton_agentType:
                            generateType = 3;
                            dialogLabel.setVisibility(View.GONE);
                            moneyInput.setVisibility(View.GONE);
                            dateTypeGroup.setVisibility(View.GONE);
                            daysEdit.setVisibility(View.GONE);
							ll_activityNum.setVisibility(View.GONE);
                            break;
						case R.id.dialog_put_card_RadioButton_activityType:
							generateType=4;
                            moneyInput.setVisibility(View.GONE);
                            dialogLabel.setText("请输入天数：");
                            dialogLabel.setVisibility(View.VISIBLE);
                            dateTypeGroup.setVisibility(View.GONE);
							daysEdit.setVisibility(View.VISIBLE);
							ll_activityNum.setVisibility(View.VISIBLE);
							break;
                    }
                }
            });
        // Only the period group's selection feeds cycleType. The numbers are what the server
        // receives, not positions in the group.
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.dialog_put_card_RadioButton_week:
                            cycleType = 4;
                            break;
                        case R.id.dialog_put_card_RadioButton_month:
                            cycleType = 1;
                            break;
                        case R.id.dialog_put_card_RadioButton_season:
                            cycleType = 3;
                            break;
                        case R.id.dialog_put_card_RadioButton_year:
                            cycleType = 2;
                            break;
                    }
                }
            });

        ((RadioButton) dialogView.findViewById(R.id.dialog_put_card_RadioButton_moneyType)).setChecked(true);
        ((RadioButton) dialogView.findViewById(R.id.dialog_put_card_RadioButton_week)).setChecked(true);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("生成卡密");
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        // The dialog has no built-in buttons. The layout's own button below submits, and it
        // dismisses the dialog itself.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        putCardButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Every parse failure, such as an empty or non-numeric count, money, days or
                    // activity number, lands in the catch below. It shows 数值错误 and keeps the
                    // dialog open so the input can be corrected.
                    try {
                        if (generateType == 0) {
                            Toaster.show("请选择生成类型");
                            return;
                        }
                        // The count and note are checked before any type-specific field. For
                        // example, a count of "0" stops at the first toast, and an empty note
                        // stops at the second, before anything is sent.
                        int sum = Integer.parseInt(cardSumInput.getText().toString());
                        String mark = cardMarkInput.getText().toString();
                        if (sum <= 0) {
                            Toaster.show("卡密数量至少为1");
                            return;
                        }
                        if (mark.isEmpty()) {
                            Toaster.show("备注不能为空");
                            return;
                        }
                        if (generateType == 1) {
                            // The money field is parsed only for balance cards. Input such as
                            // "12.5" is sent as a Float.
                            Float money = Float.parseFloat(moneyInput.getText().toString());
                            requestMoneyCards(money, sum, mark);
                        }
                        if (generateType == 2) {
                            requestDateCards(cycleType, sum, mark);
                        }
                        if (generateType == 3) {
                            requestAgentCards(sum, mark);
                        }
						if (generateType == 4) {
							// Both numbers are parsed before the request starts, so a bad value in
							// either field sends nothing.
							int days = Integer.parseInt(daysEdit.getText().toString());
							int activityNum = Integer.parseInt(activityNumEdit.getText().toString());
							requestActivityCards(days, activityNum, sum, mark);
						}
                        // Reached only when validation passed and a request has been started. The
                        // request method then shows the loading dialog and, on success, refreshes
                        // the list.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Toaster.show("数值错误");
                    }
                }
            });
    }

    //删除卡密
    public void sendDeleteRequest(String data) {
        try {
            JSONObject object = new JSONObject();
            // Request type code for deletion. The ids joined by deleteSelected go under "Data".
            object.put("Type", 2046);
            object.put("Token", session.getToken());
            object.put("Data", data);
            new ApiRequest(context, object, new TaskCallback(){

                    @Override
                    public void onStart() {
                        // The loading dialog covers the screen from the start of the call until
                        // onFinish dismisses it, whatever the outcome.
                        loadingDialog.show();
                    }

                    @Override
                    public void onReply(String result) {
                        try {
                            boolean suc = new JSONObject(result).getBoolean("result");
                            // A false result shows nothing and keeps the selection. Only a success
                            // clears the selection and reloads from offset 0.
                            if (suc) {
                                Toaster.show("删除成功");
                                clearSelection();
                                loadCards(refreshLayout, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the reply is not JSON or has no boolean "result".
                            Toaster.show("服务器繁忙");
                        }

                    }

                    @Override
                    public void onMessage(String errorMessage) {
                        Toaster.show("网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });

        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    //加载卡密
    public void loadCards(RefreshLayout layout, boolean isRefresh) {
        // Paging is offset-based: the offset sent is the number of cards already held, or 0 on
        // refresh. For example, with 100 cards loaded, a load-more asks the server to start at
        // 100.
        int cuSize=cards.size();
        if(isRefresh){
            cuSize=0;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("Type", 2006);
            object.put("Token", session.getToken());
            object.put("cuSize", cuSize);
            new ApiRequest(context, object, new TaskCallback(){

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onReply(String result) {
                        try {
                            boolean suc = new JSONObject(result).getBoolean("result");
                            if (suc) {
                                // The old list is cleared only once a refresh reply succeeds. If
                                // the call fails, the previous cards stay on screen.
                                if(isRefresh) {
                                    cards.clear();
                                }
                                String data=new JSONObject(result).getString("Array");
                                JSONArray cardArray=new JSONArray(data);
                                // fewer than a full page means there is nothing more to load
                                if(cardArray.length()<50){
                                    layout.finishLoadMoreWithNoMoreData();
                                }
                                for (int i=0;i<cardArray.length();i++) {
                                    JSONObject cardJson=cardArray.getJSONObject(i);
                                    // ID, Card, Money, CreateTime, UpdateTime and Type are
                                    // required: getString or getInt throws JSONException when any
                                    // is missing, and that ends parsing of the page. isUsed
                                    // defaults to 0, and Mark, ActivityNum and Days default to "".
                                    String cardId = cardJson.getString("ID");
                                    String cardNumber = cardJson.getString("Card");
                                    String money = cardJson.getString("Money");
                                    int isUsed = cardJson.optInt("isUsed");
                                    String createTime = cardJson.getString("CreateTime");
                                    String updateTime = cardJson.getString("UpdateTime");
                                    int cardType = cardJson.getInt("Type");
                                    String mark= cardJson.optString("Mark","");
									String activityNum= cardJson.optString("ActivityNum", "");
									String days= cardJson.optString("Days", "");
                                    Card cardObject = new Card();
                                    cardObject.cardId = cardId;
                                    cardObject.cardNumber = cardNumber;
                                    cardObject.money = money;
                                    cardObject.used = isUsed;
                                    cardObject.createTime = createTime;
                                    cardObject.updateTime = updateTime;
                                    cardObject.cardType = cardType;
                                    cardObject.mark = mark;
									cardObject.activityNum = activityNum;
									cardObject.days = days;
                                    cards.add(cardObject);
                                }
                                // Positions shift when the list grows or is replaced, so any
                                // checked rows are released before the adapter is notified.
                                clearSelection();
                                cardAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toaster.show("服务器繁忙");
                        }
                    }

                    @Override
                    public void onMessage(String errorMessage) {
                        Toaster.show("网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        // Ends the animation of the gesture that started this load: the refresh
                        // header for a refresh, the load-more footer otherwise. It runs after
                        // reply or error alike.
                        if(isRefresh){
                            layout.finishRefresh();
                        }else
                            layout.finishLoadMore();
                    }
                });

        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    //请求代理卡密
    public void requestAgentCards(int sum, String mark) {
        try {
            JSONObject object = new JSONObject();
            // Agent cards take only a count and a note. The request type code and field names must
            // match what the server expects.
            object.put("Type", 2073);
            object.put("Token", session.getToken());
            object.put("Sum", sum);
            object.put("Mark", mark);
            new ApiRequest(context, object, new TaskCallback(){

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onReply(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean suc = object.getBoolean("result");
                            if (suc) {
                                // On success the list is reloaded from the top so the new keys
                                // appear.
                                loadCards(refreshLayout, true);
                            }
                            // The server's "msg" is shown in an alert whether or not the result
                            // was true. A missing "msg" throws and falls into the 服务器繁忙 branch.
                            new AlertHelper(context, object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toaster.show("服务器繁忙");
                        }
                    }

                    @Override
                    public void onMessage(String errorMessage) {
                        Toaster.show("网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

	//activity卡密
	public void requestActivityCards(int days, int activityNum, int sum, String mark) {
		try {
			JSONObject object = new JSONObject();
			// Activity cards also carry the days and activity number read from the dialog's two
			// extra fields.
			object.put("Type", 2087);
			object.put("Token", session.getToken());
			object.put("Days", days);
			object.put("ActivityNum", activityNum);
			object.put("Sum", sum);
			object.put("Mark", mark);
			new ApiRequest(context, object, new TaskCallback(){

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onReply(String result) {
						try {
							JSONObject object = new JSONObject(result);
							boolean suc = object.getBoolean("result");
							if (suc) {
								loadCards(refreshLayout, true);
							}
							// As with the other generate calls, the server message is shown after
							// any reload has been started, and on failure as well as on success.
							new AlertHelper(context, object.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							Toaster.show("服务器繁忙");
						}
					}

					@Override
					public void onMessage(String errorMessage) {
						Toaster.show("网络连接失败");
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}
				});
		} catch (Exception e) {
			Toaster.show("网络连接失败");
		}
	}

    //请求期限卡密
    public void requestDateCards(int dateType, int sum, String mark) {
        try {
            JSONObject object = new JSONObject();
            // DateType carries cycleType from the dialog, with the values set by the period radio
            // group.
            object.put("Type", 2071);
            object.put("Token", session.getToken());
            object.put("DateType", dateType);
            object.put("Sum", sum);
            object.put("Mark", mark);
            new ApiRequest(context, object, new TaskCallback(){

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onReply(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean suc = object.getBoolean("result");
                            if (suc) {
                                loadCards(refreshLayout, true);
                            }
                            new AlertHelper(context, object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toaster.show("服务器繁忙");
                        }
                    }

                    @Override
                    public void onMessage(String errorMessage) {
                        Toaster.show("网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    //请求余额卡密
    public void requestMoneyCards(Float money, int sum, String mark) {
        try {
            JSONObject object = new JSONObject();
            // Balance cards send the parsed Float amount under "Money", along with the count and
            // note.
            object.put("Type", 2005);
            object.put("Token", session.getToken());
            object.put("Money", money);
            object.put("Sum", sum);
            object.put("Mark", mark);
            new ApiRequest(context, object, new TaskCallback(){

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onReply(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // The reply handling matches the other generate calls: refresh on
                            // success, then show the server's "msg".
                            boolean suc = object.getBoolean("result");
                            if (suc) {
                                loadCards(refreshLayout, true);
                            }
                            new AlertHelper(context, object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toaster.show("服务器繁忙");
                        }
                    }

                    @Override
                    public void onMessage(String errorMessage) {
                        Toaster.show("网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    //卡密数据实体
    public class Card {
        /**
         * All fields start as "" or 0, so a Card never holds null text. getView relies on this
         * when it calls mark.isEmpty().
         */
        public String cardId = "";
        public String cardNumber = "";
        public String money = "";
        /**
         * 1 is shown as 已使用. Any other value, including a missing isUsed read as 0, is shown as
         * 未使用.
         */
        public int used = 0;
        public String createTime = "";
        public String updateTime = "";
        /**
         * getView maps 1 to 7 to a label and color. Only type 7 also shows the activity number and
         * days.
         */
        public int cardType = 0;
        public String mark = "";
		public String activityNum = "";
		public String days ="";
    }

    //卡密数据适配器
    public class CardAdapter extends BaseAdapter {
        public Context context;

        public CardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the shared `cards` list, so the adapter needs no copy of its own. An empty
            // list gives 0 rows.
            return (cards != null && cards.size() > 0) ?cards.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself. This keeps list positions, check states and `cards`
            // indices interchangeable.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse. Its child
                // views are looked up once and kept in a ViewHolder set as the row's tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_card, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.item_card_Name);
                holder.moneyView = convertView.findViewById(R.id.item_card_Money);
                holder.usedView = convertView.findViewById(R.id.item_card_isUsed);
                holder.typeView = convertView.findViewById(R.id.item_card_TextView_type);
                holder.copyButton = convertView.findViewById(R.id.item_card_Copy);
                holder.markView = convertView.findViewById(R.id.item_card_TextView_mark);
				holder.activityNumView = convertView.findViewById(R.id.item_card_TextView_activityNum);
				holder.daysView = convertView.findViewById(R.id.item_card_TextView_days);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Card card = cards.get(position);
            holder.nameView.setText(card.cardNumber);
            holder.moneyView.setText(card.money + "元");
			// A recycled row may still hold a previous activity card's text, so these fields are
			// blanked first and refilled only for type 7.
			holder.activityNumView.setText("");
			holder.daysView.setText("");
            if (card.used == 1) {
                holder.usedView.setText("已使用");
                holder.usedView.setTextColor(Color.RED);
            } else {
                holder.usedView.setText("未使用");
                holder.usedView.setTextColor(Color.GRAY);
            }
            if (card.cardType == 1) {
                holder.typeView.setText("余额卡");
                holder.typeView.setTextColor(Color.BLUE);
            }
            if (card.cardType == 2) {
                holder.typeView.setText("月卡");
                holder.typeView.setTextColor(Color.RED);
            }
            if (card.cardType == 3) {
                holder.typeView.setText("年卡");
                holder.typeView.setTextColor(Color.GREEN);
            }
            if (card.cardType == 4) {
                holder.typeView.setText("激活代理卡");
                holder.typeView.setTextColor(Color.BLACK);
            }
            if (card.cardType == 5) {
                holder.typeView.setText("季卡");
                holder.typeView.setTextColor(Color.BLACK);
            }
            if (card.cardType == 6) {
                holder.typeView.setText("周卡");
                holder.typeView.setTextColor(Color.BLACK);
            }
            if (card.cardType == 7) {
                holder.typeView.setText("活动卡");
                holder.typeView.setTextColor(Color.BLACK);
                holder.activityNumView.setText("批次："+card.activityNum);
                holder.daysView.setText("天数："+card.days);
            }
            if (!card.mark.isEmpty()) {
                holder.markView.setText("备注：" + card.mark);
            } else {
                holder.markView.setText("");
            }
            // The listener is rebound on every bind so it captures the card now at this position,
            // not the one the recycled row showed before.
            holder.copyButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        session.copyToClipboard(card.cardNumber);
                        Toaster.show("卡密已复制到剪切板");
                    }
                });
            // The highlight comes from the ListView's checked state, not from Card. That is why
            // each selection change is followed by notifyDataSetChanged.
            if (listView.isItemChecked(position)) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else
                convertView.setBackgroundColor(Color.TRANSPARENT);


            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the list is empty. Otherwise the card at the position, which must
            // be below getCount().
            return cards!= null && cards.size() > 0 ? cards.get(
			position): null;
        }

    }

    /**
     * Caches one row's child views on the row's tag, so getView can rebind recycled rows without
     * looking the views up again.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView moneyView;
        public TextView usedView;
        public TextView typeView;
        public Button copyButton;
        public TextView markView;
		public TextView activityNumView;
		public TextView daysView;
    }
}
