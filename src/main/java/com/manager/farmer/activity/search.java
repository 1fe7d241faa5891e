/*
 * Search screen that keeps a local history of search terms in a database taken from the
 * application's config. A term can come from the Enter key, the search button or a tap on a
 * history row, and all three go to doSearch. doSearch stores a new term once, puts it at the top
 * of the shown list, and opens search_result with the term under the "key" extra. The history list
 * object is shared with the adapter, so after the adapter is built it is changed in place and the
 * adapter is notified.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.manager.farmer.application.MyApplication;
import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.bean.SearchInfo;
import com.pxyjioq.iiu.R;

import app.search.SearchAdapter;
import app.loading.LoadingDialog;
import app.util.UserStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.x;

import org.xutils.ex.DbException;

public class search extends BaseActivity {
    
    public Context context;
    public LinearLayout searchBar;
    public EditText searchInput;
    public Button searchButton;
    public DbManager db;
    public SearchAdapter historyAdapter;
    public ListView historyList;
    public TextView deleteAllView;
    public List<SearchInfo> history = new ArrayList<>();

    /**
     * Empty input only shows a toast. The lookup matches Name exactly, so "abc" and "abc " are
     * separate entries. Any exception from the database, the activity start or hiding the keyboard
     * is printed, and the remaining steps of that call are skipped.
     */
    public void doSearch(String str) {
        if (str.length() != 0) {
            try {
                Selector<SearchInfo> query = db.selector(SearchInfo.class);
                query.where("Name", "=", str);
                SearchInfo his = query.findFirst();
                // Duplicates are skipped, so repeated searches never add a second row. A new row goes
                // on top of the shown list.
                if (his == null) {
                    his = new SearchInfo();
                    his.setName(str);
                    db.saveBindingId(his);
                    history.add(0, his);
                    historyAdapter.notifyDataSetChanged();
                }
                // The results screen opens whether or not the term was already in the history.
                Intent intent = new Intent(context, search_result.class);
                intent.putExtra("key", str);
                startActivity(intent);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        initViews();
    }
    
    public void onclick_back(View view) {
        finish();
    }
    
    public void initViews() {
        context = this;
        UserStore userPrefs = new UserStore(this);
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        
        searchBar = findView(R.id.activity_search_LinearLayout_ln);
        searchInput = findView(R.id.activity_search_EditText_content);
        searchButton = findView(R.id.activity_search_Button_search);
        historyList = findView(R.id.activity_search_ListView);

        MyApplication application = (MyApplication) this.getApplication();
        try {
            db = x.getDb(application.getDaoConfig());
            // If getDb or findAll throws, history keeps its empty starting list from the field
            // initializer.
            history = db.findAll(SearchInfo.class);
            // A first run has no table yet and the list comes back null: start from an empty one.
            if (history != null) {
                // Reversed before display, which is the same end where doSearch inserts new terms
                // at index 0.
                Collections.reverse(history);
            } else {
                history = new ArrayList<>();
            }
        }catch (DbException e){
            e.printStackTrace();
        }
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so one press searches once rather
                // than also on key-up. Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doSearch(searchInput.getText().toString());
                }
                return false;
            }
        });
        deleteAllView = findViewById(R.id.activity_search_tv_deleteAll);
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            // 删除本地储存的历史记录
            @Override
            public void onClick(View v) {
                // Each row is deleted one at a time; a failed delete is logged and skipped, but
                // the in-memory list is still fully cleared, and the list told so once at the end.
                for (int i = 0; i < history.size(); i++) {
                    try {
                        // The database is asked to delete each row by its entity object; if db is
                        // null because loading failed, the resulting exception is not a
                        // DbException and is not caught here.
                        db.delete(history.get(i));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                history.clear();
                historyAdapter.notifyDataSetChanged();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = searchInput.getText().toString();
                doSearch(str);
            }
        });
        // The adapter gets this same list object and the db handle. history must not be reassigned
        // after this point, or later add and clear calls would not reach the adapter.
        historyAdapter = new SearchAdapter(context, history, db);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Searching a history row again finds it already stored, so it is neither
                // duplicated nor moved to the top.
                SearchInfo his = history.get(position);
                String str = his.getName();
                doSearch(str);
            }
        });
        searchBar.setBackgroundColor(UserStore.getThemeColor());
    }
}
