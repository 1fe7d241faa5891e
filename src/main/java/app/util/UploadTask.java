package app.util;

import android.app.Activity;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

import app.core.AesUtil;
import app.core.AppConfig;

/**
 * Sends one request with a file to the app's server, on the same transport as
 * {@link app.core.ServerRequest}: the request frame (its {@code File} field, a path or a File, names
 * the file, {@code Length} its size), then the file's bytes, then one reply frame.
 * The callbacks run on the UI thread: onStart, onProgress(0-100), the reply in onSuccess or a failure
 * in onError, then onFinish.
 */
public class UploadTask {

    public interface UploadCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String response);

        void onError(String error);

        void onFinish();
    }

    private final Activity activity;
    private final UploadCallback callback;

    public UploadTask(Context context, final JSONObject request, UploadCallback callback) {
        this.activity = (Activity) context;
        this.callback = callback;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                UploadTask.this.callback.onStart();
            }
        });
        new Thread() {
            public void run() {
                send(request);
            }
        }.start();
    }

    private void send(JSONObject request) {
        try {
            File file = new File(String.valueOf(request.get("File")));
            long length = file.length();
            request.put("File", file.getName());
            request.put("Length", length);
            InetAddress addr = InetAddress.getByName(AppConfig.readServer(activity));
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(addr.getHostAddress(), AppConfig.getPort()), 6000);
            socket.setSoTimeout(30000);
            DataInputStream input = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            output.writeUTF(AesUtil.encrypt(request.toString() + "\n"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                sent += n;
                final int progress = (int) (sent * 100 / Math.max(1, length));
                if (progress != last) {
                    last = progress;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onProgress(progress);
                        }
                    });
                }
            }
            in.close();
            output.flush();
            final String response = AesUtil.decrypt(input.readUTF());
            socket.close();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    callback.onSuccess(response);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    callback.onError(e.toString());
                }
            });
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onFinish();
            }
        });
    }
}
