/*
 * Static helpers that read and write single values in private SharedPreferences files named by the
 * caller. Missing keys read as 0, "" or false. Writes go through apply(), so the in-memory value
 * changes at once while the disk write is queued.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain SharedPreferences by file name and key, for the popups' own state ("conf").
 */
public class ConfigStore {

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String name, String key) {
        return prefs(context, name).getInt(key, 0);
    }

    public static void putInt(Context context, String name, String key, int value) {
        // apply() returns without waiting for the disk write and reports no failure, unlike
        // commit().
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String name, String key) {
        return prefs(context, name).getString(key, "");
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String name, String key) {
        return prefs(context, name).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }
}
