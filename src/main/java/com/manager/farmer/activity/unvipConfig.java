/*
 * Lets the user edit a JSON settings object held by the server as a list of name and value rows.
 * fetchConfig requests the object, loadConfigItems turns each top-level key into a ConfigItem in
 * the shared configItems list, and ConfigAdapter shows that list and writes every edit back into
 * its item through a text watcher. The save button rebuilds a JSON object from configItems,
 * restoring each value's type, and saveConfig sends it as a string, closing the screen on a true
 * result. initViews must run before fetchConfig and setAdapter, since it creates the session,
 * loading dialog and adapter they use.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import cn.valretra.androidcore.base.BaseActivity;
import com.farmer.app.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Editor for the server-side config (Type 2064 to load, Type 2065 to save). It shows one row per
 * top-level key and saves every row.
 */
public class unvipConfig extends BaseActivity {

    public Context context ;
    public LoadingDialog loadingDialog ;
    public UserStore session ;
    public ListView configList ;
    public FloatingActionButton saveButton ;
    public ConfigAdapter configAdapter ;
    /**
     * The single source of rows: loadConfigItems appends to it, ConfigAdapter reads and edits it,
     * and the save handler reads it.
     */
    public List<ConfigItem> configItems = new ArrayList<>();

    /**
     * One top-level config entry. value always holds text, even for numbers or nested objects, and
     * isText tells the save handler whether to send it back as a string or parse it.
     */
    public class ConfigItem {

        public String name ;
        public String value ;
        public boolean isText ;

    }

    /**
     * Stored in each row's tag, so a recycled row reuses its views and the watcher attached when
     * it was inflated.
     */
    public class ViewHolder{
        public TextView nameView ;
        public EditText valueView ;
    }

    public class ConfigAdapter extends BaseAdapter {

        public Context context ;
        public ConfigAdapter(Context context) {
            this.context = context ;
        }

        /**
         * Returns 0 for a null or empty list, so the ListView shows no rows until the config has
         * been loaded.
         */
        @Override
        public int getCount() {
            if(configItems != null && configItems.size() > 0){
                return configItems.size() ;
            } else {
                return 0 ;
            }
        }

        /**
         * Returns null when the list is empty; otherwise position is passed straight to get.
         */
        @Override
        public Object getItem(int position) {
            if(configItems != null && configItems.size() > 0){
                return configItems.get(position) ;
            } else {
                return null ;
            }
        }

        @Override
        public long getItemId(int position) {
            return position ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder ;

            // Only a newly inflated row gets a watcher; a recycled row keeps its watcher, and only
            // the tag that watcher reads changes.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_config,null) ;
                holder = new ViewHolder() ;

                holder.nameView = convertView.findViewById(R.id.item_config_TextView_name) ;
                holder.valueView = convertView.findViewById(R.id.item_config_EditText_value) ;
                // The watcher reads the view's tag at edit time instead of holding an item, so the
                // same watcher follows whichever item the row currently shows.
                final EditText valueView = holder.valueView ;
                valueView.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    public void afterTextChanged(Editable s) {
                        ((ConfigItem) valueView.getTag()).value = s.toString() ;
                    }
                });

