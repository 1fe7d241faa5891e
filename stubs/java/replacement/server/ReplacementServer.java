/*
 * Stand-in: the replacement for the app's own server, which can't be had here.
 * It speaks the app's transport (one TCP connection per request on port 6666, each way one
 * writeUTF frame of hex(AES(json)); an upload's raw bytes follow its request frame) and answers
 * every request Type with real logic over its own store (Store). Mail it would send goes to its log
 * and to mail.log in its data folder. It serves uploaded icons, APKs and screenshots over HTTP at
 * /apk/<PakName>/..., ad pictures at /ads/... (port: setting replacement.http.port). Run alone: see README.
 */
package replacement.server;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AesUtil;

public class ReplacementServer {

    public static final int PORT = 6666;

    private static final String LISTENER = "replacement.server.listener";

    /** Answers one request Type: fills reply (its "result" is false unless the handler sets it). */
    public interface Handler {
        void handle(Request request, JSONObject reply) throws Exception;
    }

    /** One request: its JSON, and the uploaded file when the request carried one. */
    public static class Request {
        public final JSONObject json;
        public final File upload;
        public final ReplacementServer server;

        Request(ReplacementServer server, JSONObject json, File upload) {
            this.server = server;
            this.json = json;
            this.upload = upload;
        }

        /** The account that the request's Token names; refuses the request when there is none. */
        public JSONObject user() throws Refused {
            JSONObject user = server.store.findOne("users", "Token", json.optString("Token"));
            if (user == null) throw new Refused("请先登录");
            return user;
        }
    }

    /** Refuses a request with a message: the reply gets result false and msg. */
    public static class Refused extends Exception {
        public Refused(String msg) {
            super(msg);
        }
    }

    private static ReplacementServer running;

    public final Store store;
    public final File dataDir;
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    private ServerSocket socket;
    private Thread acceptor;
    private HttpServer http;

    public ReplacementServer(File dataDir) {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        store = new Store();
        SessionApi.register(this);
        AccountApi.register(this);
        BrowseApi.register(this);
        AdminApi.register(this);
        AgentApi.register(this);
        PopupApi.register(this);
    }

    public Handler on(int type, Handler handler) {
        return handlers.put(type, handler);
    }

    /** The server of this process, started on first use (tests share it; reset() empties it). */
    public static synchronized ReplacementServer ensureStarted() throws IOException {
        if (running == null) {
            File dir = new File(System.getProperty("java.io.tmpdir"), "replacement-server-" + ProcessHandle.current().pid());
            running = new ReplacementServer(dir);
            running.start(PORT);
            running.startHttp(Integer.getInteger("replacement.http.port", 0));
        } else if (running.socket.isClosed()) {
            running.start(PORT);
        }
        return running;
    }

    public synchronized void reset() {
        store.clear();
    }

    public void start(int port) throws IOException {
        // one listener per process: a server of another class loader (another Robolectric sandbox)
        // gives the port up to this one
        Object previous = System.getProperties().get(LISTENER);
        if (previous instanceof ServerSocket) ((ServerSocket) previous).close();
        final ServerSocket listener = socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.getProperties().put(LISTENER, socket);
        acceptor = new Thread("replacement-server") {
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket client = listener.accept();
                        new Thread("replacement-server-client") {
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Serves the files under <data>/apk/ and <data>/ads/ at http://127.0.0.1:port/apk/... and /ads/...
     * (0: any free port); each serving of an app's main.apk adds 1 to that app's CreateSum.
     */
    public void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 20);
        for (String area : new String[] {"apk", "ads"}) {
            final File root = new File(dataDir, area).getCanonicalFile();
            http.createContext("/" + area + "/", exchange -> {
                File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    if (file.getName().equals("main.apk")) countDownload(file.getParentFile().getName());
                    exchange.sendResponseHeaders(200, file.length());
                    Files.copy(file.toPath(), exchange.getResponseBody());
                }
                exchange.close();
            });
        }
        http.start();
    }

    private synchronized void countDownload(String pakName) throws IOException {
        JSONObject app = store.findOne("apps", "PakName", pakName);
        try {
            if (app != null) app.put("CreateSum", String.valueOf(app.optInt("CreateSum") + 1));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The HTTP address of a served file (path below the data folder), as the app loads it. */
    public String httpUrl(String path) {
        return "http://" + httpAddress() + "/" + path;
    }

    /** host:port of the HTTP side, as the app's setting server.host takes it. */
    public String httpAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Closes the port; returns once the accepting thread has left accept(), which holds the port open till then. */
    public void stop() throws IOException, InterruptedException {
        socket.close();
        acceptor.join();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            JSONObject json = new JSONObject(AesUtil.decrypt(in.readUTF()));
            File upload = null;
            if (json.has("Length") && json.has("File")) {
                upload = File.createTempFile("upload", ".bin", dataDir);
                long left = json.getLong("Length");
                OutputStream file = new FileOutputStream(upload);
                byte[] buffer = new byte[8192];
                while (left > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) break;
                    file.write(buffer, 0, n);
                    left -= n;
                }
                file.close();
            }
            JSONObject reply = answer(json, upload);
            out.writeUTF(AesUtil.encrypt(reply.toString() + "\n"));
            out.flush();
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Dispatches one request on its Type. */
    public JSONObject answer(JSONObject json, File upload) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("result", false);
        Handler handler = handlers.get(json.optInt("Type"));
        if (handler == null) {
            reply.put("msg", "未知请求");
            return reply;
        }
        try {
            synchronized (this) {
                handler.handle(new Request(this, json, upload), reply);
            }
        } catch (Refused e) {
            reply.put("result", false);
            reply.put("msg", e.getMessage());
        } catch (Exception e) {
            // a malformed field: answer the client rather than leave it waiting
            reply.put("result", false);
            reply.put("msg", "请求有误");
        }
        return reply;
    }

    /** Mail the server would send: to its log and to mail.log in its data folder. */
    public void mail(String to, String text) {
        System.out.println("[replacement-server] mail to " + to + ": " + text);
        try {
            FileWriter w = new FileWriter(new File(dataDir, "mail.log"), true);
            w.write(to + "\t" + text + "\n");
            w.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/replacement-server");
        ReplacementServer server = new ReplacementServer(dir);
        if (args.length > 2) {
            // a first admin account from the command line: ReplacementServer DIR ACCOUNT PASS
            server.store.insert("users", new JSONObject().put("Account", args[1]).put("Pass", args[2])
                    .put("Money", "0").put("VIP", "").put("Point", 0).put("isAdmin", 1).put("INVCode", args[1]));
        }
        server.start(PORT);
        server.startHttp(Integer.getInteger("replacement.http.port", 8080));
        System.out.println("[replacement-server] listening on 127.0.0.1:" + PORT + ", data in " + dir);
        Thread.currentThread().join();
    }
}
