/*
 * Base RecyclerView holder that keeps a Context for toasts. It sends clicks through the same
 * CommonUtil.isEffeClick check used by BaseActivity before calling onClickEffe.
 */
package com.draralor.freegoumall.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ToastUtil;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected Context context;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * 初始化数据
     *
     * @param data 数据
     */
    public <T> void initData(T data) {
        // The data argument is ignored here, and the only effect is attaching listeners.
        // Subclasses that override this must call super or setListener themselves, or their views
        // get no click handling.
        setListener();
    }

    /**
     * 为控件添加点击事件
     */
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        // onClickEffe runs only when isEffeClick returns true; otherwise the click is dropped.
        if (CommonUtil.isEffeClick()) {
            onClickEffe(v);
        }
    }

    /**
     * 控件的点击事件处理
     *
     * @param v View
     */
    public abstract void onClickEffe(View v);

    protected void showShortToast(String msg) {
        ToastUtil.showShortToast(context, msg);
    }

    protected void showShortToast(int msgId) {
        ToastUtil.showShortToast(context, msgId);
    }

    protected void showLongToast(String msg) {
        ToastUtil.showLongToast(context, msg);
    }

    protected void showLongToast(int msgId) {
        ToastUtil.showLongToast(context, msgId);
    }
}
