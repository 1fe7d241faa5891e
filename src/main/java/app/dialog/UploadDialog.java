/*
 * Uploads the APK at apkPath as a multipart POST that carries the session cookie. It then
 * optionally pushes the description and the app icon to the uploaded entry and offers a share
 * button. uploadApk does the network work on a new thread and parses the JSON reply into
 * UploadResult. On the UI thread it then shows the share row, sets uploaded and starts
 * startIntroSync and/or startIconSync with the first entry's id, depending on the checkboxes. Each
 * sync runs its task on its own thread, reports into a status TextView and offers a retry dialog
 * that calls the same method again. The uploaded flag is shared across clicks and stops a second
 * upload.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.manager.farmer.ixnofen.bean.UploadResult;
import com.apkmanager.client.R;

import app.ixnofen.AccountSession;
import app.ixnofen.IconSyncTask;
import app.ixnofen.IntroSyncTask;
import app.util.AlertHelper;
import app.util.ApkInfo;
import app.util.HttpUtils;
import app.core.ShareReporter;
import app.util.StackTraceUtil;
import app.loading.LoadingDialog;
import app.share.api.platform.ShareTarget;
import app.res.dialog.BaseDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadDialog extends BaseDialog {

    public ImageView closeView;
    public CheckBox iconCheck;
    public CheckBox contentCheck;
    public LinearLayout shareLayout;
    public ImageView shareQqView;
    public TextView introStatusView;
    public TextView iconStatusView;
    public Button uploadButton;

    public Activity activity;
    public LoadingDialog loadingDialog;
    /**
     * This is a separate loading dialog for icon sync, because intro sync and icon sync can both
     * start from the same upload result and run at once. Each one dismisses its own dialog.
     */
    public LoadingDialog iconLoadingDialog;
    public String apkPath;
    /**
     * Text used both as the entry's intro and as the first line of the shared message.
     */
    public String description;

    /**
     * Set only on the UI thread after a reply that parses with at least one entry, and never
     * reset. From then on the upload button only shows an alert.
     */
    public boolean uploaded = false;

    public UploadDialog(Context context,String apkPath, String description) {
        super(context);
        activity = (Activity) context;
        loadingDialog = new LoadingDialog(context);
        iconLoadingDialog = new LoadingDialog(context);
        this.apkPath=apkPath;
        this.description=description;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_upload_ixnofen;
    }

    @Override
    public DialogConfig createConfig() {
        DialogConfig config = new DialogConfig();
        config.setCancelable(false);
        config.setDimBehind(true);
        config.setGravity(Gravity.CENTER);
        return config;
    }

    @Override
    public void initViews() {
        closeView = (ImageView) findView(R.id.ImageView_close);
        iconCheck = (CheckBox) findView(R.id.CheckBox_icon);
        contentCheck = (CheckBox) findView(R.id.CheckBox_content);
        shareLayout = (LinearLayout) findView(R.id.LinearLayout_share);
        shareQqView = (ImageView) findView(R.id.ImageView_share_to_qq);
        introStatusView = (TextView) findView(R.id.TextView_status1);
        iconStatusView = (TextView) findView(R.id.TextView_status2);
        uploadButton = (Button) findView(R.id.Button_upload);
    }

    @Override
    public void onShown() {
        // The share row stays hidden until an upload returns a usable result.
        shareLayout.setVisibility(View.GONE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploaded) {
                    new AlertHelper(context, "已经上传成功了，不必重复上传");
                } else {
                    uploadApk();
                }
            }
        });
    }

    public final void uploadApk(){
        // The file name sent is the app label plus ".apk". For example, a label "Notes" gives
        // "Notes.apk". Both values are computed on the calling thread before the worker starts.
        String label = ApkInfo.loadLabel(apkPath);
        String filename = label + ".apk";
        loadingDialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("https://up.woozooo.com/fileup.php");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setUseCaches(true);
                    con.setDoOutput(true);
                    // This boundary is the one declared in the Content-Type header, and the body's
                    // "--" + boundary delimiters below must use the same value.
                    String boundary ="Sj2vIIaaq1bE2TbvjZoeX0n1vDzHJP";
                    //设置上传的消息格式
                    con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
                    con.setRequestProperty("Charset", "utf-8");
                    // The account's cookie string goes with the request so the upload is made for
                    // the logged-in session.
                    con.setRequestProperty("cookie", AccountSession.getCookieString());
                    con.connect();
                    DataOutputStream ds=new DataOutputStream(con.getOutputStream());
                    String boundary_cut="--NplZovL2JkwQxTTHYpUStExVwrkJkGr4mIABv7H";//随意构造的分割符，要比较独特
                    String boundary_cut_last="--NplZovL2JkwQxTTHYpUStExVwrkJkGr4mIABv7H--";
                    // All the part headers are written before the raw file bytes. The parts
                    // delimited with boundary send task 1, folder_id -1 and an upload_file part
                    // named after the label, with the APK content type.
                    ds.writeUTF(boundary_cut+"Content-Disposition: form-data; name=\"task\"" +
                            "Content-Type: text/plain; charset=UTF-8\n" +
                            "Content-Transfer-Encoding: 8bit\n\n" +
                            "1"+"\n"+boundary_cut+"\nContent-Disposition: form-data; name=\"folder_id\"\n" +
                            "Content-Type:"+" text/plain; charset=UTF-8"+ "\n" +
                            "Content-Transfer-Encoding: 8bit\n\n-1\n"+boundary_cut+"\nContent-Disposition: form-data; name=\"upload_file\"; filename="+filename+"\n" +
                            "Content-Type: application/octet-stream\n" +
                            "Content-Transfer-Encoding: binary\n\n" +
                            "--"+boundary+"\nContent-Disposition: form-data; name=\"task\"\nContent-Type: text/plain; charset=UTF-8\n" +
                            "Content-Transfer-Encoding: 8bit\n\n1\n"+"--"+boundary+"\nContent-Disposition: form-data; name=\"folder_id\"\n" +
                            "Content-Type:"+" text/plain; charset=UTF-8"+ "\n" +
                            "Content-Transfer-Encoding: 8bit\n\n-1\n"+"--"+boundary+"\nContent-Disposition: form-data; name=\"upload_file\"; filename="+filename+"\n" +
                            "Content-Type: application/vnd.android.package-archive\n" +
                            "Content-Transfer-Encoding: binary\n\n");
                    // The APK is copied in 1024-byte chunks, and only the bytes actually read are
                    // written each time. For example, a 2500-byte file is sent as 1024, 1024 and
                    // 452 bytes.
                    FileInputStream fStream = new FileInputStream(apkPath);
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                    }
                    fStream.close();
                    // The closing delimiter text follows the file bytes, and the flush pushes
                    // everything out before the response is requested.
                    ds.writeBytes("\n--"+boundary+"--"+"multipart/form-data; boundary="+boundary+"\n"+boundary_cut_last);
                    ds.flush();
                    // Reading the response code completes the request. Any status other than 200
                    // shows a generic retry alert.
                    int res_code=con.getResponseCode();
                    if (res_code == HttpURLConnection.HTTP_OK) {
                        String resstr=HttpUtils.readStreamToString(con.getInputStream());

                        UploadResult result = JSON.parseObject(resstr,UploadResult.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result or an empty text list counts as a failure, and the
                                // raw reply is shown so the server message is visible.
                                if(result == null || result.getText() == null || result.getText().size() <= 0) {
                                    new AlertHelper(context, "上传失败：" + resstr);
                                } else {
                                    shareLayout.setVisibility(View.VISIBLE);
                                    shareQqView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The link is built when the share icon is tapped, by
                                            // joining the first entry's is_newd and f_id with "/",
                                            // and it is appended to the description on a new line.
                                            String link = result.getText().get(0).getIs_newd()+"/"+ result.getText().get(0).getF_id();
                                            (new ShareReporter(context)).share("", description + "\n" + link, ShareTarget.QQ, null);
                                        }
                                    });
                                    uploaded = true;
                                    // Both syncs get the first entry's id, not its f_id.
                                    UploadResult.TextBean data = result.getText().get(0);
                                    if(contentCheck.isChecked()) {
                                        startIntroSync(data.getId(), description);
                                    }
                                    if(iconCheck.isChecked()) {
                                        startIconSync(data.getId());
                                    }
                                }
                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertHelper(context,"上传失败，请重试");
                            }
                        });
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertHelper(context,"上传失败，请重试："+ StackTraceUtil.getStackTrace(e));
                        }
                    });
                }

                // This sits outside the try, so the loading dialog is dismissed on success, HTTP
                // failure and exception alike. It is posted after the result runnable, so it runs
                // after that one.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

        }.start();
    }

    /**
     * Shows the loading dialog and runs an IntroSyncTask on a new thread. A failure offers a retry
     * that calls this method again with the same id and text.
     */
    public final void startIntroSync(String fileFId, String content){
        loadingDialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                new IntroSyncTask(fileFId, content, new IntroSyncTask.IntroSyncListener() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                introStatusView.setText("介绍同步成功");
                                introStatusView.setTextColor(Color.GREEN);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                introStatusView.setText("介绍同步失败");
                                introStatusView.setTextColor(Color.RED);
                                AlertDialog.Builder b = new AlertDialog.Builder(context);
                                b.setMessage("同步介绍失败，是否重试？");
                                b.setCancelable(false);
                                b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // A retry starts a fresh thread and shows the loading
                                        // dialog again, so each attempt is independent.
                                        startIntroSync(fileFId, content);
                                    }
                                });
                                b.create().show();
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Extracting the icon and writing the PNG happen on the calling thread, which is the UI thread
     * when called from the upload result. Only the IconSyncTask runs in the background.
     */
    public final void startIconSync(String fileFId){
        Bitmap bitmap = null;
        File file = null;
        try {
            Drawable drawable = ApkInfo.loadIcon(apkPath);
            bitmap = toBitmap(drawable);
            if(bitmap != null) {
                // 把bitmap存到文件
                String path = System.getenv("EXTERNAL_STORAGE")+"/DCIM/"+"Banquan8";
                // 检查目录
                File dir = new File(path);
                if(!dir.exists()){
                    dir.mkdirs();
                }

                path += "/" + ApkInfo.getApkPackageName(apkPath);
                path += ".png";

                file = new File(path);
                FileOutputStream output = new FileOutputStream(file);
                // Quality 100 is passed, but PNG compression is lossless either way.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);


                Uri uri = Uri.fromFile(file);
                // The media scanner broadcast makes the new image show up in gallery apps.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //  判断图标文件出现异常
        if(file == null || !file.exists() || file.length() == 0) {
            new AlertHelper(context, "安装包图标异常");
            return;
        }

        final String iconPath = file.getAbsolutePath();

        // Icon sync uses its own loading dialog, so it can overlap an intro sync that is running.
        iconLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                new IconSyncTask(fileFId, iconPath, new IconSyncTask.IconSyncListener() {
                    @Override
                    public void onExists() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iconLoadingDialog.dismiss();
                                new AlertHelper(context, "你不是蓝奏云VIP用户，所以不能同步图标");
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iconLoadingDialog.dismiss();
                                iconStatusView.setText("图标同步成功");
                                iconStatusView.setTextColor(Color.GREEN);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iconLoadingDialog.dismiss();
                                iconStatusView.setText("图标同步失败");
                                iconStatusView.setTextColor(Color.RED);
                                AlertDialog.Builder b = new AlertDialog.Builder(context);
                                b.setMessage("同步图标失败，是否重试？");
                                b.setCancelable(false);
                                b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // A retry extracts and writes the icon file again before
                                        // starting a new sync thread.
                                        startIconSync(fileFId);
                                    }
                                });
                                b.create().show();
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Draws the drawable into a new bitmap at its intrinsic size. Drawables without an intrinsic
     * size report -1, which makes createBitmap throw; in startIconSync that is caught and ends in
     * the icon error alert.
     */
    public static final Bitmap toBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap so the draw fills it exactly, rather than using
        // whatever bounds the drawable had before.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }
}
