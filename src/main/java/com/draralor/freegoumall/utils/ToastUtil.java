/*
 * Shows short or long toasts through one shared Toast. A new call changes the text and duration of
 * the toast already shown instead of stacking another, and cancelToast drops it.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @ClassName: ToastUtil
 * @Description: 提示工具，复用同一个Toast，新的提示替换正在显示的提示
 */
public class ToastUtil {

    private static Toast mToast;

    private ToastUtil() {
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (mToast == null) {
            // The application context is used because the static Toast outlives the screen that
            // first asked for it.
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_LONG);
    }

    /**
     * 取消正在显示的提示
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            // Cleared, so the next show builds a fresh Toast.
            mToast = null;
        }
    }
}
