/*
 * Typed accessors over PrefsStore. Every value lives in the "info" preferences file. Text values
 * go through the encrypted string methods, while the notice show count is a plain int.
 */
package app.util;

public class InfoPrefs {
    public static String prefsName = "info";

    public static void setHomeTitle(int k, String value) {
        // The index is appended to the key name, so k = 2 is stored under "Home_Title2".
        PrefsStore.putEncryptedString(prefsName, "Home_Title" + k, value);
    }

    public static void setAppNoticeShowSum(int value) {
        PrefsStore.putInt(prefsName, "AppNoticeShowSum", value);
    }

    public static void setBanners(String value) {
        PrefsStore.putEncryptedString(prefsName, "Banners", value);
    }

    public static void setAppNotice(String value) {
        PrefsStore.putEncryptedString(prefsName, "AppNotice", value);
    }

    public static String getBanners() {
        return PrefsStore.getEncryptedString(prefsName, "Banners");
    }

    public static String getHomeTitle(int k) {
        return PrefsStore.getEncryptedString(prefsName, "Home_Title" + k);
    }
    public static int getAppNoticeShowSum() {
        // Returns 0 when the count has never been stored.
        return PrefsStore.getInt(prefsName, "AppNoticeShowSum");
    }

    public static String getAppNotice() {
        return PrefsStore.getEncryptedString(prefsName, "AppNotice");
    }
}
