/*
 * Stand-in: part of the replacement server (see ReplacementServer). Account jobs: sign-up and its
 * licence text, mailed 6-digit codes (password reset, email bind and change), password change,
 * VIP prices and purchase, card-key activation, the service QQ and self-buy link, the stats of the
 * popup reports, buying a paid app (2013, this server's choice) and the bought list.
 * Prices, QQ and the self-buy link are the settings MonthPrice, SeasonPrice, YearPrice, QQ and
 * BuyCardUrl; a request with an AgentToken takes them from that agent's row in the table
 * "agentConfigs" (key AgentToken) where it has them.
 */
package replacement.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {

    static final SecureRandom RANDOM = new SecureRandom();

    static void register(ReplacementServer server) {
        Store store = server.store;

        server.on(2093, (req, reply) -> {
            reply.put("license", store.get("license", "欢迎注册。注册即表示你同意：\n1. 账号仅限本人使用，不得转让；\n"
                    + "2. 不得上传违法或侵权的内容；\n3. 会员与余额一经购买不予退还。"));
            reply.put("result", true);
        });

        server.on(2002, (req, reply) -> {
            String account = req.json.optString("Account").trim();
            String email = req.json.optString("Email").trim();
            String password = req.json.optString("Password");
            if (account.isEmpty() || password.isEmpty() || !email.contains("@")) throw new ReplacementServer.Refused("注册信息不完整");
            if (store.findOne("users", "Account", account) != null) throw new ReplacementServer.Refused("该账号已被注册");
            if (store.findOne("users", "Email", email) != null) throw new ReplacementServer.Refused("该邮箱已被使用");
            String invCode = req.json.optString("INVCode").trim();
            // the sharers ranking counts the accounts InvitedBy each code
            if (!invCode.isEmpty() && store.findOne("users", "INVCode", invCode) == null) {
                throw new ReplacementServer.Refused("邀请码不存在");
            }
            JSONObject user = new JSONObject();
            user.put("Account", account).put("Pass", password).put("Token", UUID.randomUUID().toString())
                    .put("Email", email).put("NickName", account).put("Money", "0").put("VIP", "")
                    .put("Point", 0).put("isAdmin", 0).put("isPaid", 0).put("isUploader", false)
                    .put("isAgent", false).put("isActiveAgent", false).put("INVCode", newInvCode(store))
                    .put("SignDay", "").put("InvitedBy", invCode).put("AgentToken", req.json.optString("AgentToken"));
            store.insert("users", user);
            reply.put("result", true).put("msg", "注册成功");
        });

        // mailed codes: table "codes" {Purpose, Account, Email, Code}, one per purpose and account
        server.on(2080, (req, reply) -> {
            String email = req.json.optString("Email").trim();
            JSONObject user = store.findOne("users", "Email", email);
            if (email.isEmpty() || user == null) throw new ReplacementServer.Refused("该邮箱未绑定任何账号");
            sendCode(server, "reset", user.getString("Account"), email);
            reply.put("result", true).put("msg", "验证码已发送");
        });
        server.on(2081, (req, reply) -> {
            String email = req.json.optString("Email").trim();
            JSONObject user = store.findOne("users", "Email", email);
            if (user == null) throw new ReplacementServer.Refused("该邮箱未绑定任何账号");
            takeCode(store, "reset", user.getString("Account"), email, req.json.optString("Code"));
            user.put("Pass", req.json.optString("newPass"));
            reply.put("result", true).put("msg", "密码重置成功");
        });

        server.on(2079, (req, reply) -> {
            JSONObject user = req.user();
            if (!user.optString("Pass").equals(req.json.optString("oldPass"))) throw new ReplacementServer.Refused("原密码错误");
            String newPass = req.json.optString("newPass");
            if (newPass.isEmpty()) throw new ReplacementServer.Refused("新密码不能为空");
            // the old session ends: the app logs in again
            user.put("Pass", newPass).put("Token", UUID.randomUUID().toString());
            reply.put("result", true).put("msg", "密码修改成功，请重新登录");
        });

        server.on(2077, (req, reply) -> {
            JSONObject user = req.user();
            String email = req.json.optString("Email").trim();
            if (!user.optString("Email").isEmpty()) throw new ReplacementServer.Refused("你已绑定邮箱");
            checkFreeEmail(store, email);
            sendCode(server, "bind", user.getString("Account"), email);
            reply.put("result", true).put("msg", "验证码已发送");
        });
        server.on(2078, (req, reply) -> {
            JSONObject user = req.user();
            String email = req.json.optString("Email").trim();
            takeCode(store, "bind", user.getString("Account"), email, req.json.optString("Code"));
            checkFreeEmail(store, email);
            user.put("Email", email);
            reply.put("result", true).put("msg", "绑定成功");
        });

        server.on(2082, (req, reply) -> {
            JSONObject user = req.user();
            String email = user.optString("Email");
            if (email.isEmpty()) throw new ReplacementServer.Refused("你还没有绑定邮箱");
            sendCode(server, "rebind", user.getString("Account"), email);
            reply.put("result", true).put("msg", "验证码已发送到原邮箱");
        });
        server.on(2083, (req, reply) -> {
            JSONObject user = req.user();
            String newEmail = req.json.optString("newEmail").trim();
            takeCode(store, "rebind", user.getString("Account"), user.optString("Email"), req.json.optString("Code"));
            checkFreeEmail(store, newEmail);
            user.put("Email", newEmail);
            reply.put("result", true).put("msg", "邮箱修改成功");
        });

        // VIP plans: price Type, buy Type, price setting, default price, days
        Object[][] plans = {
            {2021, 2023, "MonthPrice", "10", 30},
            {20211, 20233, "SeasonPrice", "25", 90},
            {2022, 2024, "YearPrice", "88", 365},
        };
        for (Object[] plan : plans) {
            final String key = (String) plan[2];
            final String fallback = (String) plan[3];
            final int days = (Integer) plan[4];
            server.on((Integer) plan[0], (req, reply) -> {
                reply.put("value", setting(req, key, fallback));
                reply.put("result", true);
            });
            server.on((Integer) plan[1], (req, reply) -> {
                JSONObject user = req.user();
                pay(user, Double.parseDouble(setting(req, key, fallback)));
                user.put("VIP", addDays(user.optString("VIP"), days));
                user.put("isPaid", 1);
                reply.put("result", true).put("msg", "购买成功，会员到期时间：" + user.getString("VIP"));
            });
        }

        server.on(2007, (req, reply) -> {
            JSONObject user = req.user();
            JSONObject card = store.findOne("cards", "Card", req.json.optString("Card").trim());
            if (card == null) throw new ReplacementServer.Refused("卡密不存在");
            if (card.optInt("isUsed") == 1) throw new ReplacementServer.Refused("该卡密已被使用");
            String msg;
            switch (card.optInt("Type")) {
                case 1:
                    double money = Double.parseDouble(user.optString("Money", "0")) + card.optDouble("Money", 0);
                    user.put("Money", money(money));
                    msg = "充值成功，当前余额：" + user.getString("Money") + "元";
                    break;
                case 4:
                    user.put("isAgent", true).put("isActiveAgent", true);
                    msg = "代理激活成功";
                    break;
                case 7:
                    // an event card: one card of each batch per account
                    String batch = card.optString("ActivityNum");
                    for (JSONObject used : store.find("cards", "UsedBy", user.getString("Account"))) {
                        if (used.optInt("Type") == 7 && batch.equals(used.optString("ActivityNum"))) {
                            throw new ReplacementServer.Refused("每个账号每批活动卡只能使用一次");
                        }
                    }
                    msg = vip(user, card.optInt("Days"));
                    break;
                default:
                    Integer days = CARD_DAYS.get(card.optInt("Type"));
                    if (days == null) throw new ReplacementServer.Refused("卡密类型错误");
                    msg = vip(user, days);
            }
            card.put("isUsed", 1).put("UsedBy", user.getString("Account")).put("UpdateTime", now());
            reply.put("result", true).put("msg", msg);
        });

        server.on(2015, (req, reply) -> {
            String qq = setting(req, "QQ", "");
            if (qq.isEmpty()) throw new ReplacementServer.Refused("暂无客服QQ");
            reply.put("QQ", qq).put("result", true);
        });
        server.on(2044, (req, reply) -> {
            String url = setting(req, "BuyCardUrl", "");
            if (url.isEmpty()) throw new ReplacementServer.Refused("暂无购卡链接");
            reply.put("value", url).put("result", true);
        });

        // the popup reports of the user's published apps (report Token = the user's Token), per
        // day, newest first: OpenSum counts every click report, the others one AddType each
        server.on(2086, (req, reply) -> {
            JSONObject user = req.user();
            String[] names = {"joinQQSum", "joinGroupSum", "openUrlSum", "Ad1Sum", "Ad2Sum"};
            TreeMap<String, JSONObject> days = new TreeMap<String, JSONObject>();
            for (JSONObject report : store.find("reports", "Token", user.getString("Token"))) {
                if (report.optInt("Type") != 6666666) continue;
                String day = report.optString("CreateDay");
                JSONObject row = days.get(day);
                if (row == null) {
                    row = new JSONObject().put("CreateDay", day).put("OpenSum", 0);
                    for (String name : names) row.put(name, 0);
                    days.put(day, row);
                }
                row.put("OpenSum", row.getInt("OpenSum") + 1);
                int addType = report.optInt("AddType");
                if (addType >= 1 && addType <= 5) row.put(names[addType - 1], row.getInt(names[addType - 1]) + 1);
            }
            reply.put("array", new JSONArray(new ArrayList<JSONObject>(days.descendingMap().values())));
            reply.put("result", true);
        });

        // buy a paid app from the balance: a row in "bought"
        server.on(2013, (req, reply) -> {
            JSONObject user = req.user();
            JSONObject app = store.findOne("apps", "ID", req.json.optString("ID"));
            if (app == null) throw new ReplacementServer.Refused("资源不存在");
            double price = Double.parseDouble(app.optString("Money", "0"));
            if (price <= 0 || bought(store, user, app)) throw new ReplacementServer.Refused("无需购买");
            pay(user, price);
            store.insert("bought", new JSONObject().put("Account", user.getString("Account"))
                    .put("AppID", app.optString("ID")).put("CreateTime", now()));
            reply.put("result", true).put("msg", "购买成功，当前余额：" + user.getString("Money") + "元");
        });

        // bought apps: table "bought" {Account, AppID}, newest first, pages of 10
        server.on(2014, (req, reply) -> {
            JSONObject user = req.user();
            List<JSONObject> apps = new ArrayList<JSONObject>();
            for (JSONObject bought : store.find("bought", "Account", user.getString("Account"))) {
                JSONObject app = store.findOne("apps", "ID", bought.opt("AppID"));
                if (app != null) apps.add(0, app);
            }
            reply.put("Array", new JSONArray(Store.page(apps, req.json.optInt("cuSize"), BrowseApi.PAGE)).toString());
            reply.put("result", true);
        });
    }

    static final Map<Integer, Integer> CARD_DAYS = new HashMap<Integer, Integer>();
    static {
        CARD_DAYS.put(2, 30);
        CARD_DAYS.put(3, 365);
        CARD_DAYS.put(5, 90);
        CARD_DAYS.put(6, 7);
    }

    static String vip(JSONObject user, int days) throws Exception {
        user.put("VIP", addDays(user.optString("VIP"), days));
        return "激活成功，会员到期时间：" + user.getString("VIP");
    }

    /** The agent's value of a setting when the request names an agent that has it, else the server's. */
    static String setting(ReplacementServer.Request req, String key, String fallback) {
        String agentToken = req.json.optString("AgentToken");
        if (!agentToken.isEmpty()) {
            JSONObject config = req.server.store.findOne("agentConfigs", "AgentToken", agentToken);
            if (config != null && !config.optString(key).isEmpty()) return config.optString(key);
        }
        return req.server.store.get(key, fallback);
    }

    static void checkFreeEmail(Store store, String email) throws ReplacementServer.Refused {
        if (!email.contains("@")) throw new ReplacementServer.Refused("请输入正确的邮箱地址");
        if (store.findOne("users", "Email", email) != null) throw new ReplacementServer.Refused("该邮箱已被使用");
    }

    static void sendCode(ReplacementServer server, String purpose, String account, String email) throws Exception {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        server.store.table("codes").removeIf(row -> purpose.equals(row.optString("Purpose")) && account.equals(row.optString("Account")));
        server.store.insert("codes", new JSONObject().put("Purpose", purpose).put("Account", account)
                .put("Email", email).put("Code", code));
        server.mail(email, "你的验证码是 " + code + "，请勿告诉他人。");
    }

    /** Uses up the code mailed for this purpose, account and address; refuses a wrong one. */
    static void takeCode(Store store, String purpose, String account, String email, String code) throws ReplacementServer.Refused {
        for (JSONObject row : store.find("codes", "Account", account)) {
            if (purpose.equals(row.optString("Purpose")) && email.equals(row.optString("Email"))
                    && code.equals(row.optString("Code"))) {
                store.table("codes").remove(row);
                return;
            }
        }
        throw new ReplacementServer.Refused("验证码错误");
    }

    static String newInvCode(Store store) {
        String code;
        do {
            code = Integer.toString(100000 + RANDOM.nextInt(900000));
        } while (store.findOne("users", "INVCode", code) != null);
        return code;
    }

    /** Takes the price from the account's balance; refuses a short balance. */
    static void pay(JSONObject user, double price) throws Exception {
        double money = Double.parseDouble(user.optString("Money", "0"));
        if (money < price) throw new ReplacementServer.Refused("余额不足");
        user.put("Money", money(money - price));
    }

    /** Whether the account has bought the app. */
    static boolean bought(Store store, JSONObject user, JSONObject app) {
        return store.find("bought", "AppID", app.optString("ID")).stream()
                .anyMatch(row -> row.optString("Account").equals(user.optString("Account")));
    }

    static String money(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The VIP date days later, counted from the current end date or today, whichever is later. */
    static String addDays(String vip, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        try {
            Date end = format.parse(vip);
            if (end.after(today)) calendar.setTime(end);
        } catch (ParseException e) {
            // no VIP yet
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
