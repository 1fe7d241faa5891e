package app.callback;

/**
 * Reports the lifecycle and progress messages of a task. For a request, onReply receives the
 * server's reply and onMessage a network failure.
 */
public interface TaskCallback
{
    void onReply(String response);
    
    void onFinish();
    
    void onMessage(String error);
    
    void onStart();
}
