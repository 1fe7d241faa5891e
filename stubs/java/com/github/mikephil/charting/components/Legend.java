/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
 * only the members the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The legend under the chart: one coloured form and label per line. */
public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
