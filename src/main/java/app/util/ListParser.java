package app.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns a list of names into the text the server takes (a JSON array) and back.
 */
public class ListParser {

    public static String listToString(ArrayList<String> list) {
        return new JSONArray(list).toString();
    }

    /** An empty or unreadable text gives an empty list. */
    public static List<String> parse(String text) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
