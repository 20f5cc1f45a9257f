/*
 * Click listener that passes a click on to onClickEffe only when CommonUtil.isEffeClick returns
 * true, so subclasses never see clicks it rejects.
 */
package com.draralor.freegoumall.impl;

import android.view.View;

import com.draralor.freegoumall.utils.CommonUtil;

/**
 * 简单处理控件点击事件
 */
public abstract class MyOnClickEffecListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (CommonUtil.isEffeClick()) {// 控件点击监听
            onClickEffe(v);
        }
    }

    public abstract void onClickEffe(View v);
}
