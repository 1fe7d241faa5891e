/*
 * Stand-in: part of the replacement server (see ReplacementServer). The agent's own settings
 * (app settings and prices, non-VIP settings, popup settings) are kept per agent account in the
 * table agentConfigs; ads in the table ads with their images under ads/ in the data folder.
 * Texts and minimum prices are server settings (agentTip, popupNotice, popupLinks,
 * minMonthPrice, minSeasonPrice, minYearPrice).
 */
package replacement.server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;

class AgentApi {

    static final String[] APP_KEYS = {"QQGroupKey", "QQ", "BuyCardUrl", "ScrollNotice", "Notice",
            "MonthPrice", "SeasonPrice", "YearPrice", "NoticeDaySum", "ShareContent"};

    static void register(final ReplacementServer server) {
        final Store store = server.store;

        // agent menu tip
        server.on(2068, (req, reply) -> {
            reply.put("value", store.get("agentTip", "欢迎使用代理后台#在这里设置你的应用、价格、广告与弹窗"));
            reply.put("result", true);
        });

        // app settings and prices
        server.on(2066, (req, reply) -> {
            JSONObject row = config(server, agent(req));
            JSONObject app = row.has("App") ? new JSONObject(row.getString("App")) : new JSONObject()
                    .put("QQGroupKey", "").put("QQ", "").put("BuyCardUrl", "").put("ScrollNotice", "")
                    .put("Notice", "").put("MonthPrice", min(store, "minMonthPrice"))
                    .put("SeasonPrice", min(store, "minSeasonPrice")).put("YearPrice", min(store, "minYearPrice"))
                    .put("NoticeDaySum", "1");
            reply.put("value", app.toString());
            reply.put("result", true);
        });
        server.on(2067, (req, reply) -> {
            JSONObject row = config(server, agent(req));
            double month = req.json.getDouble("MonthPrice");
            double season = req.json.getDouble("SeasonPrice");
            double year = req.json.getDouble("YearPrice");
            if (month < min(store, "minMonthPrice") || season < min(store, "minSeasonPrice")
                    || year < min(store, "minYearPrice")) {
                reply.put("minMonthPrice", minText(store, "minMonthPrice"));
                reply.put("minSeasonPrice", minText(store, "minSeasonPrice"));
                reply.put("minYearPrice", minText(store, "minYearPrice"));
                reply.put("msg", "价格过低");
                return;
            }
            JSONObject app = new JSONObject();
            for (String key : APP_KEYS) {
                app.put(key, req.json.optString(key, ""));
            }
            row.put("App", app.toString());
            reply.put("result", true);
        });

        // settings for users without VIP: one JSON object
        server.on(2064, (req, reply) -> {
            JSONObject row = config(server, agent(req));
            reply.put("value", row.optString("Unvip", store.get("unvipDefault",
                    "{\"showAds\":true,\"canDownload\":false,\"freeDownloads\":\"0\"}")));
            reply.put("result", true);
        });
        server.on(2065, (req, reply) -> {
            JSONObject row = config(server, agent(req));
            row.put("Unvip", new JSONObject(req.json.getString("Data")).toString());
            reply.put("result", true);
        });

        // popup settings (key=value text), its notice and its link buttons
        server.on(2032, (req, reply) -> {
            reply.put("value", config(server, agent(req)).optString("Popup", ""));
            reply.put("result", true);
        });
        server.on(2033, (req, reply) -> {
            JSONObject row = config(server, agent(req));
            String data = req.json.optString("data", "");
            if (!data.contains("=")) throw new ReplacementServer.Refused("配置为空");
            row.put("Popup", data);
            reply.put("result", true);
        });
        server.on(2042, (req, reply) -> {
            reply.put("value", store.get("popupNotice", "颜色格式为#AARRGGBB#保存后弹窗在应用启动时显示"));
            reply.put("result", true);
        });
        server.on(2091, (req, reply) -> {
            JSONArray links = new JSONArray(store.get("popupLinks", "[]"));
            reply.put("data", links);
            reply.put("result", links.length() > 0);
        });

        // ads: 1 = banner (Title, Photo), 2 = plain (Name, Icon)
        server.on(2075, (req, reply) -> {
            JSONObject user = agent(req);
            int type = req.json.getInt("ADType");
            JSONArray array = new JSONArray();
            for (JSONObject ad : store.find("ads", "Account", user.getString("Account"))) {
                if (ad.getInt("ADType") != type) continue;
                JSONObject item = new JSONObject().put("ID", ad.get("ID")).put("Url", ad.getString("Url"));
                if (type == 2) {
                    item.put("Name", ad.getString("Title")).put("Icon", ad.getString("Photo"));
                } else {
                    item.put("Title", ad.getString("Title")).put("Photo", ad.getString("Photo"));
                }
                array.put(item);
            }
            reply.put("Array", array);
            reply.put("result", true);
        });
        server.on(2074, (req, reply) -> {
            JSONObject user = agent(req);
            int type = req.json.optInt("ADType");
            String title = req.json.optString("Title");
            String url = req.json.optString("Url");
            if (type != 1 && type != 2) throw new ReplacementServer.Refused("广告类型错误");
            if (title.isEmpty()) throw new ReplacementServer.Refused("标题不能为空");
            if (!url.startsWith("http")) throw new ReplacementServer.Refused("跳转链接不能为空,且以http开头");
            if (req.upload == null || !AdminApi.md5(req.upload).equalsIgnoreCase(req.json.optString("MD5"))) {
                throw new ReplacementServer.Refused("图片上传失败，请重试");
            }
            String name = AdminApi.md5(req.upload) + ".jpg";
            File dest = new File(server.dataDir, "ads/" + name);
            dest.getParentFile().mkdirs();
            Files.move(req.upload.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            store.insert("ads", new JSONObject().put("Account", user.getString("Account"))
                    .put("ADType", type).put("Title", title).put("Url", url)
                    .put("Photo", server.httpUrl("ads/" + name)).put("File", name)
                    .put("CreateTime", AccountApi.now()));
            reply.put("msg", "添加成功");
            reply.put("result", true);
        });
        server.on(2076, (req, reply) -> {
            JSONObject user = agent(req);
            JSONObject ad = store.findOne("ads", "ID", req.json.optString("ID"));
            if (ad == null || !ad.getString("Account").equals(user.getString("Account"))) {
                throw new ReplacementServer.Refused("广告不存在");
            }
            store.remove("ads", "ID", ad.get("ID"));
            new File(server.dataDir, "ads/" + ad.getString("File")).delete();
            reply.put("result", true);
        });
    }

    /** The account of the request, which must be an active agent. */
    static JSONObject agent(ReplacementServer.Request req) throws Exception {
        JSONObject user = req.user();
        if (!user.optBoolean("isActiveAgent")) throw new ReplacementServer.Refused("请先激活代理");
        return user;
    }

    /** The agent's settings row, created on first use. */
    static JSONObject config(ReplacementServer server, JSONObject user) throws Exception {
        JSONObject row = server.store.findOne("agentConfigs", "Account", user.getString("Account"));
        if (row == null) {
            row = server.store.insert("agentConfigs", new JSONObject().put("Account", user.getString("Account")));
        }
        return row;
    }

    /** A minimum price (server setting), 5 / 12 / 40 until one is set. */
    static String minText(Store store, String name) {
        return store.get(name, name.equals("minMonthPrice") ? "5" : name.equals("minSeasonPrice") ? "12" : "40");
    }

    static double min(Store store, String name) {
        return Double.parseDouble(minText(store, name));
    }
}
