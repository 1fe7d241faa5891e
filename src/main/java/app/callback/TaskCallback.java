package app.callback;

/**
 * Reports the lifecycle and progress messages of a task.
 */
public abstract interface TaskCallback
{
    public abstract void onError(String paramString);
    
    public abstract void onFinish();
    
    public abstract void onMessage(String paramString);
    
    public abstract void onStart();
}
