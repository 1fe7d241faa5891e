/*
 * Stand-in: part of the replacement server (see ReplacementServer). The popups' reports (one row in
 * table reports each, counted by Stats 2086) and their licence text (2094).
 */
package replacement.server;

import org.json.JSONObject;

class PopupApi {

    /** The licence text until the setting "PopupLicense" gives another. */
    static final String DEFAULT_LICENSE = "本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。";

    static void register(ReplacementServer server) {
        ReplacementServer.Handler report = (req, reply) -> {
            JSONObject row = new JSONObject();
            row.put("Type", req.json.getInt("Type"));
            row.put("Token", req.json.optString("Token"));
            row.put("PakName", req.json.optString("PakName"));
            row.put("AddType", req.json.optInt("AddType", 0));
            row.put("CreateDay", SessionApi.today());
            server.store.insert("reports", row);
            reply.put("result", true);
        };
        server.on(8888, report);
        server.on(7777, report);
        server.on(6666, report);
        server.on(6666666, report);
        server.on(2094, (req, reply) -> {
            reply.put("license", server.store.get("PopupLicense", DEFAULT_LICENSE));
            reply.put("result", true);
        });
    }
}
