/*
 * Adapts AsyncHttpResponseHandler's header-bearing success and failure callbacks into abstract
 * onSuccess and onFail methods without headers. Subclasses also get an optional
 * INetCallBackListener and toast helpers that use the context read at construction.
 */
package com.draralor.freegoumall.base;

import android.content.Context;

import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.utils.ToastUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseNetCallBack extends AsyncHttpResponseHandler {
    /**
     * Stays null until setNetCallBackListener is called, so subclasses reading it cannot assume a
     * listener exists.
     */
    protected INetCallBackListener netCBListener;
    /**
     * Read when the callback is constructed, so it is null if one is built before
     * DraraLorApp.onCreate runs.
     */
    protected Context context = DraraLorApp.app;

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Drops the headers and forwards to the two-argument onSuccess that subclasses implement.
        onSuccess(statusCode, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFail(statusCode, responseBody, error);
    }

    public void setNetCallBackListener(INetCallBackListener resultCallBackListener) {
        this.netCBListener = resultCallBackListener;
    }

    public abstract void onFail(int statusCode, byte[] responseBody, Throwable error);

    public abstract void onSuccess(int statusCode, byte[] responseBody);

    public void showToast(int msgId) {
        ToastUtil.showLongToast(context, msgId);
    }

    public void showToast(String msg) {
        ToastUtil.showLongToast(context, msg);
    }

    public void showShortToast(int msgId) {
        ToastUtil.showShortToast(context, msgId);
    }

    public void showShortToast(String msg) {
        ToastUtil.showShortToast(context, msg);
    }

    /**
     * A null or already hidden dialog is left alone, so calling this twice does nothing the second
     * time.
     */
    protected static void closePd(ProgressBarDialog pd) {
        if (null != pd && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
