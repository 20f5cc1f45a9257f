/*
 * Reads screen width, height and status bar height in pixels from the context's resources.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;

/**
 * @ClassName: ScreenUtil
 * @Description: 屏幕尺寸
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（px），取不到时为0
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension, hence the > 0 check
        // before the lookup.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
