package app.core;

import android.content.Context;

import java.io.InputStream;

public class AssetReader {
    public static String readAssetText(Context context, String name) {
        String text;
        try {
            InputStream myis = openAsset(context, name);
            byte[] buffer = new byte[myis.available()];
            myis.read(buffer);

            myis.close();
            text = new String(buffer, "utf-8");
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static InputStream openAsset(Context context, String name) {
        String key = AppConfig.getKey();
        InputStream myis;
        try {
            myis = context.getAssets().open(hashedAssetName(name));
            return XorStreamCipher.xorDecrypt(myis, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hashedAssetName(String name) {
        if (name.contains("/")) {
            String str = name.subSequence(name.lastIndexOf("/") + 1, name.length()).toString();
            name = name.replace(str, Md5Util.md5Hex(str));
        } else {
            name = Md5Util.md5Hex(name);
        }
        return name;
    }
}
