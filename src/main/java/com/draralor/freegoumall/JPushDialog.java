/*
 * Activity shown as a dialog for a push message. It displays the JPush alert text from the intent
 * extras and closes with a slide-out-down animation when the background, the OK text or back is
 * pressed.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.draralor.freegoumall.base.BaseActivity;

/**
 * com.draralor.freegoumall
 * 客户端推送的dialog
*/
public class JPushDialog extends BaseActivity {
    RelativeLayout rl_jpush;
    TextView tv_jpush_msg, tv_jpush_ok;

    @Override
    public void onClickEffe(View v) {
        // Both registered views, the background and the OK text, close the dialog the same way.
        finish();
        overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jpush_dialog;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);
        tintManager.setStatusBarTintResource(R.color.transparency);
        rl_jpush = (RelativeLayout) findViewById(R.id.rl_jpush);
        tv_jpush_msg = (TextView) findViewById(R.id.tv_jpush_msg);
        tv_jpush_ok = (TextView) findViewById(R.id.tv_jpush_ok);
    }

    @Override
    protected void setListener() {
        rl_jpush.setOnClickListener(this);
        tv_jpush_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The text is taken only from the JPush alert extra; with no extras the message view
            // keeps its layout text.
            tv_jpush_msg.setText(bundle.getString(JPushInterface.EXTRA_ALERT));
        }
    }


}
