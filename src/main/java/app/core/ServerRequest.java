package app.core;

import android.app.Activity;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

import app.callback.ResponseCallback;

public class ServerRequest {
    public Socket socket;
    public Context context;
    public DataInputStream input;
    public DataOutputStream output;
    public String response;

    public ServerRequest(Context context, JSONObject json, final ResponseCallback callback) {
        this.context = context;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
        new RequestThread(this, json, callback).start();
    }

    public class RequestThread extends Thread {
        private final ResponseCallback callback;
        private final JSONObject params;
        private final ServerRequest server;

        public RequestThread(ServerRequest server,
                             JSONObject params, ResponseCallback callback) {
            super();
            this.server = server;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                InetAddress addr =
                        InetAddress.getByName(AppConfig.readServer(server.context));
                server.socket = new Socket();
                server.socket.connect(
                        new InetSocketAddress(
                                addr.getHostAddress(),
                                AppConfig.getPort()
                        ),
                        6000);

                server.socket.setSoTimeout(3000);
                server.input =
                        new DataInputStream(server.socket.getInputStream());
                server.output =
                        new DataOutputStream(server.socket.getOutputStream());
                server.output.writeUTF(AesUtil.encrypt(params.toString() + "\n"));
                server.output.flush();
                server.response =
                        AesUtil.decrypt(server.input.readUTF());

                final Activity activity = (Activity) server.context;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onSuccess(server.response);
                    }
                });
                server.output.close();
                server.input.close();
                server.socket.close();
            } catch (final Exception e) {
                if (!e.getClass().equals(SocketTimeoutException.class)) {
                    e.printStackTrace();
                    final Activity activity = (Activity) server.context;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onError(e.toString());
                        }
                    });
                }
            } finally {
                // Closing the socket also closes its streams, on the error path as well.
                try {
                    if (server.socket != null) server.socket.close();
                } catch (Exception ignored) {
                }
            }

            final Activity activity = (Activity) server.context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    callback.onFinish();
                }
            });

        }
    }
}
