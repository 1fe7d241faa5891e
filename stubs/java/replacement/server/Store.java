/*
 * Stand-in: the replacement server's store (see ReplacementServer). Tables of JSON rows kept in
 * memory; every row gets a numeric ID.
 */
package replacement.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, String> values = new HashMap<String, String>();
    private int nextId = 1;

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
        row.put("ID", nextId++);
        table(table).add(row);
        return row;
    }

    public synchronized JSONObject findOne(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(key, null))) return row;
        }
        return null;
    }

    public synchronized List<JSONObject> find(String table, String key, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(key, null))) found.add(row);
        }
        return found;
    }

    public synchronized boolean remove(String table, String key, Object value) {
        return table(table).removeIf(row -> String.valueOf(value).equals(row.optString(key, null)));
    }

    /** Single settings (texts, prices, minimums) by name. */
    public synchronized String get(String name, String fallback) {
        String value = values.get(name);
        return value == null ? fallback : value;
    }

    public synchronized void set(String name, String value) {
        values.put(name, value);
    }

    /** One page of rows from offset cuSize, size rows long. */
    public static <T> List<T> page(List<T> rows, int cuSize, int size) {
        int from = Math.min(Math.max(cuSize, 0), rows.size());
        return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    public synchronized void clear() {
        tables.clear();
        values.clear();
        nextId = 1;
    }
}
