/*
 * Stores string values by key in a JSON object file, which the static block seeds with "{}" when
 * it is empty. LoginClient saves the login id here, and IconSyncTask reads it back as a cookie
 * value.
 */
package app.ixnofen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.manager.farmer.application.MyApplication;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Same JSON-file pattern as AccountSession, kept in files/ixnofen/data.txt for values such as the
 * login id.
 */
public class DataStore {

    static {
        try {
            File file = dataFile();
            String content =FileUtils.readFileText(file.getAbsolutePath());
            if (content.isEmpty()) initDataFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder and an empty file on every call when they are missing, so readData finds
     * the file in place.
     */
    public static File dataFile() {
        File file = new File(MyApplication.getAppContext().getFilesDir()+"/ixnofen/data.txt");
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

    public static JSONObject readData() {
        return JSON.parseObject(FileUtils.readFileText(dataFile().getAbsolutePath()));
    }

    public static void initDataFile() throws IOException {
        FileUtils.writeFile(dataFile().getAbsolutePath(),new JSONObject().toJSONString());
    }

    /**
     * Reads the whole object, sets one key (overwriting any earlier value) and rewrites the file;
     * a failed write is only printed.
     */
    public  static void saveData(String key,String value){
        JSONObject jsonObject = readData();
        jsonObject.put(key,value);
        try {
            FileUtils.writeFile(dataFile().getAbsolutePath(),jsonObject.toJSONString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads the file on each call; a key that was never saved gives null.
     */
    public static String getData(String key) {
        return readData().getString(key);
    }
}
