/*
 * Lets a user package an APK with up to five screenshots, a description, a category and a price
 * into a zip, then send it to the server. onCreate builds the views through initViews, locks the
 * path when the intent supplies one, and fetches a category hint with loadTypeTip. Screenshots
 * come back from the picker through onActivityResult into showPhotos, which refills the shared
 * photos list that PhotoAdapter both renders and edits in place. onclick_upload checks the form on
 * the UI thread. A background thread then compresses the screenshots, writes the icon, copies the
 * APK, zips the upload folder and hands a JSON request to UploadTask, while handler messages show
 * and hide the loading dialog.
 */
package com.manager.farmer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nanchen.compresshelper.CompressHelper;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.ui.HorizontalListView;
import com.pxyjioq.iiu.R;

import app.util.UploadTask;
import app.util.UserStore;
import app.util.StackTraceUtil;
import app.util.AlertHelper;
import app.util.FileSizeUtil;
import app.util.FileUtils;
import app.util.ListParser;
import app.util.FileDialogs;
import app.util.ApkInfo;
import app.util.ApiRequest;
import app.core.base.util.ImageLoader;
import app.callback.BundleCallback;
import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;

import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class uploadapp extends BaseActivity {
    public Context context;
    public LoadingDialog loadingDialog;
    public UserStore session;
    public TextView pathText;
    public EditText priceEdit;
    public EditText typeEdit;
    public EditText contentEdit;
    public TextView typeTipText;
    public HorizontalListView photoList;
    public SwitchCompat autoCheckSwitch;
    public PhotoAdapter photoAdapter;
    public ArrayList<String> photos = new ArrayList<>();
    /**
     * Set only when a date is confirmed in the auto-check picker, as minute-precision text such as
     * 2024-05-01 09:30. While it is null, JSONObject.put drops the UpdateTime key from the
     * request.
     */
    public String updateTime;
    // Message 1 shows the loading dialog, message 2 hides it
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.show();
                    break;
                case 2:
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Kept as a field so the chooser's result callback can dismiss the dialog that delivered it.
     */
    public Dialog fileDialog = null;

    /**
     * Keeps the first occurrence of each path in its order, so [a, b, a] becomes [a, b]. The given
     * list is rewritten in place, so anyone holding that same list, such as PhotoAdapter, sees the
     * result.
     */
    public void removeDuplicates(ArrayList<String> list) {
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!newList.contains(list.get(i))) {
                newList.add(list.get(i));
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * The picker's paths are copied into the existing photos list instead of replacing the
     * reference, because PhotoAdapter reads that same list object. The adapter is created and
     * attached on the first call and only notified on later calls.
     */
    public final void showPhotos(ArrayList<String> paths) {
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }
        this.photos.clear();
        this.photos.addAll(paths);
        removeDuplicates(this.photos);
        // A newly attached adapter reads the filled list straight away, so no notify is needed on
        // this path.
        if (this.photoAdapter == null) {
            this.photoAdapter = new PhotoAdapter(context);
            photoList.setAdapter(this.photoAdapter);
            return;
        }
        this.photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current photos untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 11 comes from onclick_addPhoto and 22 carries a preview result. Both
                // replace the whole photo set instead of appending to it.
                case 11:
                    ArrayList<String> photoPathList = data.getStringArrayListExtra("select_result");
                    showPhotos(photoPathList);
                    return;
                case 22:
                    ArrayList<String> photosPathList = data.getStringArrayListExtra("preview_result");
                    showPhotos(photosPathList);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadapp);
        this.initViews();
        // A path passed in by the caller fixes the APK. The chooser button is hidden, the price
        // can't be edited and auto-check can't be scheduled.
        String filePath = getIntent().getStringExtra("path");
        if (filePath != null) {
            findView(R.id.activity_uploadapp_Button_select).setVisibility(View.GONE);
            priceEdit.setEnabled(false);
            autoCheckSwitch.setVisibility(View.GONE);
            pathText.setText(filePath);
        }
        // Limited accounts without full access are also kept from setting a price or scheduling
        // auto-check.
        if (session.isLimitedAccount() && !session.hasFullAccess()) {
            priceEdit.setEnabled(false);
            autoCheckSwitch.setVisibility(View.GONE);
        }
        // Turning the switch on opens a date-time picker. Cancelling it sets the switch back off,
        // which calls this listener again with false and does nothing.
        autoCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TimePickerBuilder pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            updateTime = sdf.format(date);
                        }
                    });
                    pvTime.addOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            autoCheckSwitch.setChecked(false);
                        }
                    });
                    pvTime.isCyclic(false);
                    // Shows year, month, day, hour and minute columns and hides seconds, which
                    // matches the minute-precision format used when a time is picked.
                    pvTime.setType(new boolean[]{true, true, true, true, true, false});
                    pvTime.setLabel("年", "月", "日", "时", "分", "秒");
                    pvTime.build().show();
                }
            }
        });
        this.loadTypeTip();
    }

    public void onclick_addPhoto(View view) {
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true);
        intent.setMaxTotal(5);
        // Passing the current photos preselects them, so the returned list is the complete new
        // selection and showPhotos can simply replace the old one.
        intent.setSelectedPaths(this.photos);
        startActivityForResult(intent, 11);
    }

    public void onclick_selectAPK(View view) {
        this.showFileChooser();
    }

    /**
     * Checks run in order and the first failure stops with a toast: the file exists; its MD5
     * matches the stored one unless the account has full access, skips the check or is limited; at
     * least one screenshot; a non-empty description; a category of exactly 1, 2 or 4. Only then
     * are packaging and sending started on a worker thread.
     */
    public void onclick_upload(View view) {
        final String path = pathText.getText().toString();
        if (!new File(path).exists()) {
            Toaster.show("请选择apk文件");
            return;
        }
        boolean isF8 = session.hasFullAccess();
        // Compares the MD5 stored in the session with the chosen file's MD5, so a changed APK is
        // refused for ordinary accounts.
        boolean apkMd5Same = session.getApkMd5().equals(FileUtils.fileMd5(path));
        if (!apkMd5Same && !isF8 && !session.skipsMd5Check()) {
            if (!session.isLimitedAccount()) {
                Toaster.show("apk文件已被修改，禁止上传");
                return;
            }
        }
        if (this.photos.size() < 1) {
            Toaster.show("请至少选择1张软件截图");
            return;
        }
        if (contentEdit.getText().toString().length() < 1) {
            Toaster.show("简介过短");
            return;
        }
        String typeStr = typeEdit.getText().toString();
        // Only the exact strings 1, 2 and 4 pass. For example, 3, 01 and " 1" are all refused.
        if (!typeStr.equals("1") && !typeStr.equals("2") && !typeStr.equals("4")) {
            Toaster.show("分类请填写正确");
            return;
        }
        try {
            Integer.parseInt(typeEdit.getText().toString());
        } catch (Exception e) {
            Toaster.show("分类请填写数字");
        }
        // Built here but shown only when UploadTask calls onStart. Its bar measures the progress
        // values UploadTask reports against a maximum of 100.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在上传");
        progressDialog.setMax(100);
        new Thread() {
            @Override
            public void run() {
                // This runs on the worker thread, so the loading dialog is driven through handler
                // messages instead of being called directly.
                showLoading();
                String outputFolderPath = session.getUploadDir();
                // Clears the previous upload's output so that the zip built below holds only the
                // files written in this run.
                FileUtils.deleteFile(session.getUploadDir());
                new File(outputFolderPath).mkdirs();
                if (!new File(outputFolderPath).exists()) {
                    new File(outputFolderPath).mkdirs();
                    new File(outputFolderPath + "img/").mkdirs();
                }
                // Each screenshot is re-encoded as JPEG at quality 80 into img/, named by the MD5
                // of the original file, so identical images end up under one name.
                for (int index = 0; index < photos.size(); ++index) {
                    CompressHelper.Builder compressor = new CompressHelper.Builder(context);
                    compressor.setQuality(80);
                    compressor.setFileName(FileUtils.fileMd5(photos.get(index)));
                    compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    compressor.setDestinationDirectoryPath(outputFolderPath + "img/");
                    compressor.build().compressToFile(new File(photos.get(index)));
                }
                try {
                    // Names each screenshot by its original file's MD5 plus .jpeg, so an image
                    // whose MD5 is abc is listed as abc.jpeg. The request sends this list as
                    // Photos.
                    ArrayList<String> photoMD5s = new ArrayList<>();
                    for (int md5Index = 0; md5Index < photos.size(); ++md5Index) {
                        photoMD5s.add(FileUtils.fileMd5(photos.get(md5Index)) + ".jpeg");
                    }
                    // Any drawable (adaptive icons too) is drawn into a bitmap; a null icon throws
                    // into the outer catch and shows "操作失败".
                    Bitmap originalBitmap = app.util.ImageUtils.toBitmap(ApkInfo.loadIcon(path));
                    File iconFile;
                    try {
                        iconFile = new File(outputFolderPath + "icon.png");
                        FileOutputStream outputStream = new FileOutputStream(iconFile);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                        Uri iconUri = Uri.fromFile(iconFile);
                        // Asks the media scanner to index the icon file that was just written.
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", iconUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The APK is copied as main.apk so it sits beside icon.png and the img folder
                    // inside the archive.
                    FileUtils.copyFile(path, outputFolderPath + "main.apk");
                    net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(session.getUploadDir() + "index.zip");
                    net.lingala.zip4j.model.ZipParameters zipParams = new net.lingala.zip4j.model.ZipParameters();
                    zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                    // Without the root folder, the archive's entries sit at the top level instead
                    // of under the upload directory's name.
                    zipParams.setIncludeRootFolder(false);
                    zipFile.addFolder(outputFolderPath, zipParams);
                    // The spinner ends once packaging is done. From here the horizontal progress
                    // dialog takes over, starting in onStart.
                    hideLoading();
                    File indexZipFile = new File(session.getUploadDir() + "index.zip");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Type", 2008);
                    jsonObject.put("Token", session.getToken());
                    jsonObject.put("FileName", "index.zip");
                    jsonObject.put("Money", priceEdit.getText().toString());
                    jsonObject.put("Content", contentEdit.getText().toString());
                    jsonObject.put("Name", ApkInfo.loadLabel(path));
                    jsonObject.put("PakName", ApkInfo.getApkPackageName(path));
                    jsonObject.put("VersionName", ApkInfo.getApkVersionName(path));
                    jsonObject.put("Size", FileSizeUtil.getFormattedSize(path));
                    jsonObject.put("Photos", ListParser.listToString(photoMD5s));
                    jsonObject.put("MD5", FileUtils.fileMd5(path));
                    // Length is the zip's size in bytes, read after zipping has finished, and File
                    // is its absolute path.
                    jsonObject.put("Length", indexZipFile.length());
                    // AutoCheck and UpdateTime are read together here. The time is whatever the
                    // picker opened by the switch last set.
                    jsonObject.put("AutoCheck", autoCheckSwitch.isChecked());
                    jsonObject.put("UpdateTime", updateTime);
                    jsonObject.put("AppType", typeEdit.getText().toString());
                    jsonObject.put("File", indexZipFile.getAbsolutePath());
                    new UploadTask(context, jsonObject, new UploadTask.UploadCallback() {
                        @Override
                        public void onProgress(int progress) {
                            progressDialog.setProgress(progress);
                        }

                        @Override
                        public void onError(String message) {
                            new AlertHelper(context, "网络连接失败：" + message);
                        }

                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(String result) {
                            // A reply with a true result reports success and a false one shows the
                            // server's msg. Unparsable JSON or a missing key raises JSONException,
                            // which falls back to the busy message.
                            try {
                                JSONObject responseJson = new JSONObject(result);
                                if (responseJson.getBoolean("result")) {
                                    new AlertHelper(context, "上传成功");
                                } else {
                                    new AlertHelper(context, responseJson.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new AlertHelper(context, "服务器繁忙");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The loading dialog is dismissed here as well, so no spinner is left
                            // on screen when the upload ends.
                            progressDialog.dismiss();
                            loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Covers any failure while packaging or building the request. It hides the
                    // spinner and shows the full stack trace in an alert.
                    hideLoading();
                    new AlertHelper(context, "操作失败：" + StackTraceUtil.getStackTrace(e));
                }
            }
        }.start();
    }

    /**
     * Requests the category hint and shows its value above the type field, adding the agent token
     * only when an agent file exists. A false result leaves the hint as it was, while bad JSON or
     * a network error only shows a toast.
     */
    public final void loadTypeTip() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", 2085);
            if (UserStore.hasAgentFile()) {
                jsonObject.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, jsonObject, new TaskCallback() {

                @Override
                public void onReply(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("result")) {
                            String value = jsonObject.getString("value");
                            typeTipText.setText(value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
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

    /**
     * Has to run first in onCreate, because it sets the context and session that the later checks
     * and all the callbacks read.
     */
    public void initViews() {
        context = this;
        session = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        pathText = findView(R.id.activity_uploadapp_TextView_path);
        priceEdit = findView(R.id.activity_uploadapp_EditText_price);
        typeEdit = findView(R.id.activity_uploadapp_EditText_type);
        contentEdit = findView(R.id.activity_uploadapp_EditText_content);
        typeTipText = findView(R.id.activity_uploadapp_TextView_typeTip);
        photoList = findView(R.id.activity_uploadapp_HorizontalListView);
        autoCheckSwitch = findView(R.id.activity_uploadapp_SwitchCompat_autoCheck);
    }

    /**
     * The icon map gives the chooser a picture for the root, the parent entry, folders and files.
     */
    public void showFileChooser() {
        Map<String, Integer> imageMapping = new HashMap<String, Integer>();
        imageMapping.put(FileDialogs.ROOT_PATH, R.mipmap.ic_home);
        imageMapping.put("..", R.mipmap.ic_up);
        imageMapping.put(".", R.mipmap.ic_folder);
        imageMapping.put("", R.mipmap.ic_file);
        FileDialogs fileDialogs = new FileDialogs();
        this.fileDialog = fileDialogs.createDialog(0, context, "选择文件",
                new BundleCallback() {

                    @Override
                    public void onResult(Bundle bundle) {
                        // The chosen path only fills pathText. onclick_upload reads it back from
                        // there and checks that the file exists.
                        String path = bundle.getString("path");
                        pathText.setText(path);
                        fileDialog.dismiss();
                    }
                }, imageMapping);
        this.fileDialog.show();
    }

    public void showLoading() {
        handler.sendEmptyMessage(1);
    }

    public void hideLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Holds a row's two image views so a recycled row can skip the findViewById lookups.
     */
    public class PhotoViewHolder {
        public ImageView photoView;
        public ImageView deleteView;
    }

    /**
     * Reads the activity's own photos list instead of a copy, so both showPhotos and the delete
     * buttons change what the strip shows.
     */
    public class PhotoAdapter extends BaseAdapter {
        public Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (photos != null && photos.size() > 0) {
                return photos.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (photos == null || photos.size() <= 0) {
                return null;
            }
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_code_photo, null);
                holder = new PhotoViewHolder();
                holder.photoView = convertView.findViewById(R.id.item_code_photo_ImageView1);
                holder.deleteView = convertView.findViewById(R.id.item_code_photo_ImageView2);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            // Bind on every call so recycled views show the current position
            ImageLoader.load(context, holder.photoView, photos.get(position), true);
            // The listener is replaced on each bind so a recycled row deletes its current
            // position. Removing an item shifts later photos down by one, and the notify rebinds
            // them with their new positions.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photos.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }


    }

}
