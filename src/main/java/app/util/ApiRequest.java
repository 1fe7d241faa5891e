package app.util;

import android.content.Context;

import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.callback.TaskCallback;
import app.core.ServerRequest;

/**
 * Sends one request to the app's server on construction, over {@link ServerRequest}'s transport.
 * The callbacks run on the UI thread: onStart, then the server's reply in onReply, or a network
 * failure in onMessage, then onFinish.
 */
public class ApiRequest {

    public ApiRequest(Context context, JSONObject request, final TaskCallback callback) {
        new ServerRequest(context, request, new ResponseCallback() {
            public void onStart() {
                callback.onStart();
            }

            public void onSuccess(String response) {
                callback.onReply(response);
            }

            public void onError(String error) {
                callback.onMessage(error);
            }

            public void onFinish() {
                callback.onFinish();
            }
        });
    }
}
