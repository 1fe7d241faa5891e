/*
 * Stand-in: part of the replacement server (see ReplacementServer): the admin jobs. Card keys are
 * created here (2005, 2071, 2073, 2087), listed (2006) and deleted (2046); uploaded apps are unpacked
 * from index.zip into <data>/apk/<PakName>/ (icon.png, main.apk, img/) and listed in `apps` (2008),
 * reviewed (2049, 2055), edited (2050-2054); balances (2056) and VIP days (2057) are changed.
 * App rows: ID, Name, PakName, VersionName, Money, Size, MD5, Icon (URL), Url (URL of main.apk),
 * CreateTime, CreateSum, Type, Content, Photos (JSON array text of file names), isPass (boolean),
 * AutoCheck, UpdateTime, Author (account), AuthorID.
 */
package replacement.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

class AdminApi {

    static void register(final ReplacementServer server) {
        final Store store = server.store;
        server.on(2005, (req, reply) -> {
            admin(req);
            makeCards(store, req.json, 1, new BigDecimal(req.json.getString("Money")).toPlainString(), 0, reply);
        });
        server.on(2071, (req, reply) -> {
            admin(req);
            int dateType = req.json.getInt("DateType");
            // request code -> card Type and days: week 4, month 1, season 3, year 2
            int[] types = {0, 2, 3, 5, 6};
            int[] days = {0, 30, 365, 90, 7};
            if (dateType < 1 || dateType > 4) throw new ReplacementServer.Refused("卡密类型错误");
            makeCards(store, req.json, types[dateType], "0", days[dateType], reply);
        });
        server.on(2073, (req, reply) -> {
            admin(req);
            makeCards(store, req.json, 4, "0", 0, reply);
        });
        server.on(2087, (req, reply) -> {
            admin(req);
            if (req.json.getInt("Days") <= 0) throw new ReplacementServer.Refused("天数至少为1");
            makeCards(store, req.json, 7, "0", req.json.getInt("Days"), reply);
        });
        server.on(2006, (req, reply) -> {
            admin(req);
            List<JSONObject> rows = new ArrayList<JSONObject>(store.table("cards"));
            Collections.reverse(rows);
            reply.put("Array", new JSONArray(Store.page(rows, req.json.optInt("cuSize"), 50)).toString());
            reply.put("result", true);
        });
        server.on(2046, (req, reply) -> {
            admin(req);
            JSONArray ids = new JSONArray(req.json.getString("Data"));
            for (int i = 0; i < ids.length(); i++) store.remove("cards", "ID", ids.getString(i));
            reply.put("result", true);
        });
        server.on(2049, (req, reply) -> {
            admin(req);
            List<JSONObject> waiting = new ArrayList<JSONObject>();
            for (JSONObject app : store.table("apps")) {
                if (!app.optBoolean("isPass")) waiting.add(listItem(app));
            }
            reply.put("Array", new JSONArray(Store.page(waiting, req.json.optInt("cuSize"), BrowseApi.PAGE)).toString());
            reply.put("result", true);
        });
        server.on(2085, (req, reply) -> {
            reply.put("value", store.get("typeTip", "分类：1 软件，2 游戏，4 其他"));
            reply.put("result", true);
        });
        server.on(2008, (req, reply) -> {
            JSONObject user = req.user();
            boolean admin = user.optInt("isAdmin") == 1;
            if (!admin && !user.optBoolean("isUploader") && !user.optBoolean("isActiveAgent")) {
                throw new ReplacementServer.Refused("没有上传权限");
            }
            JSONObject json = req.json;
            String pak = json.getString("PakName");
            if (!pak.matches("[A-Za-z0-9_.]+")) throw new ReplacementServer.Refused("包名错误");
            JSONObject app = store.findOne("apps", "PakName", pak);
            if (app != null && !admin && !user.getString("Account").equals(app.optString("Author"))) {
                throw new ReplacementServer.Refused("该应用已存在");
            }
            File dir = new File(server.dataDir, "apk/" + pak);
            File staging = new File(server.dataDir, "apk/.upload-" + pak);
            deleteAll(staging);
            unzip(req.upload, staging);
            File apk = new File(staging, "main.apk");
            if (!apk.isFile() || !new File(staging, "icon.png").isFile()) {
                deleteAll(staging);
                throw new ReplacementServer.Refused("上传文件不完整");
            }
            if (!md5(apk).equalsIgnoreCase(json.getString("MD5"))) {
                deleteAll(staging);
                throw new ReplacementServer.Refused("文件校验失败");
            }
            JSONArray photos = new JSONArray(json.getString("Photos"));
            for (int i = 0; i < photos.length(); i++) {
                if (!new File(staging, "img/" + photos.getString(i)).isFile()) {
                    deleteAll(staging);
                    throw new ReplacementServer.Refused("截图缺失：" + photos.getString(i));
                }
            }
            deleteAll(dir);
            if (!staging.renameTo(dir)) throw new ReplacementServer.Refused("保存失败");
            if (app == null) {
                app = new JSONObject();
                app.put("CreateTime", AccountApi.now());
                app.put("CreateSum", "0");
                app.put("Author", user.getString("Account"));
                app.put("AuthorID", user.getString("ID"));
                store.insert("apps", app);
            }
            String money = json.optString("Money").trim();
            app.put("Name", json.getString("Name"));
            app.put("PakName", pak);
            app.put("VersionName", json.getString("VersionName"));
            app.put("Money", money.isEmpty() ? "0" : new BigDecimal(money).toPlainString());
            app.put("Size", json.getString("Size"));
            app.put("MD5", md5(new File(dir, "main.apk")));
            app.put("Type", json.getString("AppType"));
            app.put("Content", json.getString("Content"));
            app.put("Photos", photos.toString());
            app.put("AutoCheck", json.optBoolean("AutoCheck"));
            updateTime(app, json);
            app.put("isPass", false);
            app.put("Icon", server.httpUrl("apk/" + pak + "/icon.png"));
            app.put("Url", server.httpUrl("apk/" + pak + "/main.apk"));
            reply.put("result", true);
            reply.put("msg", "上传成功，等待审核");
        });
        server.on(2050, (req, reply) -> {
            JSONObject app = ownApp(req);
            String name = req.json.getString("Name");
            JSONArray photos = new JSONArray(app.getString("Photos"));
            JSONArray left = new JSONArray();
            for (int i = 0; i < photos.length(); i++) {
                if (!photos.getString(i).equals(name)) left.put(photos.getString(i));
            }
            if (left.length() == photos.length()) throw new ReplacementServer.Refused("图片不存在");
            new File(server.dataDir, "apk/" + app.getString("PakName") + "/img/" + name).delete();
            app.put("Photos", left.toString());
            reply.put("Photos", left.toString());
            reply.put("result", true);
        });
        server.on(2051, (req, reply) -> {
            JSONObject app = ownApp(req);
            String name = new File(req.json.getString("Name")).getName();
            File img = new File(server.dataDir, "apk/" + app.getString("PakName") + "/img/" + name);
            img.getParentFile().mkdirs();
            Files.copy(req.upload.toPath(), img.toPath(), StandardCopyOption.REPLACE_EXISTING);
            JSONArray photos = new JSONArray(app.getString("Photos"));
            boolean known = false;
            for (int i = 0; i < photos.length(); i++) known |= photos.getString(i).equals(name);
            if (!known) photos.put(name);
            app.put("Photos", photos.toString());
            reply.put("Photos", photos.toString());
            reply.put("result", true);
        });
        server.on(2052, (req, reply) -> {
            JSONObject app = ownApp(req);
            store.remove("apps", "ID", app.getString("ID"));
            deleteAll(new File(server.dataDir, "apk/" + app.getString("PakName")));
            reply.put("result", true);
        });
        server.on(2053, (req, reply) -> {
            admin(req);
            JSONObject app = store.findOne("apps", "ID", req.json.getString("ID"));
            if (app == null) throw new ReplacementServer.Refused("应用不存在");
            if (!md5(req.upload).equalsIgnoreCase(req.json.getString("MD5"))) {
                throw new ReplacementServer.Refused("文件校验失败");
            }
            File apk = new File(server.dataDir, "apk/" + app.getString("PakName") + "/main.apk");
            apk.getParentFile().mkdirs();
            Files.copy(req.upload.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
            app.put("MD5", md5(apk));
            reply.put("result", true);
            reply.put("msg", "上传成功");
        });
        server.on(2054, (req, reply) -> {
            JSONObject app = ownApp(req);
            if (!app.getString("ID").equals(req.json.optString("ID"))) throw new ReplacementServer.Refused("应用不存在");
            String type = req.json.getString("AppType");
            if (!type.equals("1") && !type.equals("2") && !type.equals("4")) throw new ReplacementServer.Refused("分类错误");
            app.put("Name", req.json.getString("Name"));
            app.put("Money", new BigDecimal(req.json.getString("Money").trim()).toPlainString());
            app.put("Content", req.json.getString("Content"));
            app.put("Type", type);
            updateTime(app, req.json);
            reply.put("result", true);
        });
        server.on(2055, (req, reply) -> {
            admin(req);
            JSONObject app = store.findOne("apps", "PakName", req.json.getString("PakName"));
            if (app == null) throw new ReplacementServer.Refused("应用不存在");
            boolean pass = req.json.getInt("isPass") == 1;
            app.put("isPass", pass);
            reply.put("isPass", pass);
            reply.put("msg", pass ? "已通过审核" : "已取消审核通过");
            reply.put("result", true);
        });
        server.on(2056, (req, reply) -> {
            admin(req);
            JSONObject target = account(store, req.json);
            String money;
            try {
                money = new BigDecimal(req.json.getString("Money").trim()).toPlainString();
            } catch (NumberFormatException e) {
                throw new ReplacementServer.Refused("金额错误");
            }
            target.put("Money", money);
            reply.put("msg", target.getString("Account") + " 的余额已改为 " + money + " 元");
            reply.put("result", true);
        });
        server.on(2057, (req, reply) -> {
            admin(req);
            JSONObject target = account(store, req.json);
            int days;
            try {
                days = Integer.parseInt(req.json.getString("Days").trim());
            } catch (NumberFormatException e) {
                throw new ReplacementServer.Refused("天数错误");
            }
            target.put("VIP", AccountApi.addDays(target.optString("VIP", ""), days));
            reply.put("msg", target.getString("Account") + " 的会员到期日为 " + target.getString("VIP"));
            reply.put("result", true);
        });
    }

    static JSONObject admin(ReplacementServer.Request req) throws ReplacementServer.Refused {
        JSONObject user = req.user();
        if (user.optInt("isAdmin") != 1) throw new ReplacementServer.Refused("没有权限");
        return user;
    }

    /** The app named by PakName, when the caller is an admin or its uploader. */
    static JSONObject ownApp(ReplacementServer.Request req) throws Exception {
        JSONObject user = req.user();
        JSONObject app = req.server.store.findOne("apps", "PakName", req.json.optString("PakName"));
        if (app == null) throw new ReplacementServer.Refused("应用不存在");
        if (user.optInt("isAdmin") != 1 && !user.getString("Account").equals(app.optString("Author"))) {
            throw new ReplacementServer.Refused("没有权限");
        }
        return app;
    }

    /** The request's UpdateTime; none when it sent none (the detail then gives CreateTime). */
    static void updateTime(JSONObject app, JSONObject json) throws Exception {
        if (json.optString("UpdateTime").isEmpty()) app.remove("UpdateTime");
        else app.put("UpdateTime", json.getString("UpdateTime"));
    }

    static JSONObject account(Store store, JSONObject json) throws Exception {
        JSONObject target = store.findOne("users", "Account", json.getString("Account").trim());
        if (target == null) throw new ReplacementServer.Refused("账户不存在");
        return target;
    }

    static void makeCards(Store store, JSONObject json, int type, String money, int days, JSONObject reply) throws Exception {
        int sum = json.getInt("Sum");
        if (sum < 1 || sum > 500) throw new ReplacementServer.Refused("卡密数量应为1到500");
        String time = AccountApi.now();
        for (int i = 0; i < sum; i++) {
            JSONObject card = new JSONObject();
            card.put("Card", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            card.put("Type", type);
            card.put("Money", money);
            card.put("Days", String.valueOf(days));
            card.put("ActivityNum", json.optString("ActivityNum", ""));
            card.put("isUsed", 0);
            card.put("Mark", json.getString("Mark"));
            card.put("CreateTime", time);
            card.put("UpdateTime", time);
            store.insert("cards", card);
        }
        reply.put("result", true);
        reply.put("msg", "成功生成" + sum + "张卡密");
    }

    static JSONObject listItem(JSONObject app) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : BrowseApi.LIST_FIELDS) {
            item.put(key, app.optString(key, ""));
        }
        return item;
    }

    static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static void unzip(File zip, File dir) throws Exception {
        if (zip == null) throw new ReplacementServer.Refused("没有收到文件");
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipFile in = new ZipFile(zip)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry : Collections.list(in.entries())) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) throw new ReplacementServer.Refused("压缩包错误");
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream data = in.getInputStream(entry); OutputStream file = new FileOutputStream(out)) {
                    int n;
                    while ((n = data.read(buffer)) > 0) file.write(buffer, 0, n);
                }
            }
        }
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
