package app.res;

/**
 * Layout ids used outside the R-importing code.
 */
public final class LayoutIds {
    public static final int dialog_progress = R.layout.dialog_progress;
}
