/*
 * Converts dp to pixels by multiplying by the display density and rounding; for example, 10 dp at
 * density 2.75 gives 27.5, which rounds to 28.
 */
package com.syvazo.base.utils;

import android.content.Context;

public class DensityUtils {

    /** Converts dp to whole pixels at the screen's density, rounded. */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
