/*
 * Drives ApiRequest, ServerRequest and UploadTask against the local ReplacementServer. Each
 * callback appends a tag to events, and waitFor pumps the main looper until "finish" appears. The
 * assertions then check the order of those tags, the thread the reply arrived on, socket closing
 * on a slow reply, and an upload arriving byte for byte.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.callback.ResponseCallback;
import app.callback.TaskCallback;
import app.core.ServerRequest;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private ReplacementServer server;
    private Activity activity;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.ensureStarted();
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the finish callback, as the UI thread would. */
    static void waitFor(List<String> events, String last) throws InterruptedException {
        // The deadline is wall-clock time because replies come from network threads. The main
        // looper is pumped so callbacks posted to it run.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(last) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The failure message includes every event seen, which shows how far a request got.
        assertTrue("no " + last + " in " + events, events.contains(last));
    }

    private TaskCallback recorder() {
        return new TaskCallback() {
            public void onStart() { events.add("start"); }
            // Records the reply text and whether it ran on the main looper, ending in ":true" or
            // ":false".
            public void onReply(String s) { events.add("reply:" + s + ":" + (Looper.myLooper() == Looper.getMainLooper())); }
            public void onMessage(String s) { events.add("failure"); }
            public void onFinish() { events.add("finish"); }
        };
    }

    @Test
    public void replyLandsInOnErrorOnTheUiThread() throws Exception {
        // Type 1 gets a reply whose result is false. The test expects it in onReply, between start
        // and finish, on the main thread.
        new ApiRequest(activity, new JSONObject().put("Type", 1), recorder());
        waitFor(events, "finish");
        assertEquals("start", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("reply:{\"result\":false"));
        assertTrue(events.get(1).endsWith(":true"));
        assertEquals("finish", events.get(2));
    }

    @Test
    public void refusedConnectionReachesOnMessage() throws Exception {
        // With the server stopped, the connection is refused, and onMessage must record "failure"
        // as the second event.
        server.stop();
        try {
            new ApiRequest(activity, new JSONObject().put("Type", 1), recorder());
            waitFor(events, "finish");
            assertEquals("failure", events.get(1));
        } finally {
            // The server is restarted on its fixed port even if the test fails, so later tests can
            // still reach it.
            server.start(ReplacementServer.PORT);
        }
    }

    @Test
    public void timedOutReplyStillClosesTheSocket() throws Exception {
        server.on(9998, (request, reply) -> {
            // The handler holds its reply for 3.5 s, longer than the request waits.
            Thread.sleep(3500);
            reply.put("result", true);
        });
        ServerRequest request = new ServerRequest(activity, new JSONObject().put("Type", 9998), new ResponseCallback() {
            public void onStart() { events.add("start"); }
            public void onSuccess(String s) { events.add("reply"); }
            public void onError(String s) { events.add("failure"); }
            public void onFinish() { events.add("finish"); }
        });
        waitFor(events, "finish");
        // The events must be exactly start and finish: a request that gives up calls neither
        // onSuccess nor onError.
        assertEquals(Arrays.asList("start", "finish"), events);
        // The request's socket must be closed even though no reply was read.
        assertTrue(request.socket.isClosed());
    }

    @Test
    public void uploadArrivesWholeWithProgress() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        byte[] data = new byte[100000];
        // The bytes run through 0 to 255 and repeat, wrapped into byte range, so any dropped or
        // reordered chunk changes the content.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
        final byte[][] received = new byte[1][];
        server.on(9999, (request, reply) -> {
            // Copies the file the server received before replying.
            received[0] = java.nio.file.Files.readAllBytes(request.upload.toPath());
            reply.put("result", true);
        });
        new UploadTask(activity, new JSONObject().put("Type", 9999).put("File", file.getPath()), new UploadTask.UploadCallback() {
            public void onStart() { events.add("start"); }
            public void onProgress(int p) { events.add("progress" + p); }
            public void onSuccess(String s) { events.add("reply:" + s); }
            public void onError(String s) { events.add("failure:" + s); }
            public void onFinish() { events.add("finish"); }
        });
        waitFor(events, "finish");
        // Progress must reach 100, the reply must be the server's JSON, and the uploaded bytes
        // must equal the original.
        assertTrue(events.contains("progress100"));
        assertTrue(events.contains("reply:{\"result\":true}"));
        assertTrue(java.util.Arrays.equals(data, received[0]));
    }
}
