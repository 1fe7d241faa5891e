/*
 * Stand-in: part of the replacement server (see ReplacementServer). Log in (2001, a Type of this
 * server's choosing: the app's own is not in the tree), member data (2004), daily sign-in (2059),
 * points to VIP (2070 rate, 2069 exchange), the group key (2027) and the invite text (2045).
 */
package replacement.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class SessionApi {

    static final String[] HOME_TITLES = {"最新", "热门", "推荐", "精选", "其他"};

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static void register(ReplacementServer server) {
        server.on(2001, (req, reply) -> {
            String account = req.json.optString("Account");
            String pass = req.json.optString("Pass");
            if (account.isEmpty() || pass.isEmpty()) throw new ReplacementServer.Refused("账号和密码不能为空");
            JSONObject user = server.store.findOne("users", "Account", account);
            if (user == null || !pass.equals(user.optString("Pass"))) {
                throw new ReplacementServer.Refused("账号或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            user.put("Token", token);
            reply.put("result", true);
            reply.put("msg", "登录成功");
            reply.put("Token", token);
            reply.put("Notice", server.store.get("Notice", "欢迎使用"));
            reply.put("AppNotice", server.store.get("AppNotice", ""));
            JSONArray titles = new JSONArray();
            for (int i = 0; i < HOME_TITLES.length; i++) {
                titles.put(server.store.get("HomeTitle" + i, HOME_TITLES[i]));
            }
            reply.put("HomeTitles", titles);
            // banners are the image ads (ADType 1: ID, Title, Photo, Url)
            JSONArray banners = new JSONArray();
            for (JSONObject ad : server.store.find("ads", "ADType", 1)) {
                banners.put(new JSONObject().put("ID", ad.optString("ID")).put("Title", ad.optString("Title"))
                        .put("Photo", ad.optString("Photo")).put("Url", ad.optString("Url")));
            }
            reply.put("Banners", banners.toString());
            reply.put("isViDownloadSum", Boolean.parseBoolean(server.store.get("ViDownloadSum", "true")));
        });
        server.on(2004, (req, reply) -> {
            JSONObject user = req.user();
            reply.put("result", true);
            reply.put("Money", user.optString("Money", "0"));
            reply.put("Email", user.optString("Email", ""));
            reply.put("NickName", user.optString("NickName", ""));
            reply.put("isAdmin", user.optInt("isAdmin", 0));
            reply.put("isPaid", user.optInt("isPaid", 0));
            reply.put("isUploader", user.optBoolean("isUploader", false));
            // never VIP: today, which Mine shows as 非VIP (0 days)
            reply.put("VIP", user.optString("VIP", "").isEmpty() ? today() : user.getString("VIP"));
            reply.put("INVCode", user.optString("INVCode", ""));
            reply.put("isAgent", user.optBoolean("isAgent", false));
            reply.put("Point", user.optInt("Point", 0));
            reply.put("isActiveAgent", user.optBoolean("isActiveAgent", false));
            reply.put("SignDay", user.optString("SignDay", ""));
        });
        server.on(2059, (req, reply) -> {
            JSONObject user = req.user();
            if (today().equals(user.optString("SignDay"))) throw new ReplacementServer.Refused("今天已经签到过了");
            int points = Integer.parseInt(server.store.get("SignPoint", "10"));
            user.put("SignDay", today());
            user.put("Point", user.optInt("Point", 0) + points);
            reply.put("result", true);
            reply.put("msg", "签到成功，获得" + points + "积分");
        });
        server.on(2070, (req, reply) -> {
            req.user();
            reply.put("result", true);
            reply.put("value", server.store.get("PointRate", "100"));
        });
        server.on(2069, (req, reply) -> {
            JSONObject user = req.user();
            int day = req.json.optInt("Day", 0);
            if (day < 1) throw new ReplacementServer.Refused("最少只能兑换1天VIP");
            int cost = day * Integer.parseInt(server.store.get("PointRate", "100"));
            if (user.optInt("Point", 0) < cost) throw new ReplacementServer.Refused("积分不足，需要" + cost + "积分");
            user.put("Point", user.optInt("Point", 0) - cost);
            user.put("VIP", AccountApi.addDays(user.optString("VIP", ""), day));
            reply.put("result", true);
            reply.put("msg", "兑换成功，VIP到期时间：" + user.getString("VIP"));
        });
        server.on(2027, (req, reply) -> {
            req.user();
            reply.put("result", true);
            reply.put("value", server.store.get("GroupKey", "replacement-group-key"));
        });
        server.on(2045, (req, reply) -> {
            req.user();
            reply.put("result", true);
            reply.put("value", server.store.get("ShareText", "快来一起使用吧！#注册时填写我的邀请码：%code%"));
        });
    }
}
