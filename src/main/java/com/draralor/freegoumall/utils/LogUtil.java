/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log at error and
 * warning level.
 */
package com.draralor.freegoumall.utils;

import android.util.Log;

/**
 * @ClassName: LogUtil
 * @Description: 日志工具
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
