/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The chart's description text (this stand-in draws none). */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
