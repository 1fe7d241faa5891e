package app.callback;

/**
 * Lifecycle of one server request: onStart, then the reply or the failure, then onFinish.
 */
public interface ResponseCallback
{
    void onStart();

    void onSuccess(String response);

    void onError(String error);

    void onFinish();
}
