/*
 * Stand-in: part of the replacement server (see ReplacementServer). Home's lists, app detail,
 * search and the sharers ranking, over the shared `apps` and `users` tables.
 * Lists show reviewed apps (isPass true), newest first: 2010 all of them, 2034/2035/2036 one
 * category each (Type "1", "2", "4", the categories uploadapp offers), 2037 the most downloaded
 * (CreateSum). Pages of 10 from cuSize.
 */
package replacement.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BrowseApi {

    static final int PAGE = 10;

    /** The fields every list row carries (the app reads each with getString). */
    static final String[] LIST_FIELDS = {"ID", "Name", "PakName", "VersionName", "Money", "Size", "MD5", "Icon",
            "CreateTime", "CreateSum"};

    static void register(ReplacementServer server) {
        server.on(2010, (req, reply) -> list(server, req, reply, null, false));
        server.on(2034, (req, reply) -> list(server, req, reply, "1", false));
        server.on(2035, (req, reply) -> list(server, req, reply, "2", false));
        server.on(2036, (req, reply) -> list(server, req, reply, "4", false));
        server.on(2037, (req, reply) -> list(server, req, reply, null, true));
        server.on(2031, (req, reply) -> {
            String key = req.json.optString("KeyWord").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject app : reviewed(server)) {
                if (app.optString("Name").toLowerCase().contains(key)) found.add(app);
            }
            page(req, reply, found);
        });
        server.on(2011, (req, reply) -> {
            JSONObject user = req.user();
            JSONObject app = server.store.findOne("apps", "ID", req.json.optString("ID"));
            if (app == null) throw new ReplacementServer.Refused("资源不存在");
            for (Iterator<String> keys = app.keys(); keys.hasNext(); ) {
                String key = keys.next();
                reply.put(key, app.get(key));
            }
            for (String key : LIST_FIELDS) reply.put(key, app.optString(key, "0"));
            reply.put("Type", app.optString("Type", ""));
            reply.put("Content", app.optString("Content", app.optString("Intro", "")));
            reply.put("Photos", app.optString("Photos", "[]"));
            reply.put("isOpen", app.optString("isOpen", "0"));
            reply.put("UpdateTime", app.optString("UpdateTime", app.optString("CreateTime")));
            reply.put("isPass", app.optBoolean("isPass"));
            reply.put("isOpening", app.optBoolean("isOpening"));
            boolean free = Double.parseDouble(app.optString("Money", "0")) <= 0;
            boolean bought = free || AccountApi.bought(server.store, user, app);
            reply.put("isBought", bought);
            // the APK's address only for a free or bought app
            reply.put("Url", bought ? app.optString("Url", "") : "");
            reply.put("result", true);
        });
        server.on(2072, (req, reply) -> {
            req.user();
            List<JSONObject> ranking = new ArrayList<JSONObject>();
            for (JSONObject user : server.store.table("users")) {
                String code = user.optString("INVCode");
                int invited = code.isEmpty() ? 0 : server.store.find("users", "InvitedBy", code).size();
                if (invited == 0) continue;
                JSONObject row = new JSONObject();
                row.put("ID", user.optString("ID"));
                row.put("UserName", user.optString("NickName").isEmpty() ? user.optString("Account") : user.optString("NickName"));
                row.put("Points", invited);
                ranking.add(row);
            }
            ranking.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("Points")).reversed());
            reply.put("Array", new JSONArray(Store.page(ranking, 0, 50)).toString());
            reply.put("result", true);
        });
    }

    /** Reviewed apps, newest first. */
    static List<JSONObject> reviewed(ReplacementServer server) {
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (JSONObject app : server.store.table("apps")) {
            if (app.optBoolean("isPass")) apps.add(app);
        }
        Collections.sort(apps, Comparator.comparing((JSONObject app) -> app.optString("CreateTime")).reversed());
        return apps;
    }

    static void list(ReplacementServer server, ReplacementServer.Request req, JSONObject reply, String type,
            boolean byDownloads) throws Exception {
        req.user();
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (JSONObject app : reviewed(server)) {
            if (type == null || type.equals(app.optString("Type"))) apps.add(app);
        }
        if (byDownloads) apps.sort(Comparator.comparingInt((JSONObject app) -> app.optInt("CreateSum")).reversed());
        page(req, reply, apps);
    }

    static void page(ReplacementServer.Request req, JSONObject reply, List<JSONObject> apps) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject app : Store.page(apps, req.json.optInt("cuSize"), PAGE)) {
            JSONObject row = new JSONObject();
            for (String key : LIST_FIELDS) row.put(key, app.optString(key, "0"));
            array.put(row);
        }
        reply.put("Array", array.toString());
        reply.put("result", true);
    }
}
