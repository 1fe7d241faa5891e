package app.res;

/**
 * Style ids used outside the R-importing code.
 */
public final class StyleIds {
    public static final int ActionSheetDialogAnimation = R.style.ActionSheetDialogAnimation;
    public static final int CustomDialog = R.style.CustomDialog;
}
