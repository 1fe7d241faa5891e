/*
 * Single-method callback that delivers a result as a Bundle.
 */
package app.callback;

import android.os.Bundle;

public interface BundleCallback
{
    void onResult(Bundle result);
}
