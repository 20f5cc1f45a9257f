/*
 * Crop screen. It reads the source path and save path from the intent and hosts a CropFragment
 * under tag "imgClipFrag", reusing an existing one after recreation. On OK it writes the cropped
 * bitmap, sized by "saveSize" (default 750), to the save path, adds it to the gallery and returns
 * RESULT_OK with "picOutPath". Rechoose only finishes, leaving no result set.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.fragment.CropFragment;
import com.draralor.freegoumall.utils.BitmapUtil;

/**
 * com.draralor.freegoumall
 * 图片剪裁
 */
public class ImageClipActivity extends BaseFragmentActivity {
    private String picSavePath;
    private int saveSize;
    private Intent lastIntent;
    private TextView btnOk, btnReChoose;
    private String imagePath;
    private FragmentManager fm;
    private CropFragment mFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void intView() {
        lastIntent = getIntent();
        btnOk = (TextView) findViewById(R.id.btn_pic_ok);
        btnReChoose = (TextView) findViewById(R.id.btn_pic_rechoose);
        imagePath = lastIntent.getStringExtra("key_pic_path");
        picSavePath = lastIntent.getStringExtra("key_pic_save_path");
        fm = getSupportFragmentManager();
        mFragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_pic_path", imagePath);
        mFragment.setArguments(bundle);
        // mFragment is built with its arguments first, but an already attached fragment under the
        // tag takes its place, so the OK handler always reads the fragment actually on screen.
        Fragment fragment = fm.findFragmentByTag("imgClipFrag");
        if (fragment == null)
            fm.beginTransaction()
                    .replace(R.id.container, mFragment, "imgClipFrag").commit();
        else
            mFragment = (CropFragment) fragment;
    }

    @Override
    protected void initData() {
        saveSize = lastIntent.getIntExtra("saveSize", 750);
    }

    @Override
    protected void setListener() {
        btnOk.setOnClickListener(this);
        btnReChoose.setOnClickListener(this);
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.btn_pic_rechoose:
                finish();
                break;
            case R.id.btn_pic_ok:
                Bitmap bmp = mFragment.getCropBitmap(saveSize);
                // If storing fails the activity still finishes but sets no result, so the caller
                // sees a cancel.
                boolean success = BitmapUtil.storeImage(bmp, picSavePath);
                if (success) {
                    BitmapUtil.galleryAddPic(this, picSavePath);
                    // 通知相机界面
                    setResult(RESULT_OK, new Intent().putExtra("picOutPath", picSavePath));
                }
                finish();
                break;
        }
    }

}
