/*
 * Stand-in for the cloud file host that app.ixnofen.* and app.dialog.UploadDialog call
 * (https://up.woozooo.com, https://pc.woozooo.com, https://imgup.woozooo.com), which can't be had
 * here. It answers login, APK upload, intro, icon policy, icon upload and icon set from what it
 * receives: one account given at start, uploaded files and icons kept in memory, a signed upload
 * policy checked on the icon upload.
 *
 * The app's URLs stay; the JVM's HTTPS proxy setting points them here:
 *   -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>
 * The host answers the proxy's CONNECT itself and speaks TLS with the self-signed certificate of
 * filehost.p12 (names up/pc/imgup.woozooo.com, password "filehost"), which only tests trust.
 * Run alone: java replacement.filehost.FileHost <port> <account> <password>
 */
package replacement.filehost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class FileHost {
    public static final String KEYSTORE = "stubs/java/replacement/filehost/filehost.p12";
    public static final String KEYSTORE_PASSWORD = "filehost";
    static final String ACCESS_ID = "filehost-oss";

    final String account;
    final String password;
    final String userId;
    final byte[] secret = new byte[20];
    final SecureRandom random = new SecureRandom();
    final SSLContext tls;
    final ServerSocket server;
    /** session cookie value -> account */
    final Map<String, String> sessions = new HashMap<>();
    /** file id -> file row (id, f_id, name, size, time, desc, icon, owner) */
    public final Map<String, JSONObject> files = new LinkedHashMap<>();
    /**
     * Uploads live only in memory for the life of this process, while the real host keeps stored
     * files.
     */
    public final Map<String, byte[]> fileData = new HashMap<>();
    /** uploaded icon key -> PNG bytes */
    public final Map<String, byte[]> icons = new HashMap<>();
    /** icon name handed out by task 41 -> file id */
    final Map<String, String> iconNames = new HashMap<>();

    public FileHost(int port, String account, String password) throws Exception {
        this.account = account;
        this.password = password;
        this.userId = String.valueOf(100000 + random.nextInt(900000));
        random.nextBytes(secret);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // Listens on the loopback address only, so only this machine can reach it, unlike the
        // public hosts it answers for.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "filehost");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        FileHost host = new FileHost(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("file host on 127.0.0.1:" + host.port() + " (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + host.port() + ")");
        Thread.currentThread().join();
    }

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "filehost-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket raw) {
        try (Socket s = raw) {
            // the proxy handshake: "CONNECT up.woozooo.com:443 HTTP/1.1"
            String[] connect = readHead(s.getInputStream()).split(" ");
            // Expects every connection to open with a proxy CONNECT line, while the real hosts
            // take TLS directly.
            String host = connect[1].split(":")[0];
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
            ssl.setUseClientMode(false);
            InputStream in = ssl.getInputStream();
            String[] head = readHead(in).split("\r\n");
            String path = head[0].split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < head.length; i++) {
                int c = head[i].indexOf(':');
                if (c > 0) headers.put(head[i].substring(0, c).trim().toLowerCase(), head[i].substring(c + 1).trim());
            }
            String length = headers.get("content-length");
            byte[] body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
            Reply reply = new Reply();
            synchronized (this) {
                handle(host, path, headers, body, reply);
            }
            byte[] out = reply.body.toJSONString().getBytes(StandardCharsets.UTF_8);
            // like the real host, a client that offers gzip gets the body compressed
            boolean gzip = headers.getOrDefault("accept-encoding", "").contains("gzip");
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                    z.write(out);
                }
                out = zipped.toByteArray();
            }
            OutputStream os = ssl.getOutputStream();
            os.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Refused") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n" + reply.cookies
                    + (gzip ? "Content-Encoding: gzip\r\n" : "")
                    + "Content-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
            ssl.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class Reply {
        int status = 200;
        String cookies = "";
        JSONObject body = new JSONObject();

        Reply zt(int zt, String info) {
            body.put("zt", zt);
            body.put("info", info);
            return this;
        }
    }

    void handle(String host, String path, Map<String, String> headers, byte[] body, Reply reply) throws Exception {
        String page = host + path.split("\\?")[0];
        Map<String, String> cookies = parsePairs(headers.getOrDefault("cookie", ""), ";");
        String user = sessions.get(cookies.get("phpdisk_info"));
        if (page.equals("up.woozooo.com/mlogin.php")) {
            Map<String, String> form = parsePairs(new String(body, StandardCharsets.UTF_8), "&");
            if (!"3".equals(form.get("task")) || !account.equals(form.get("uid")) || !password.equals(form.get("pwd"))) {
                reply.zt(0, "账号或密码错误");
                return;
            }
            // a base64 session value, '=' padded as many hosts' cookies are
            byte[] t = new byte[16];
            random.nextBytes(t);
            String token = Base64.getEncoder().encodeToString(t);
            sessions.put(token, account);
            reply.cookies = "Set-Cookie: phpdisk_info=" + token + "; path=/\r\n";
            reply.zt(1, "登录成功").body.put("id", userId);
        } else if (page.equals("imgup.woozooo.com/")) {
            uploadIcon(multipart(headers, body), reply);
        } else if (user == null) {
            reply.zt(9, "请先登录");
        } else if (page.equals("up.woozooo.com/fileup.php")) {
            uploadFile(multipart(headers, body), reply);
        } else if (page.equals("pc.woozooo.com/upimg/php/get.php")) {
            iconPolicy(cookies, reply);
        } else if (page.endsWith(".woozooo.com/doupload.php")) {
            Map<String, String> form = parsePairs(new String(body, StandardCharsets.UTF_8), "&");
            String task = form.getOrDefault("task", "");
            if (task.equals("11")) {
                JSONObject file = files.get(form.get("file_id"));
                if (file == null) {
                    reply.zt(0, "文件不存在");
                    return;
                }
                file.put("desc", form.getOrDefault("desc", ""));
                reply.zt(1, "设置成功");
            } else if (task.equals("41")) {
                if (!files.containsKey(form.get("file_id"))) {
                    reply.zt(0, "文件不存在");
                    return;
                }
                String name = "ico" + hex(6);
                iconNames.put(name, form.get("file_id"));
                reply.zt(1, "").body.put("text", name);
            } else if (task.equals("38")) {
                String img = form.getOrDefault("img", "");
                String fileId = iconNames.get(img.replaceAll("\\.png$", ""));
                if (fileId == null || !icons.containsKey(img)) {
                    reply.zt(0, "图标未上传");
                    return;
                }
                files.get(fileId).put("icon", img);
                reply.zt(1, "设置成功");
            } else {
                reply.zt(0, "未知任务");
            }
        } else {
            reply.status = 404;
            reply.zt(0, "not found: " + page);
        }
    }

    void uploadFile(Map<String, Part> parts, Reply reply) {
        Part file = parts.get("upload_file");
        Part task = parts.get("task");
        if (task == null || !"1".equals(task.text()) || file == null || file.data.length == 0) {
            reply.zt(0, "没有上传文件");
            return;
        }
        String id = String.valueOf(files.size() + 1);
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("f_id", "i" + hex(5));
        row.put("is_newd", "https://up.woozooo.com");
        row.put("name", file.filename);
        row.put("name_all", file.filename);
        row.put("icon", "apk");
        row.put("size", String.format("%.1f K", file.data.length / 1024.0));
        row.put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        row.put("downs", "0");
        row.put("onof", "1");
        files.put(id, row);
        fileData.put(id, file.data);
        JSONArray text = new JSONArray();
        text.add(row);
        reply.zt(1, "上传成功").body.put("text", text);
    }

    /** Policy for one icon key (the file_id_ico cookie + ".png"), signed with this host's secret. */
    void iconPolicy(Map<String, String> cookies, Reply reply) throws Exception {
        String icon = cookies.get("file_id_ico");
        if (icon == null || !iconNames.containsKey(icon)) {
            reply.zt(0, "没有要上传的图标");
            return;
        }
        JSONObject policy = new JSONObject();
        policy.put("key", icon + ".png");
        policy.put("expire", System.currentTimeMillis() / 1000 + 600);
        String encoded = Base64.getEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        reply.body.put("accessid", ACCESS_ID);
        reply.body.put("host", "https://imgup.woozooo.com");
        reply.body.put("policy", encoded);
        reply.body.put("signature", sign(encoded));
        reply.body.put("expire", policy.getIntValue("expire"));
        reply.body.put("callback", Base64.getEncoder().encodeToString("{\"callbackBody\":\"filename=${object}\"}".getBytes(StandardCharsets.UTF_8)));
        reply.body.put("dir", "");
    }

    void uploadIcon(Map<String, Part> parts, Reply reply) throws Exception {
        String policy = text(parts, "policy");
        String key = text(parts, "key");
        Part file = parts.get("file");
        JSONObject signed = policy.isEmpty() ? null : JSONObject.parseObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        if (!ACCESS_ID.equals(text(parts, "OSSAccessKeyId")) || !sign(policy).equals(text(parts, "signature"))
                || signed == null || !key.equals(signed.getString("key")) || signed.getLongValue("expire") < System.currentTimeMillis() / 1000) {
            reply.status = 403;
            reply.zt(0, "签名无效");
            return;
        }
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        if (file == null || file.data.length < 4 || !Arrays.equals(Arrays.copyOf(file.data, 4), png)) {
            reply.status = 400;
            reply.zt(0, "不是PNG图片");
            return;
        }
        icons.put(key, file.data);
        String status = text(parts, "success_action_status");
        reply.status = status.isEmpty() ? 204 : Integer.parseInt(status);
        reply.body.put("Status", "OK");
    }

    String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : p.text();
    }

    /** Header block up to the blank line, read byte by byte so nothing after it is consumed. */
    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
            byte[] a = out.toByteArray();
            int n = a.length;
            if (n >= 4 && a[n - 4] == '\r' && a[n - 3] == '\n' && a[n - 2] == '\r' && a[n - 1] == '\n') break;
        }
        return out.toString("UTF-8").trim();
    }

    static Map<String, String> parsePairs(String text, String separator) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(separator)) {
            int e = pair.indexOf('=');
            if (e <= 0) continue;
            String value = pair.substring(e + 1).trim();
            map.put(pair.substring(0, e).trim(), separator.equals("&") ? URLDecoder.decode(value, "UTF-8") : value);
        }
        return map;
    }

    static class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";\r\n]*)");

    /**
     * Parts between "--boundary" lines; text before the first one is skipped and LF line ends are
     * taken as well as CRLF.
     */
    static Map<String, Part> multipart(Map<String, String> headers, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.getOrDefault("content-type", ""));
        if (!boundary.find()) return parts;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            byte[] crlf = {'\r', '\n', '\r', '\n'};
            byte[] lf = {'\n', '\n'};
            int headEnd = indexOf(body, crlf, start);
            int blankLength = 4;
            int lfHeadEnd = indexOf(body, lf, start);
            if (headEnd < 0 || headEnd > end || (lfHeadEnd >= 0 && lfHeadEnd < headEnd)) {
                headEnd = lfHeadEnd;
                blankLength = 2;
            }
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher n = NAME.matcher(head);
                if (n.find()) {
                    Part p = new Part();
                    Matcher f = FILENAME.matcher(head);
                    p.filename = f.find() ? f.group(1).trim() : null;
                    p.data = Arrays.copyOfRange(body, Math.min(headEnd + blankLength, end), end);
                    parts.put(n.group(1), p);
                }
            }
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
