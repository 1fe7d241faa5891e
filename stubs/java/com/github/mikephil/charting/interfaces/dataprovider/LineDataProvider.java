/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

/** The chart, as a fill formatter sees it. */
public interface LineDataProvider {
}
