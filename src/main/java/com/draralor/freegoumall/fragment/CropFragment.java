/*
 * Shows a local picture in a SuperImageView under a RectView crop frame and returns the part of
 * the picture inside the frame when asked. initData reads the path from the "key_pic_path"
 * argument and loads it as a file URI, with a progress dialog while loading. getCropBitmap rounds
 * the view's rotation to quarter turns and rotates the source bitmap by that amount. It then
 * passes that bitmap, the frame rectangle and the image's on-screen rectangle to
 * ImagePickerHelper.makeCropBitmap.
 */
package com.draralor.freegoumall.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.utils.BitmapUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.widget.RectView;
import com.draralor.freegoumall.view.widget.SuperImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 
 * 
 * 裁剪fragment
 */
public class CropFragment extends BaseFragment {

    /**
     * Evaluates to 0, so the crop frame is given the full screen width.
     */
    private final int margin = 16 * 0;
    private String picPath;

    private SuperImageView superImageView;
    private FrameLayout containerView;
    private RectView mRectView;
    private ProgressBarDialog mPD;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        int screenWidth = ScreenUtil.getScreenWidth(context);

        superImageView = (SuperImageView) rootView.findViewById(R.id.iv_pic);

        containerView = (FrameLayout) rootView.findViewById(R.id.container);
        mRectView = new RectView(context, screenWidth - margin);

        // Inserted at child index 1, so it comes after the container's first child in drawing
        // order.
        containerView.addView(mRectView, 1, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mPD = new ProgressBarDialog(context);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        picPath = getArguments().getString("key_pic_path");
        // An empty path throws at once instead of showing an empty cropper.
        if (TextUtils.isEmpty(picPath)) {
            throw new RuntimeException("CropFragment:picPath is empty");
        }
        String url = ImageDownloader.Scheme.FILE.wrap(picPath);

        // 加载图片
        ImageLoaderUtil.displayImage(url, superImageView,
                R.drawable.placeholder_image1, new ImageLoadingListener());
    }

    @Override
    public void onClickEffe(View v) {

    }

    @Override
    protected void setListener() {

    }

    /**
     * 获取经过剪裁后的图片
     * 
     * @return 剪裁后的图片，尺寸不大于0时为null
     */
    public Bitmap getCropBitmap(int exceptSize) {
        // Sizes of zero or below return null before the image view's drawable is read.
        if (exceptSize <= 0)
            return null;
        Bitmap cropBitmap = null;
        final Bitmap sourceBitmap = ((BitmapDrawable) superImageView
                .getDrawable()).getBitmap();
        // 查看图片旋转了多少度
        double rotation = superImageView.getImageRotation();
        // Rounds the rotation in radians to the nearest quarter turn. π/2 gives floor(1.5) = 1,
        // which is 90°. 0.3 gives floor(0.69) = 0, so no rotation. -π/2 gives floor(-0.5) = -1,
        // which is -90°.
        int index = (int) Math.floor((rotation + Math.PI / 4) / (Math.PI / 2));
        Bitmap rotateBitmap = sourceBitmap;
        if (index != 0) {
            // 先把图片旋转回来
            rotateBitmap = BitmapUtil.rotateBitmapByDegree(sourceBitmap,
                    index * 90);
        }

        Rect cropRect = mRectView.getCropRect();

        // The image's displayed rectangle, taken from its matrix, lets makeCropBitmap map the
        // frame onto bitmap pixels.
        RectF imageRect = superImageView.getMatrixRect();
        cropBitmap = ImagePickerHelper.makeCropBitmap(rotateBitmap, cropRect,
                imageRect, exceptSize);
        return cropBitmap;
    }

    /**
     * Keeps the progress dialog up only while the picture loads; a failed load also shows a toast.
     */
    class ImageLoadingListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mPD.show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            mPD.dismiss();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            mPD.dismiss();
            showShortToast(R.string.select_pic_fail);
        }

    }

}
