/*
 * Converts between dp and pixels with the display density, rounding positive results to the
 * nearest whole number; for example, 10dp at density 2.75 gives (int)(27.5 + 0.5) = 28px.
 */
package com.solrorel.me.tools;

import android.content.Context;

/**
 * dp and px conversions at the screen's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
