/*
 * Measures a view's natural width and moves a view sideways by setting its left margin.
 */
package com.draralor.freegoumall.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * @ClassName: WidgetControllerUtil
 * @Description: 控件测量与位置
 */
public class WidgetControllerUtil {

    private WidgetControllerUtil() {
    }

    /**
     * 测量控件宽度（未布局时也可用）
     */
    public static int getWidth(View view) {
        // UNSPECIFIED with size 0 lets the view take the width its content wants, even before it
        // is laid out.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    /**
     * 设置控件的横向位置（左外边距，px）
     */
    public static void setLayoutX(View view, int x) {
        // The cast throws ClassCastException unless the parent uses margin layout params.
        // setLayoutParams then asks for a new layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = x;
        view.setLayoutParams(params);
    }
}
