package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;

import com.manager.farmer.application.MyApplication;
import com.pxyjioq.iiu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class UserStore {

    public Context context;

    public static String getProvider() {
        Context context = MyApplication.getAppContext();
        try {
            ZipFile zipFile = new ZipFile(AppPackageInfo.getResourcePath(context));
            ZipEntry zipEntry = zipFile.getEntry("agent");
            InputStream inputStream = zipFile.getInputStream(zipEntry);
            if (zipEntry != null) {
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                inputStream.close();
                JSONObject json = new JSONObject(TextDecoder.decode(new String(bytes, "utf-8")));
                zipFile.close();
                return json.getString("provider");
            }
            zipFile.close();
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getAgentToken() {
        Context context = MyApplication.getAppContext();
        try {
            ZipFile zipFile = new ZipFile(AppPackageInfo.getResourcePath(context));
            ZipEntry zipEntry = zipFile.getEntry("agent");
            InputStream inputStream = zipFile.getInputStream(zipEntry);
            if (zipEntry != null) {
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                inputStream.close();
                JSONObject json = new JSONObject(TextDecoder.decode(new String(bytes, "utf-8")));
                zipFile.close();
                return json.getString("Token");
            }
            zipFile.close();
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getApiKey() {
        return "REPLACE_WITH_KEY";
    }

    public static int getFlagValue() {
        return 6666;
    }

    public static String getCipherKey() {
        return "1234567890123456";
    }

    public static int getThemeColor() {
        String color;
        if (hasAgentFile()) {
            if (PrefsStore.getEncryptedString("conf", "color").isEmpty()) {
                // cache the agent's colour on first use
                try {
                    ZipFile zipFile = new ZipFile(AppPackageInfo.getResourcePath(MyApplication.getAppContext()));
                    ZipEntry zipEntry = zipFile.getEntry("agent");
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    if (zipEntry != null) {
                        byte[] bytes = new byte[inputStream.available()];
                        inputStream.read(bytes);
                        inputStream.close();
                        PrefsStore.putEncryptedString("conf", "color", new JSONObject(TextDecoder.decode(new String(bytes, "utf-8"))).getString("Color"));
                    }
                    zipFile.close();
                } catch (Exception e) {
                    Toaster.show("初始化失败");
                }
            }
            color = PrefsStore.getEncryptedString("conf", "color");
            if (color.isEmpty()) {
                color = "#FF00A2E9";
            }
        } else {
            color = "#FF00A2E9";
        }
        return Color.parseColor(color);
    }

    public static boolean hasAgentFile() {
        Context context = MyApplication.getAppContext();
        try {
            ZipFile zipFile = new ZipFile(AppPackageInfo.getResourcePath(context));
            if (zipFile.getEntry("agent") != null) {
                zipFile.close();
                return true;
            }
            zipFile.close();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public UserStore(Context context) {
        this.context = context;
        AppPackageInfo.getSignatureHash(context);
    }

    public boolean isVipValid() {
        String vip = getVip();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(vip);
        } catch (ParseException e) {
            e.printStackTrace();
            Toaster.show(e.toString());
        }
        return date2 != null && daysBetween(date, date2).longValue() > 0;
    }

    public void setLoggedIn() {
        PrefsStore.putBoolean("conf", "islogined", true);
    }

    public void setLoggedOut() {
        PrefsStore.putBoolean("conf", "islogined", false);
    }

    public void setAccount(String str) {
        PrefsStore.putEncryptedString("conf", "Account", str);
    }

    public String getAccount() {
        return PrefsStore.getEncryptedString("conf", "Account");
    }

    public File getStorageDir() {
        if (hasAgentFile()) {
            ApkInfo.loadLabel(AppPackageInfo.getResourcePath(this.context));
        }
        File file = new File(FileUtils.getExternalStoragePath() + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!new File(file, "file").exists()) {
            new File(file, "file").mkdirs();
        }
        return file;
    }

    public void setActiveAgent(boolean value) {
        PrefsStore.putBoolean("conf", "isActiveAgent", value);
    }

    public void setAdmin(boolean value) {
        PrefsStore.putBoolean("conf", "isAdmin", value);
    }

    public void setMoney(String str) {
        PrefsStore.putEncryptedString("conf", "Money", str);
    }

    public void setUploader(boolean value) {
        PrefsStore.putBoolean("conf", "isUploader", value);
    }

    public boolean isLoggedIn() {
        return PrefsStore.getBoolean("conf", "islogined");
    }

    public void setPass(String str) {
        PrefsStore.putEncryptedString("conf", "Pass", str);
    }

    public void setSignDay(String str) {
        PrefsStore.putEncryptedString("conf", "SignDay", str);
    }

    public void setToken(String str) {
        PrefsStore.putEncryptedString("conf", "Token", str);
    }

    public String getMoney() {
        return PrefsStore.getEncryptedString("conf", "Money");
    }

    public String getNickName() {
        return PrefsStore.getEncryptedString("conf", "NickName");
    }

    public String getNotice() {
        return PrefsStore.getEncryptedString("conf", "Notice");
    }

    public String getPass() {
        return PrefsStore.getEncryptedString("conf", "Pass");
    }

    public int getPoint() {
        return PrefsStore.getInt("conf", "Point");
    }

    public String getSignDay() {
        return PrefsStore.getEncryptedString("conf", "SignDay");
    }

    public String getUploadPath() {
        return this.context.getFilesDir() + "/upload/";
    }

    public int getDailySum() {
        return PrefsStore.getInt("sum", new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
    }

    public String getToken() {
        return PrefsStore.getEncryptedString("conf", "Token");
    }

    public String getVip() {
        return PrefsStore.getEncryptedString("conf", "VIP");
    }

    public int getVipDaysLeft() {
        String vip = getVip();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(vip);
        } catch (ParseException e) {
            e.printStackTrace();
            Toaster.show(e.toString());
        }
        return daysBetween(date, date2).intValue();
    }

    public boolean isActiveAgent() {
        return PrefsStore.getBoolean("conf", "isActiveAgent");
    }

    public boolean isAdmin() {
        return PrefsStore.getBoolean("conf", "isAdmin");
    }

    public boolean isAgent() {
        return PrefsStore.getBoolean("conf", "isAgent");
    }

    public boolean isUploader() {
        return PrefsStore.getBoolean("conf", "isUploader");
    }

    public void setPoint(int i) {
        PrefsStore.putInt("conf", "Point", i);
    }

    public void setPaid(boolean value) {
        PrefsStore.putBoolean("conf", "isPaid", value);
    }

    public String getCode() {
        return PrefsStore.getEncryptedString("conf", "code");
    }

    public void setEmail(String str) {
        PrefsStore.putEncryptedString("conf", "Email", str);
    }

    public void setAgent(boolean value) {
        PrefsStore.putBoolean("conf", "isAgent", value);
    }

    public void setNickName(String str) {
        if (str != null) {
            PrefsStore.putEncryptedString("conf", "NickName", str);
        }
    }

    public void setNotice(String str) {
        PrefsStore.putEncryptedString("conf", "Notice", str);
    }

    public boolean isPaid() {
        return PrefsStore.getBoolean("conf", "isPaid");
    }

    public boolean isSet() {
        return PrefsStore.getBoolean("conf", "IsSet");
    }

    public boolean isViDownloadSum() {
        return PrefsStore.getBoolean("conf", "IsViDownloadSum");
    }

    public void setVip(String str) {
        PrefsStore.putEncryptedString("conf", "VIP", str);
    }

    public void setAgreeLicense(boolean value) {
        PrefsStore.putBoolean("conf", "IsAgreeLicense", value);
    }

    public void copyToClipboard(String str) {
        ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, str));
        }
    }

    public void setCuInjectMd5(String str) {
        PrefsStore.putEncryptedString("conf", "CuInjectMD5", str);
    }

    public String getCuInjectMd5() {
        return PrefsStore.getEncryptedString("conf", "CuInjectMD5");
    }

    public String getEmail() {
        return PrefsStore.getEncryptedString("conf", "Email");
    }

    public boolean isAgreeLicense() {
        return PrefsStore.getBoolean("conf", "IsAgreeLicense");
    }

    public static Long daysBetween(Date date, Date date2) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(date);
        startCalendar.set(11, 0);
        startCalendar.set(12, 0);
        startCalendar.set(13, 0);
        startCalendar.set(14, 0);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(date2);
        endCalendar.set(11, 0);
        endCalendar.set(12, 0);
        endCalendar.set(13, 0);
        endCalendar.set(14, 0);
        return Long.valueOf((endCalendar.getTime().getTime() - startCalendar.getTime().getTime()) / 86400000);
    }

    public void setCode(String str) {
        PrefsStore.putEncryptedString("conf", "code", str);
    }

    public void setViDownloadSum(boolean value) {
        PrefsStore.putBoolean("conf", "IsViDownloadSum", value);
    }

    public void incrementDailySum() {
        PrefsStore.putInt("sum", new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())), getDailySum() + 1);
    }

    public void refreshUserInfo(final boolean showFeedback, final SmartRefreshLayout smartRefreshLayout) {
        final LoadingDialog loadingDialog = new LoadingDialog(this.context, R.style.CustomDialog);
        String token = getToken();
        try {
            JSONObject request = new JSONObject();
            request.put("Type", 2004);
            request.put("Token", token);
            new ApiRequest(this.context, request, new TaskCallback() {
                @Override
                public void onStart() {
                    if (showFeedback) {
                        loadingDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.finishRefresh();
                    }
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject response = new JSONObject(str);
                        if (response.getBoolean("result")) {
                            UserStore.this.setMoney(response.getString("Money"));
                            UserStore.this.setEmail(response.optString("Email", ""));
                            String nickName = response.optString("NickName", null);
                            UserStore.this.setNickName(nickName);
                            if (response.getInt("isAdmin") == 1) {
                                UserStore.this.setAdmin(true);
                            } else {
                                UserStore.this.setAdmin(false);
                            }
                            if (response.getInt("isPaid") == 1) {
                                UserStore.this.setPaid(true);
                            } else {
                                UserStore.this.setPaid(false);
                            }
                            UserStore.this.setUploader(response.getBoolean("isUploader"));
                            UserStore.this.setVip(response.getString("VIP"));
                            UserStore.this.setCode(response.getString("INVCode"));
                            UserStore.this.setAgent(response.getBoolean("isAgent"));
                            UserStore.this.setPoint(response.getInt("Point"));
                            UserStore.this.setActiveAgent(response.getBoolean("isActiveAgent"));
                            String signDay = response.optString("SignDay", "");
                            UserStore.this.setSignDay(signDay);
                            LocalBroadcastManager.getInstance(UserStore.this.context).sendBroadcast(new Intent("android.intent.action.updateUserInfo"));
                            if (showFeedback) {
                                Toaster.show("刷新成功");
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onMessage(String str) {
                    if (showFeedback) {
                        Toaster.show("刷新失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            refreshUserInfo(false, null);
        }
    }

    /** The server's HTTP host (host[:port]); the setting server.host points it elsewhere. */
    public static String getServerHost() {
        return System.getProperty("server.host", "api.example");
    }

    /** The MD5 an uploaded APK must have (the stored CuInjectMD5), unless a bypass below holds. */
    public String getApkMd5() {
        return getCuInjectMd5();
    }

    /** Admins may upload any APK and set its price. */
    public boolean hasFullAccess() {
        return isAdmin();
    }

    /** Paid accounts skip the APK MD5 check. */
    public boolean skipsMd5Check() {
        return isPaid();
    }

    /** Uploaders may upload, but set no price and no auto-check. */
    public boolean isLimitedAccount() {
        return isUploader();
    }

    public String getUploadDir() {
        return getUploadPath();
    }
}
