/*
 * Shows one image full screen, loaded from the "uri" extra with a placeholder, and closes with the
 * same exit animation when the image is tapped or Back is pressed. Swipe-back is disabled and the
 * status bar tint is transparent.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

/**
 * @Title: YoixiImageActivity.java
 * @Description: 全屏显示图片
 */
public class YoixiImageActivity extends BaseActivity {

    private ImageView iv_yoixi_face;
    private Bundle bundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yoixi_image;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);
        tintManager.setStatusBarTintResource(R.color.transparency);
        iv_yoixi_face = (ImageView) findViewById(R.id.iv_yoixi_face);
    }

    @Override
    protected void setListener() {
        iv_yoixi_face.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        // With no extras nothing is loaded and only the placeholder layout shows.
        if (bundle != null) {
            String uri = bundle.getString("uri");
            ImageLoaderUtil.displayImage(uri, iv_yoixi_face, R.drawable.placeholder_image1);
        }
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.iv_yoixi_face:
                finish();
                overridePendingTransition(R.anim.show_hold, R.anim.show_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and uses the same exit animation as tapping the image.
        finish();
        overridePendingTransition(R.anim.show_hold, R.anim.show_out);
    }
}
