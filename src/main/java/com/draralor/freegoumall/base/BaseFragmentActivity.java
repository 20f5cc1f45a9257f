package com.draralor.freegoumall.base;

import android.content.Context;

/**
 * 含有Fragment的Activity基类
 * <p>
 * Same as BaseActivity (which is already a FragmentActivity, so getSupportFragmentManager() is
 * there), with the view hook named intView() and the activity kept in mContext.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    protected Context mContext = this;

    @Override
    protected void setupViews() {
        intView();
    }

    /**
     * 初始化控件
     */
    protected abstract void intView();
}
