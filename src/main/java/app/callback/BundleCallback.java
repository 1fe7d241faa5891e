package app.callback;

import android.os.Bundle;

/**
 * Receives a result delivered as a Bundle.
 */
public abstract interface BundleCallback
{
    public abstract void onResult(Bundle paramBundle);
}
