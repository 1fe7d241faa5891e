/*
 * Reads and writes SharedPreferences entries in private mode. Every key name is first hashed with
 * Md5Util.md5Hex, so a value can be found only by passing the same plain key again. String values
 * are stored encrypted with ConfiguredAesCipher's default key, and reading them back needs that
 * same key. Writes use commit, so they are written synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Md5Util;
import com.manager.farmer.application.MyApplication;

public class PrefsStore {
    /**
     * 存储加密的内容
     */
    public static void putEncryptedString(String prefsName, String key, String value) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, MyApplication.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Md5Util.md5Hex(key), ConfiguredAesCipher.encryptWithDefault(value));
        editor.commit();
    }

    public static int getInt(String prefsName, String key) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, MyApplication.MODE_PRIVATE);
        return sp.getInt(Md5Util.md5Hex(key), 0);
    }

    public static String getEncryptedString(String prefsName, String key) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, MyApplication.MODE_PRIVATE);
        // A missing entry defaults to the encryption of "". Decryption then returns "" rather than
        // null or an error.
        String value = sp.getString(Md5Util.md5Hex(key), ConfiguredAesCipher.encryptWithDefault(""));
        return ConfiguredAesCipher.decryptWithDefault(value);
    }

    public static void putBoolean(String prefsName, String key, boolean value) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Md5Util.md5Hex(key), value);
        editor.commit();
    }

    public static boolean getBoolean(String prefsName, String key) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns false when the key was never stored.
        return sp.getBoolean(Md5Util.md5Hex(key), false);
    }

    public static void putInt(String prefsName, String key, int value) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored unencrypted, unlike strings; getInt reads it with a default of 0.
        editor.putInt(Md5Util.md5Hex(key), value);
        editor.commit();
    }
}
