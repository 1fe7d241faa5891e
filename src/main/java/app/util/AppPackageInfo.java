/*
 * Reports facts about the running app's own package: its version name, its APK path and a hash of
 * its signature.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPackageInfo {
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays "" when the package lookup fails; if the package has no versionName, null is
        // returned instead.
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getResourcePath(Context context) {
        return context.getPackageResourcePath();
    }

    /**
     * Returns the hashCode of the first signature, or 0 when any step throws, including a package
     * with no signatures.
     */
    public static int getSignatureHash(Context context) {
        int ret = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            int hashCode = pi.signatures[0].hashCode();
            ret = hashCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
