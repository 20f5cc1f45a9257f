/*
 * Shows the about screen: setupViews sets the title and a back button that closes through
 * animFinish and finds the text view, and initData then fills that view with the app's version
 * name.
 */
package com.draralor.freegoumall;

import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.AppManager;

/**
 * 关于：应用名与版本
 */
public class AboutActivity extends BaseActivity {
    private TextView tvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void setupViews() {
        setTitleBarTitle(R.string.about_title);
        setTitleBarLeft(R.drawable.selector_bt_drawable_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animFinish();
                    }
                });
        tvVersion = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        // about_hint is a format string that receives the version name from AppManager, so
        // tvVersion must already have been found in setupViews.
        tvVersion.setText(String.format(getResources().getString(
                R.string.about_hint), AppManager.getVersionName(this)));
    }

    @Override
    public void onClickEffe(View v) {
    }
}
