/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

/** One line of a LineData (LineDataSet). */
public interface ILineDataSet {
}
