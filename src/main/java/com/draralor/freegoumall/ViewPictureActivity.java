/*
 * Shows local images in a ViewPager, starting at the page given by the "index" extra, and lets the
 * user delete the image being shown. initData takes the paths from the "filePaths" extra. The
 * pager adapter reads that same list, so removing a path and notifying the adapter drops its page.
 * Ok, or deleting the last image, returns the remaining paths under "delPaths" with RESULT_OK;
 * cancel closes without setting a result.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 查看图片：左右滑动浏览，可删除当前图片；
 * 完成时返回剩下的图片路径（delPaths）
 */
public class ViewPictureActivity extends BaseActivity {
    private ViewPager mViewPager;
    private TextView tvCancel, tvDel, tvOk;
    private ArrayList<String> mDataList = new ArrayList<String>();
    private PicturePagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_picture;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);// 左右滑动浏览图片，不允许滑动返回
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tvCancel = (TextView) findViewById(R.id.activity_view_photos_cancel);
        tvDel = (TextView) findViewById(R.id.activity_view_photos_del);
        tvOk = (TextView) findViewById(R.id.activity_view_photos_ok);
    }

    @Override
    protected void setListener() {
        tvCancel.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The intent's list replaces the empty one the field started with, and both the adapter
        // and the result use this instance.
        mDataList = getIntent().getStringArrayListExtra("filePaths");
        mAdapter = new PicturePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.activity_view_photos_cancel:
                // 不返回结果，图片不变
                animFinish();
                break;
            case R.id.activity_view_photos_del:
                // Removes the path of the page in view; for example, deleting page 1 of [a, b, c]
                // leaves [a, c].
                mDataList.remove(mViewPager.getCurrentItem());
                mAdapter.notifyDataSetChanged();
                // 删完了就返回
                if (mDataList.size() == 0)
                    finishWithResult();
                break;
            case R.id.activity_view_photos_ok:
                finishWithResult();
                break;
        }
    }

    /**
     * 返回剩下的图片路径
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("delPaths", mDataList);
        setResult(RESULT_OK, intent);
        animFinish();
    }

    class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ViewPictureActivity.this);
            ImageLoaderUtil.displayImage("file://" + mDataList.get(position), imageView,
                    R.drawable.placeholder_image1);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 删除后重建全部页面
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page object is reported as gone, so each notifyDataSetChanged runs destroyItem
            // and instantiateItem again against the current list.
            return POSITION_NONE;
        }
    }
}
