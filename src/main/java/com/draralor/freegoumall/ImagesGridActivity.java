/*
 * Shows the device image grid in ImagesGridFragment with a folder switcher. In crop mode
 * ("isCrop"), tapping an image opens ImageClipActivity with that path, the save path and the size.
 * A RESULT_OK from it is passed back as this activity's result and this screen finishes. The
 * current image set and whether a camera cell is shown come from the shared ImagePickerHelper
 * instance.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.fragment.ImagesGridFragment;
import com.draralor.freegoumall.utils.ImagePickerHelper;

/**
 * com.draralor.freegoumall
 * 图片显示
 */
public class ImagesGridActivity extends BaseFragmentActivity {
    private ImagesGridFragment mFragment;
    private FragmentManager fm;
    public TextView tvFolder;
    public ImageView ivArrow;
    private LinearLayout llFolder;
    private ImagePickerHelper imagePicker;
    private Intent lastIntent;
    /**
     * Defaults to false, in which case tapping an image does nothing.
     */
    private boolean isCrop;
    private String picSavePath;
    private int saveSize;
    private TextView tvCancel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_images_grid;
    }

    @Override
    protected void intView() {
        setSwipeBackEnable(false);
        lastIntent = getIntent();
        imagePicker = ImagePickerHelper.getInstance();
        tvCancel = (TextView) findViewById(R.id.tv_tb_cancel);
        tvFolder = (TextView) findViewById(R.id.tv_bar_folder);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        llFolder = (LinearLayout) findViewById(R.id.ll_bar_folder);

        fm = getSupportFragmentManager();
        mFragment = new ImagesGridFragment();

        // Reuses the fragment already attached under the tag after recreation instead of adding a
        // second one.
        Fragment fragment = fm.findFragmentByTag("imgGridFrag");
        if (fragment == null)
            fm.beginTransaction()
                    .replace(R.id.container, mFragment, "imgGridFrag").commit();
        else
            mFragment = (ImagesGridFragment) fragment;
    }

    @Override
    protected void initData() {
        isCrop = lastIntent.getBooleanExtra("isCrop", false);
        saveSize = lastIntent.getIntExtra("saveSize", 750);
        picSavePath = lastIntent.getStringExtra("key_pic_save_path");

    }

    @Override
    protected void setListener() {
        tvCancel.setOnClickListener(this);
        llFolder.setOnClickListener(this);

        // Set in setListener, after intView has settled which fragment instance mFragment refers
        // to.
        mFragment.setOnImageItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With a camera cell in the first grid slot, grid positions are one ahead of image
                // indexes: tapping position 3 selects image 2.
                if (imagePicker.isShouldShowCamera()) {
                    position--;
                }
                if (isCrop) {
                    Intent intent = new Intent();
                    String picPath = imagePicker.getImageItemsOfCurrentImageSet().get(position).path;
                    if (!TextUtils.isEmpty(picPath)) {
                        intent.setClass(ImagesGridActivity.this, ImageClipActivity.class);
                        intent.putExtra("key_pic_path", picPath);
                        intent.putExtra("key_pic_save_path", picSavePath);
                        intent.putExtra("saveSize", saveSize);
                        // 2347 is the request code matched in onActivityResult.
                        startActivityForResult(intent, 2347);
                    } else
                        showShortToast(R.string.select_pic_fail);
                }

            }
        });
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.tv_tb_cancel:
                finish();
                break;
            case R.id.ll_bar_folder:
                if (mFragment != null) {
                    mFragment.showPopupList(tvFolder, ivArrow);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2347:
                if(resultCode == RESULT_OK){
                    // Only success is forwarded, without data. A cancel from cropping leaves this
                    // grid open for another choice.
                    setResult(RESULT_OK);
                    finish();
                }
                break;

        }
    }

}
