/*
 * Admin screen for editing one app record held on a server: it loads the record by the "ID" intent
 * extra and fills the edit fields, then lets the user save changes, delete the app, toggle its
 * approval, upload a file for it, and add or remove screenshots. Each server action builds a
 * JSONObject with a numeric "Type" request code and the session token, sends it through ApiRequest
 * or UploadTask, and changes the UI only when the reply's "result" boolean is true. The load fills
 * pakName, which the photo, delete, save and approval requests then send, so those requests depend
 * on a successful loadAppDetail. The photos field holds the server's list of screenshot file
 * names; every photo reply replaces it, and the inner PhotoAdapter draws it. Background work shows
 * and hides the shared loading dialog by posting messages 1 and 2 to handler.
 */
package com.manager.farmer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.ui.HorizontalListView;
import com.pxyjioq.iiu.R;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nanchen.compresshelper.CompressHelper;

import app.callback.BundleCallback;
import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.FileDialogs;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.ListParser;
import app.util.UploadTask;
import app.util.UserStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//编辑应用信息
public class editApp extends BaseActivity {

    /**
     * Set to the activity itself in initViews and used as the context for dialogs, requests, the
     * adapter and Glide.
     */
    public Context context;
    public Toolbar toolbar;
    public EditText nameEdit;
    public EditText priceEdit;
    public EditText contentEdit;
    public EditText typeEdit;
    public Button editTimeButton;
    public Button addPhotoButton;
    public Button uploadButton;
    /**
     * Its Integer tag records the approval state: 1 when approved, 2 when not, null before the
     * first successful load.
     */
    public Button checkStatusButton;
    public Button saveButton;
    public TextView updateTimeText;
    /**
     * Supplies the token sent with every request and the admin check in uploadFile.
     */
    public UserStore session;
    /**
     * Taken from the "ID" intent extra in onCreate; the detail load, the file upload and save all
     * key on it.
     */
    public String appId;
    /**
     * One shared dialog, shown by request onStart callbacks and by handler message 1, dismissed by
     * onFinish callbacks and by message 2.
     */
    public LoadingDialog loadingDialog;
    public PhotoAdapter photoAdapter;
    public HorizontalListView photoList;
    /**
     * Server file names of the screenshots, replaced as a whole by each detail, upload or delete
     * reply; null before the first load, and the adapter then reports no items.
     */
    public List<String> photos;
    /**
     * Package name from the detail reply; it stays null until loadAppDetail reads it, and the
     * photo URLs and most requests include it.
     */
    public String pakName;


