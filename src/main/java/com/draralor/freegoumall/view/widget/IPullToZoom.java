package com.draralor.freegoumall.view.widget;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 头部的图片的接口
 */
public interface IPullToZoom<T extends View> {


    /**
     * 得到头部的View
     */
    View getHeaderView();

    /**
     * 得到放大的View
     */
    View getZoomView();

    /**
     * 得到根View
     */
    T getPullRootView();

    /**
     * 处理样式属性
     */
    void handleStyledAttributes(TypedArray a);

    /**
     * 是否启用下拉放大
     */
    boolean isPullToZoomEnabled();
    /**
     * 是否正在放大
     */
    boolean isZooming();

    /**
     * 是否隐藏头部
     */
    boolean isHideHeader();

    /**
     * 是否视差
     */
    boolean isParallax();

}
