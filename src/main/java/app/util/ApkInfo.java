/*
 * Reads metadata from an APK archive on disk and launches the system installer for it. Each reader
 * parses the archive with getPackageArchiveInfo and points the ApplicationInfo's source paths at
 * the file, so that resources come from that archive. Each reader returns null when the archive
 * can't be parsed. loadIcon, loadLabel, getApkPackageName and getApkVersionName also return null
 * when an OutOfMemoryError is caught. All but isValidApk and installApk use the application
 * context from MyApplication.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.manager.farmer.application.MyApplication;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ApkInfo {
    public static Drawable loadIcon(String file) {
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        Drawable icon;
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Without both source paths set, loadIcon has no archive to read resources from.
            appInfo.sourceDir = file;
            appInfo.publicSourceDir = file;
            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                return null;
            }
            return icon;
        }
        return null;
    }

    /**
     * Returns the archive's display label as a string, or null on a parse failure or
     * OutOfMemoryError.
     */
    public static String loadLabel(String file) {
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        String appName;
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = file;
            appInfo.publicSourceDir = file;
            try {
                appName = appInfo.loadLabel(pm).toString();
            } catch (OutOfMemoryError e) {
                return null;
            }
        } else {
            return null;
        }
        return appName;
    }

    /**
     * Returns the archive's package name, or null if it cannot be parsed.
     */
    public static String getApkPackageName(String file) {
        // Same parse-then-set-paths sequence as loadIcon, though only packageName is read here.
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        String packageName;
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = file;
            appInfo.publicSourceDir = file;
            try {
                packageName = appInfo.packageName.toString();
            } catch (OutOfMemoryError e) {
                return null;
            }
        } else {
            return null;
        }
        return packageName;
    }

    public static String getApkVersionName(String file) {
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = file;
            appInfo.publicSourceDir = file;
            try {
                String str;
                // A parsed archive with no versionName reports "0", so null from this method
                // always means a parse failure.
                if(packageInfo.versionName == null){
                    str = "0";
                }else {
                    str = packageInfo.versionName;
                }
                return str;
            } catch (OutOfMemoryError e) {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Returns silently when context is null or the path is null or empty.
     */
    public static void installApk(Context context, String file) {
        if (context == null || StringUtils.isEmpty(file)) {
            return;
        }
        boolean isAgent = UserStore.hasAgentFile();
        // The FileProvider authority depends on UserStore.hasAgentFile(). It must match a provider
        // declared for this app, or getUriForFile throws.
        String provider = isAgent ? UserStore.getProvider() : "com.banquan.bq8.fileProvider";
        File apkFile = new File(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, provider, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }


    /**
     * Unlike the other readers, this one uses the caller's context. It returns true once the
     * archive parses and its package name can be read.
     */
    public static boolean isValidApk(Context context, String file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = file;
            appInfo.publicSourceDir = file;
            try {
                String packageName = appInfo.packageName.toString();
                return true;
            } catch (OutOfMemoryError e) {
                return false;
            }
        } else return false;
    }
}
