package app.callback;

/**
 * Reports the lifecycle and progress messages of a task. For a request, onError receives the
 * server's reply and onMessage a network failure.
 */
public interface TaskCallback
{
    void onError(String response);
    
    void onFinish();
    
    void onMessage(String error);
    
    void onStart();
}