                convertView.setTag(holder);
            } else {
                holder= (ViewHolder) convertView.getTag() ;
            }

            ConfigItem configItem = configItems.get(position) ;

            holder.nameView.setText(configItem.name) ;

            // The row's item is tagged before the text is set, so the watcher keeps each edit in
            // its own item (rows scrolled off screen keep theirs).
            holder.valueView.setTag(configItem) ;
            holder.valueView.setText(configItem.value) ;

            // A value of exactly true or false, as loaded or as picked, is changed only through
            // the picker: the field cannot take keyboard focus and a tap opens showBooleanPicker.
            if(configItem.value.equals("true") || configItem.value.equals("false")){
                holder.valueView.setFocusable(false);
                holder.valueView.setFocusableInTouchMode(false);

                holder.valueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBooleanPicker(holder.valueView) ;
                    }
                });
            } else {
                // a recycled row may still carry the boolean picker setup
                holder.valueView.setFocusable(true);
                holder.valueView.setFocusableInTouchMode(true);
                holder.valueView.setOnClickListener(null);
            }

            return convertView;

        }
    }

    /**
     * Each value goes through getString, which turns non-strings into text: the number 5 becomes 5
     * and a nested object becomes its JSON text. isText records whether the value was a JSON
     * string. Items are appended to configItems, and a parse failure shows the exception in a
     * dialog.
     */
    public void loadConfigItems(String jsonString){

        try{

            JSONObject config = new JSONObject(jsonString) ;

            Iterator<String> keys = config.keys() ;
            while (keys.hasNext()){

                String key = keys.next().toString() ;

                ConfigItem configItem = new ConfigItem() ;
                configItem.name = key ;
                configItem.value = config.getString(key) ;
                configItem.isText = config.get(key) instanceof String ;

                configItems.add(configItem) ;

            }

            // Makes the ListView query getCount again and draw the newly added rows.
            configAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            new AlertHelper(context,e.toString()) ;
        }

    }

    /**
     * Sends the serialized config as the Data string with Type 2065 and the token. Only a true
     * result toasts and finishes the activity; a false result leaves the screen open with no
     * message, and an unparseable reply gives a busy toast.
     */
    public void saveConfig(String jsonString){

        try{

            JSONObject requestData = new JSONObject() ;
            requestData.put("Type",2065);
            requestData.put("Token",session.getToken());
            requestData.put("Data",jsonString);

            new ApiRequest(context, requestData, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onReply(String response) {

                    try{

                        JSONObject jsonObject = new JSONObject(response) ;

                        if(jsonObject.getBoolean("result")){
                            Toaster.show("保存成功");
                            unvipConfig.this.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }
            });

        }catch (Exception e){
            // Any exception while building or sending the request is reported as a network
            // failure.
            Toaster.show("网络连接失败");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unvip_config);

        initViews();
        fetchConfig();

        // The adapter is attached after fetchConfig has been called; getCount returns 0 until
        // items are loaded.
        configList.setAdapter(configAdapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{

                    JSONObject configObject = new JSONObject() ;

                    // Every row's item, on screen or not, holds its latest edit.
                    for(ConfigItem item : configItems){

                        String valueString = item.value ;

                        // "true" and "false" are sent as JSON booleans. A value that came in as a
                        // number, object or array is read back as JSON, and everything else is
                        // sent as a string.
                        if(valueString.equals("true") || valueString.equals("false")){
                            configObject.put(item.name, Boolean.parseBoolean(valueString)) ;
                        } else if(!item.isText){
                            // Example: an item loaded from the number 5 is sent back as the number
                            // 5, and a nested object's text is parsed back into an object.
                            // Malformed text, such as an unclosed brace, throws and is shown in
                            // the dialog below, and then nothing is saved.
                            configObject.put(item.name, new JSONTokener(valueString).nextValue());
                        } else {
                            configObject.put(item.name,valueString);
                        }

                    }

                    saveConfig(configObject.toString());

                }catch (Exception e){
                    new AlertHelper(context,e.toString());
                }

            }
        });

    }

    /**
     * Loads the config with Type 2064. The reply's value field is itself a JSON string, which
     * loadConfigItems parses a second time; a false result leaves the list empty.
     */
    public void fetchConfig(){

        try {

            JSONObject requestData = new JSONObject();
            requestData.put("Type",2064);
            requestData.put("Token",session.getToken());

            new ApiRequest(context, requestData, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onReply(String response) {
                    try{

                        JSONObject jsonObject = new JSONObject(response);

                        if(jsonObject.getBoolean("result")){
                            loadConfigItems(jsonObject.getString("value"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }
            });

        } catch (Exception e){
            Toaster.show("网络连接失败");
        }

    }

    /**
     * Sets context before creating the dialog and the adapter that take it. The adapter reads the
     * activity's configItems directly rather than holding its own list.
     */
    public void initViews(){
        context = this ;
        session = new UserStore(this) ;
        loadingDialog = new LoadingDialog(context,R.style.CustomDialog);

        configList = findView(R.id.activity_unvip_config_ListView) ;
        saveButton = findView(R.id.activity_unvip_config_FloatingActionButton_save) ;
        configAdapter = new ConfigAdapter(context) ;
    }

    /**
     * Offers two labelled options but writes only the plain word: choice 0 sets true and choice 1
     * sets false. setText fires the row's watcher, so the tagged ConfigItem is updated as well.
     */
    public void showBooleanPicker(EditText valueText){

        List<String> optionList = new ArrayList<>() ;
        optionList.add("true(是)") ;
        optionList.add("false(否)") ;

        String[] options = optionList.toArray(new String[optionList.size()]) ;

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(stringArrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if(which == 0){
                    valueText.setText("true");
                }

                if(which == 1){
                    valueText.setText("false");
                }

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
