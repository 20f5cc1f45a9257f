/*
 * Converts dp to pixels using the display density.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;

/**
 * @ClassName: DensityUtil
 * @Description: 单位转换
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp转px（四舍五入）
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