    //压缩上传 图片
    public void compressAndUpload(final String path) {
        // Compression reads and writes files, so it runs on a new thread; the loading dialog is
        // driven through handler messages instead of being touched from this thread directly.
        new Thread() {
            @Override
            public void run() {
                showLoading();
                CompressHelper.Builder compressor = new CompressHelper.Builder(context);
                compressor.setQuality(80);
                // Naming the output after the source file's MD5 gives the same image the same
                // compressed file name each time.
                compressor.setFileName(FileUtils.fileMd5(path));
                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                compressor.setDestinationDirectoryPath(getCacheDir() + "img/");
                final File file = compressor.build().compressToFile(new File(path));
                // Posts message 2 after compressToFile returns, so the dialog shown by message 1
                // is dismissed again.
                hideLoading();

                // uploadPhoto creates a ProgressDialog, so it is posted back to the UI thread
                // rather than called from this worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadPhoto(file);
                    }
                });
            }
        }.start();
    }


    //删除图片
    public void deletePhoto(final String name) {
        // Request code 2050 deletes one screenshot, found by pakName and file name.
        try {
            JSONObject params = new JSONObject();
            params.put("Type", 2050);
            params.put("Token", session.getToken());
            params.put("PakName", pakName);
            params.put("Name", name);
            new ApiRequest(context, params, new TaskCallback() {
                @Override
                public void onStart() {

                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onMessage(String json) {
                    // onMessage is handled as a failed connection on every request in this class.
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject response = new JSONObject(str);
                        boolean result = response.getBoolean("result");
                        if (result) {
                            Toaster.show("删除成功");
                            // The reply carries the full updated list, so the local list is
                            // replaced instead of one entry being removed; a false result leaves
                            // the list and the screen unchanged.
                            String photoArr = response.getString("Photos");
                            photos = ListParser.parse(photoArr);
                            photoAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }
            });


        } catch (Exception e) {
            // Only exceptions thrown while the request is built or started reach this catch;
            // failures reported in the reply come through the callbacks.
            Toaster.show("网络连接失败");
        }


    }


    //确认删除图片
    public void confirmDeletePhoto(final String name) {
        // The dialog cannot be cancelled, so the user has to choose a button; only the confirm
        // button calls deletePhoto.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("你确定要删除这张图片吗？删除后不可恢复！");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePhoto(name);
            }
        });
        builder.create().show();
    }


    //加载应用信息
    public void loadAppDetail(final String id) {

        // Request code 2011 fetches the full record for one app ID.
        try {
            JSONObject params = new JSONObject();
            params.put("Type", 2011);
            params.put("Token", session.getToken());
            params.put("ID", id);
            new ApiRequest(context, params, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onMessage(String json) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        // getString and getBoolean throw when a key is absent, so one missing
                        // required key stops the method before any field is filled and shows the
                        // busy toast instead; optString and optInt fall back to their defaults.
                        JSONObject response = new JSONObject(str);
                        boolean result = response.getBoolean("result");
                        if (result) {
                            String name = response.getString("Name");
                            // pakName is written before the later reads, so a reply that fails
                            // further down still leaves pakName set while the fields stay empty.
                            pakName = response.getString("PakName");
                            String type = response.getString("Type");
                            String versionName = response.getString("VersionName");
                            String size = response.getString("Size");
                            String content = response.getString("Content");
                            String photoArr = response.getString("Photos");
                            String price = response.getString("Money");
                            String author = response.optString("Author", "");
                            String authorId = response.optString("AuthorID", "");
                            String md5 = response.getString("MD5");
                            String isOpen = response.getString("isOpen");
                            String createTime = response.getString("CreateTime");
                            boolean isBought = response.getBoolean("isBought");
                            String icon = response.getString("Icon");
                            String url = response.getString("Url");
                            boolean isOpening = response.getBoolean("isOpening");
                            boolean isPass = response.getBoolean("isPass");//是否通过审核
                            int OpenSum = response.optInt("OpenSum", 0);
                            int JoinGroupSum = response.optInt("joinGroupSum", 0);
                            int JoinQQSum = response.optInt("joinQQSum", 0);
                            int OpenUrlSum = response.optInt("OpenUrlSum", 0);

                            // UpdateTime is optional; when it is absent, the text keeps whatever
                            // it showed before.
                            if (response.has("UpdateTime")) {
                                updateTimeText.setText(response.getString("UpdateTime"));
                            }


                            nameEdit.setText(name);
                            priceEdit.setText(price);
                            contentEdit.setText(content);
                            typeEdit.setText(type);

                            // Many values read above are never shown; only name, price, content,
                            // type, photos, update time and approval reach the screen.
                            photos = ListParser.parse(photoArr);
                            // The adapter is attached only here, so the photo strip stays empty
                            // until a detail load succeeds.
                            photoList.setAdapter(photoAdapter);
                            photoAdapter.notifyDataSetChanged();

                            // Tag 1 means the app is currently approved and a click revokes it;
                            // tag 2 means not approved and a click approves. The click listener
                            // casts this tag to int and does nothing while it is unset.
                            if (isPass) {
                                // The button tells what a click will do: when approved, it offers
                                // to revoke.
                                checkStatusButton.setText("取消审核通过");
                                checkStatusButton.setTag(1);
                            } else {
                                checkStatusButton.setText("通过审核");
                                checkStatusButton.setTag(2);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }
            });


        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }


    }

    //上传文件
    public void uploadFile(final String path) {
        // A missing file is reported before the admin check; a non-admin user gets no message at
        // all.
        final File file = new File(path);
        if (!file.exists()) {
            Toaster.show("文件不存在");
            return;
        }

        if (!session.isAdmin()) {
            return;
        }

        // Built on the calling thread and shown from the UploadTask onStart callback; progress
        // runs from 0 to 100.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage("正在上传");
        progress.setMax(100);

        // Hashing the whole file can take a while, so the MD5 and the upload request are made off
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    // Request code 2053 uploads a file for the app ID, with its MD5 and byte
                    // length sent alongside the path.
                    params.put("Type", 2053);
                    params.put("Token", session.getToken());
                    params.put("ID", appId);
                    params.put("MD5", FileUtils.fileMd5(path));
                    params.put("Length", file.length());
                    params.put("File", file.getAbsolutePath());

                    new UploadTask(context, params, new UploadTask.UploadCallback() {
                        @Override
                        public void onStart() {
                            progress.show();
                        }

                        @Override
                        public void onFinish() {
                            progress.dismiss();
                            // Also dismisses the shared loading dialog, although this flow never
                            // shows it.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject response = new JSONObject(json);
                                boolean result = response.getBoolean("result");
                                if (result) {
                                    new AlertHelper(context, "上传成功");
                                } else {
                                    // On a false result, the server's "msg" text is shown in an
                                    // alert.
                                    String msg = response.getString("msg");
                                    new AlertHelper(context, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new AlertHelper(context, "服务器繁忙");
                            }

                        }

                        @Override
                        public void onError(String error) {
                            new AlertHelper(context, "网络连接失败：" + error);
                        }

                        @Override
                        public void onProgress(int progr) {
                            progress.setProgress(progr);
                        }
                    });


                } catch (Exception e) {
                    // Catches failures such as a JSONException while the parameters are built, and
                    // shows the exception text.
                    new AlertHelper(context, "操作失败：" + e);
                }


            }
        }.start();
    }

    //设置通过审核 0=取消通过，1=审核通过
    public void setPassStatus(final int status) {
        // Request code 2055 sets the approval flag: status 0 revokes, status 1 approves.
        try {
            JSONObject params = new JSONObject();
            params.put("Type", 2055);
            params.put("Token", session.getToken());
            params.put("PakName", pakName);
            params.put("isPass", status);
            new ApiRequest(context, params, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onMessage(String json) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject response = new JSONObject(str);
                        boolean result = response.getBoolean("result");
                        if (result) {
                            // The button is set from the server's returned isPass, not from the
                            // requested status. Example: a button tagged 1 sends status 0; a reply
                            // with isPass false sets the approve label and tag 2, so the next
                            // click sends 1.
                            boolean isPass = response.getBoolean("isPass");

                            if (isPass) {
                                checkStatusButton.setText("取消审核通过");
                                checkStatusButton.setTag(1);
                            } else {
                                checkStatusButton.setText("通过审核");
                                checkStatusButton.setTag(2);
                            }

                            // The server's "msg" is shown only on a true result.
                            Toaster.show(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }
            });


        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }


    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers return other result codes and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 11 is the single-photo picker started by addPhotoButton.
                case 11: {
                    //从相册选择
                    List<String> photos = data
                            .getStringArrayListExtra("select_result");

                    // The picker is limited to one photo, so only the first path is used. This
                    // local list shadows the photos field and does not change it.
                    String file = photos.get(0);

                    compressAndUpload(file);

                    break;
                }
                case 22:
                    //预览
                    List<String> ps = data.getStringArrayListExtra("preview_result");

                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_app);

        // initViews must run first: it sets toolbar for setSupportActionBar and sets context,
        // session and loadingDialog, which loadAppDetail uses.
        initViews();
        setSupportActionBar(toolbar);

        appId = getIntent().getStringExtra("ID");
        loadAppDetail(appId);

        // Lets the user pick a new update time; it only changes the displayed text, and saveApp
        // sends that text to the server.
        editTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = updateTimeText.getText().toString();

                TimePickerBuilder pickerBuilder = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The pattern matches the picker type below: year, month, day, hour and
                        // minute, with seconds turned off, so a picked moment becomes a string
                        // like "yyyy-MM-dd HH:mm" with no seconds part.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String dateStr = format.format(date);
                        updateTimeText.setText(dateStr);

                    }
                });

                pickerBuilder.addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                pickerBuilder.isCyclic(false);
                // The six flags follow the six labels on the next line; the last one, for seconds,
                // is false.
                pickerBuilder.setType(new boolean[]{true, true, true, true, true, false});
                pickerBuilder.setLabel("年", "月", "日", "时", "分", "秒");

                pickerBuilder.build().show();


            }
        });

        // Starts the picker with request code 11, with a single selection and no camera; the
        // chosen path arrives in onActivityResult.
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PhotoPickerIntent intent = new PhotoPickerIntent(context);
                intent.setSelectModel(SelectModel.SINGLE);
                intent.setShowCarema(false);
                intent.setMaxTotal(1);

                editApp.this.startActivityForResult(intent, 11);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen file goes to uploadFile through the picker's callback.
                showFilePicker();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveApp();
            }
        });

        checkStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer set by loadAppDetail or setPassStatus; before the first
                // successful load it is null and the click does nothing.
                int status = checkStatusButton.getTag() == null ? 0 : (int) checkStatusButton.getTag();
                // Tag 1, approved, sends 0 to revoke; tag 2, not approved, sends 1 to approve. A
                // null tag becomes 0, which matches neither.
                if (status == 1) {
                    setPassStatus(0);
                }

                if (status == 2) {
                    setPassStatus(1);
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_apps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {

            // Deleting the app only happens after this non-cancellable confirmation.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("你确定要删除此应用吗？");
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteApp();
                }
            });
            builder.create().show();
        }

        // Reached for every item, including after the delete dialog is shown, so the superclass
        // still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    //删除应用
    public void deleteApp() {
        // Request code 2052 deletes the whole app by pakName.
        try {
            JSONObject params = new JSONObject();
            params.put("Type", 2052);
            params.put("Token", session.getToken());
            params.put("PakName", pakName);
            new ApiRequest(context, params, new TaskCallback() {
                @Override
                public void onStart() {

                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onMessage(String json) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject response = new JSONObject(str);
                        boolean result = response.getBoolean("result");
                        if (result) {
                            Toaster.show("删除成功");
                            // After a successful delete there is nothing left to edit, so the
                            // screen closes.
                            editApp.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }
            });


        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }


    }


    public void hideLoading() {
        // Message 2 makes the handler dismiss the loading dialog, on the thread the handler
        // belongs to.
        this.handler.sendEmptyMessage(2);
    }

    public void showLoading() {
        // Message 1 makes the handler show the loading dialog.
        this.handler.sendEmptyMessage(1);
    }


    public void initViews() {
        // Must run before any request, dialog or adapter code, since they all read context,
        // session or loadingDialog.
        this.context = this;
        this.session = new UserStore(this);
        this.loadingDialog = new LoadingDialog(context, R.style.CustomDialog);

        this.toolbar = findView(R.id.activity_edit_app_Toolbar);
        this.nameEdit = findView(R.id.activity_edit_app_EditText_name);
        this.priceEdit = findView(R.id.activity_edit_app_EditText_price);
        this.contentEdit = findView(R.id.activity_edit_app_EditText_content);
        this.typeEdit = findView(R.id.activity_edit_app_EditText_type);
        this.updateTimeText = findView(R.id.activity_edit_app_TextView_updateTime);
        this.editTimeButton = findView(R.id.activity_edit_app_Button_editTime);
        this.photoList = findView(R.id.activity_edit_app_HorizontalListView);
        // Created here but attached to photoList only when a detail load succeeds.
        this.photoAdapter = new PhotoAdapter(this.context);
        this.addPhotoButton = findView(R.id.activity_edit_app_Button_addPhoto);
        this.uploadButton = findView(R.id.activity_edit_app_Button_upload);
        this.checkStatusButton = findView(R.id.activity_edit_app_Button_checkStatus);
        this.saveButton = findView(R.id.activity_edit_app_Button_save);

    }

    //保存修改
    public void saveApp() {
        // Sends whatever the fields show right now; nothing is validated on the client before the
        // request.
        String name = nameEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String content = contentEdit.getText().toString();
        String type = typeEdit.getText().toString();
        try {
            JSONObject params = new JSONObject();
            // Request code 2054 saves the record. It sends both pakName and ID, and the app's
            // category goes under "AppType" because "Type" already holds the request code.
            params.put("Type", 2054);
            params.put("Token", session.getToken());
            params.put("PakName", pakName);
            params.put("ID", appId);
            params.put("Name", name);
            params.put("Money", price);
            params.put("Content", content);
            params.put("AppType", type);
            // This is either the server value, the time picked in the dialog, or the layout's
            // initial text if neither was ever set.
            params.put("UpdateTime", updateTimeText.getText().toString());


            new ApiRequest(context, params, new TaskCallback() {
                @Override
                public void onStart() {

                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onMessage(String json) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject response = new JSONObject(str);
                        boolean result = response.getBoolean("result");
                        if (result) {
                            // Success only shows a toast; the fields already hold the saved
                            // values, so nothing is reloaded.
                            Toaster.show("保存成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }
            });


        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }


    /**
     * Kept in a field so the picker callback can dismiss the dialog that created it.
     */
    public Dialog filePickerDialog = null;

    public void showFilePicker() {
        // Icon map passed to FileDialogs, keyed by its root path, "..", "." and the empty string.
        Map<String, Integer> mapImgs = new HashMap<>();
        mapImgs.put(FileDialogs.ROOT_PATH, R.mipmap.ic_home);
        mapImgs.put("..", R.mipmap.ic_up);
        mapImgs.put(".", R.mipmap.ic_folder);
        mapImgs.put("", R.mipmap.ic_file);
        FileDialogs fileDialogs = new FileDialogs();
        // The callback reads the chosen file's "path" from the result Bundle, starts the upload,
        // then dismisses the dialog.
        this.filePickerDialog = fileDialogs.createDialog(0, context, "选择文件", new BundleCallback() {
            @Override
            public void onResult(Bundle result) {

                String path = result.getString("path");
                uploadFile(path);

                filePickerDialog.dismiss();
            }
        }, mapImgs);
        filePickerDialog.show();
    }


    //上传图片
    public void uploadPhoto(final File file) {
        // Created on the UI thread, which is why compressAndUpload posts this call back there.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage("正在上传");
        progress.setMax(100);

        try {
            JSONObject params = new JSONObject();
            // Request code 2051 adds a screenshot to the app identified by pakName.
            params.put("Type", 2051);
            params.put("Token", session.getToken());
            params.put("PakName", pakName);
            // The server name is the compressed file's MD5 plus ".jpeg", so the same compressed
            // bytes always get the same name.
            params.put("Name", FileUtils.fileMd5(file.getAbsolutePath()) + ".jpeg");
            // Puts the File object itself, while uploadFile puts the absolute path string under
            // the same key.
            params.put("File", file);
            params.put("Length", file.length());

            new UploadTask(context, params, new UploadTask.UploadCallback() {
                @Override
                public void onStart() {
                    progress.show();
                }

                @Override
                public void onFinish() {
                    // Also dismisses the loading dialog, in case message 1 from compressAndUpload
                    // was handled after its message 2.
                    loadingDialog.dismiss();
                    progress.dismiss();
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject response = new JSONObject(json);
                        boolean result = response.getBoolean("result");
                        if (result) {
                            Toaster.show("上传成功");
                            // As with delete, the reply holds the complete new list, which
                            // replaces the local one.
                            String photoArr = response.getString("Photos");
                            photos = ListParser.parse(photoArr);
                            photoAdapter.notifyDataSetChanged();
                        } else {
                            Toaster.show("上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }

                @Override
                public void onError(String error) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onProgress(int progr) {
                    progress.setProgress(progr);
                }
            });


        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }


    /**
     * Caches the two image views of a row, so a recycled row skips the findViewById calls.
     */
    public class PhotoViewHolder {
        public ImageView photo;
        public ImageView deleteIcon;
    }

    /**
     * Reads the outer photos and pakName fields directly, so code that replaces photos has to call
     * notifyDataSetChanged for the strip to redraw.
     */
    public class PhotoAdapter extends BaseAdapter {
        public Context context;

        public PhotoAdapter(Context _context) {
            this.context = _context;
        }

        @Override
        public int getCount() {
            // A null or empty list both give 0, so no row is requested before the first load.
            if (photos != null) {
                if (photos.size() > 0) {
                    return photos.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(final int position) {
            if (photos != null) {
                if (photos.size() > 0) {
                    return photos.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(final int position) {
            // Rows have no stable IDs, so the position serves as the ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PhotoViewHolder holder;
            // Inflates only when there is no view to reuse and stores the holder in the view's
            // tag; recycled views get their holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_code_photo, null);
                holder = new PhotoViewHolder();
                holder.photo = convertView.findViewById(R.id.item_code_photo_ImageView1);
                holder.deleteIcon = convertView.findViewById(R.id.item_code_photo_ImageView2);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            // Bound on every call, so a recycled view shows and acts on its current position.
            final String src = "http://" + UserStore.getServerHost() + "/apk/" + pakName + "/img/" + photos.get(position);
            // The image URL is built from the server host, "/apk/", pakName, "/img/" and the file
            // name. Delete asks about the file at this row's position in the current list.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeletePhoto(photos.get(position));
                }
            });
            // Loads into a custom target that converts the drawable to a bitmap before it sets it
            // on the row's image view.
            Glide.with(context).load(src).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    Bitmap bitmap = ImageUtils.toBitmap(resource);
                    holder.photo.setImageBitmap(bitmap);
                }
            });


            // Builds the full URL of every photo, so the viewer can page through all of them,
            // starting at the tapped row's position.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();

                    for (int i = 0; i < photos.size(); i++) {
                        String item = "http://" + UserStore.getServerHost() + "/apk/" + pakName + "/img/" + photos.get(i);
                        list.add(item);
                    }

                    // The viewer gets the URL list under "extra_photos" and the starting index
                    // under "extra_current_item".
                    Intent i = new Intent(context, photo_view.class);
                    i.putStringArrayListExtra("extra_photos", list);
                    i.putExtra("extra_current_item", position);
                    startActivity(i);
                }
            });

            return convertView;
        }
    }


    /**
     * Created together with the activity, so show and dismiss run on the activity's thread even
     * when a worker thread posts them; what codes other than 1 and 2 are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.show();
                    break;
                case 2:
                    loadingDialog.dismiss();
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
