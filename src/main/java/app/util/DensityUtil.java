package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
    /**
     * 获取屏幕的density（密度）
     * @param context context
     * @return density
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * 根据Context和dp转换为像素px，四舍五入取整
     * @param context context
     * @param dp 待转换的dp值
     * @return 转换后的像素px
     */
    public static int dpToPx(Context context, float dp) {
        float density = getDensity(context);
        return (int) (dp * density + 0.5f);
    }
}
