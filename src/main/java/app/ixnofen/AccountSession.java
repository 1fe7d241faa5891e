/*
 * Keeps cookies as name/value pairs in one JSON object on disk and turns them into a Cookie header
 * value. When the class first loads, its static block writes "{}" into an empty file, so later
 * reads find a JSON object rather than empty text. saveCookie reads the whole object, changes one
 * key and rewrites the file, while getCookieString joins the current pairs for each request.
 */
package app.ixnofen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.manager.farmer.application.MyApplication;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Cookie jar kept as one JSON object in files/ixnofen/cookie.txt, keyed by cookie name.
 */
public class AccountSession {
    static {
        try {
            File file = cookieFile();
            String content =FileUtils.readFileText(file.getAbsolutePath());
            if (content.isEmpty()) initCookieFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the path under the app's files directory and creates any missing folder and an empty
     * file on every call, so callers can read it at once; a failed create is only printed.
     */
    public static File cookieFile() {
        File file = new File(MyApplication.getAppContext().getFilesDir() + "/ixnofen/cookie.txt");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Joins pairs as "name=value; " and then cuts the trailing two characters: {a:1,b:2} gives
     * "a=1; b=2" in the object's key order, and no cookies gives an empty string.
     */
    public static String getCookieString() {
        StringBuilder cookieString = new StringBuilder();
        JSONObject jsonObject = readCookies();
        if (jsonObject.keySet().size() == 0) {
            return "";
        } else {
            for (String name : jsonObject.keySet()) {
                cookieString.append(name + "=" + jsonObject.getString(name) + "; ");
            }
            cookieString.delete(cookieString.length() - 2, cookieString.length());
            return cookieString.toString();
        }
    }

    public static JSONObject readCookies() {
        return JSON.parseObject(FileUtils.readFileText(cookieFile().getAbsolutePath()));
    }

    public static void initCookieFile() throws IOException {
        JSONObject jsonObject = new JSONObject();
        FileUtils.writeFile(cookieFile().getAbsolutePath(), jsonObject.toJSONString());
    }

    /**
     * A repeated key replaces its old value; if the write fails, the error is only printed and the
     * file keeps its old contents.
     */
    public static void saveCookie(String key, String value) {
        JSONObject jsonObject = readCookies();
        jsonObject.put(key, value);
        try {
            FileUtils.writeFile(cookieFile().getAbsolutePath(), jsonObject.toJSONString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
