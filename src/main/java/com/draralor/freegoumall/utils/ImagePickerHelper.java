/*
 * Holds the photo picker's shared state in one lazily created instance: the album list, which
 * album is selected, whether the grid shows a camera cell, and one listener for a finished photo.
 * The grid screen stores albums with setImageSets, changes the selection with
 * setCurrentImageSetPosition and reads pictures through getImageItemsOfCurrentImageSet.
 * notifyPictureTaken hands a photo path to the listener set after the picker opened.
 * makeCropBitmap is static and uses none of this state; it turns an on-screen crop box into a
 * scaled bitmap.
 */
package com.draralor.freegoumall.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draralor.freegoumall.bean.ImageItem;
import com.draralor.freegoumall.bean.ImageSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器（单例）：保存图库的相册列表与当前相册，
 * 图库中拍照完成后通知打开选择器的界面
 */
public class ImagePickerHelper {

    private static ImagePickerHelper mInstance;

    /**
     * 相册列表，第0个为全部图片；由ImagesGridFragment加载后设置
     */
    private List<ImageSet> mImageSets = new ArrayList<ImageSet>();
    /**
     * Index into mImageSets, and it is not range-checked here. The caller must keep it below the
     * list size.
     */
    private int mCurrentImageSetPosition = 0;
    /**
     * 图片网格的第0格为拍照
     */
    private boolean shouldShowCamera = true;
    private OnPictureTakeCompleteListener mOnPictureTakeCompleteListener;

    private ImagePickerHelper() {
    }

    public static ImagePickerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePickerHelper();
        }
        return mInstance;
    }

    public boolean isShouldShowCamera() {
        return shouldShowCamera;
    }

    public List<ImageSet> getImageSets() {
        return mImageSets;
    }

    /**
     * 设置新加载的相册列表，并回到第0个（全部图片）
     */
    public void setImageSets(List<ImageSet> imageSets) {
        mImageSets = imageSets;
        // The old index may not exist in the new list, so the selection goes back to album 0.
        mCurrentImageSetPosition = 0;
    }

    public void setCurrentImageSetPosition(int position) {
        mCurrentImageSetPosition = position;
    }

    /**
     * 当前相册的图片，尚无相册时为空列表
     */
    public List<ImageItem> getImageItemsOfCurrentImageSet() {
        if (mImageSets.size() == 0) {
            return new ArrayList<ImageItem>();
        }
        // Returns the album's own list, not a copy, so callers that change it change the stored
        // album.
        return mImageSets.get(mCurrentImageSetPosition).imageItems;
    }

    /**
     * 在打开图库之后设置：图库中拍照完成时回调
     */
    public void setOnPictureTakeCompleteListener(OnPictureTakeCompleteListener listener) {
        mOnPictureTakeCompleteListener = listener;
    }

    /**
     * 图库中拍照完成，把照片路径交给监听者（空路径表示失败）
     */
    public void notifyPictureTaken(String picturePath) {
        // With no listener set, the path is dropped.
        if (mOnPictureTakeCompleteListener != null) {
            mOnPictureTakeCompleteListener.onPictureTakeComplete(picturePath);
        }
    }

    /**
     * 按剪裁框截取图片，并缩放成宽为expectSize的图
     *
     * @param bitmap          原图（方向与显示一致）
     * @param rectBox         剪裁框在屏幕上的位置
     * @param imageMatrixRect 图片在屏幕上的显示区域
     * @param expectSize      输出图片的宽
     */
    public static Bitmap makeCropBitmap(Bitmap bitmap, Rect rectBox, RectF imageMatrixRect, int expectSize) {
        // 屏幕上的长度 / 原图上的长度
        float scale = imageMatrixRect.width() / bitmap.getWidth();
        // Screen offsets are divided by scale to get bitmap pixels. For a 2000 px wide bitmap
        // shown 1000 px wide, scale is 0.5. A box left of 100 over an image left of 50 gives
        // (100-50)/0.5 = 100, and a 400 px box width becomes 800.
        int left = (int) ((rectBox.left - imageMatrixRect.left) / scale);
        int top = (int) ((rectBox.top - imageMatrixRect.top) / scale);
        int width = (int) (rectBox.width() / scale);
        int height = (int) (rectBox.height() / scale);
        // 剪裁框超出图片的部分不取
        if (left < 0)
            left = 0;
        if (top < 0)
            top = 0;
        // Clamping keeps the area inside the bitmap; Bitmap.createBitmap throws if it runs past an
        // edge.
        if (left + width > bitmap.getWidth())
            width = bitmap.getWidth() - left;
        if (top + height > bitmap.getHeight())
            height = bitmap.getHeight() - top;
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        // The output height keeps the crop's aspect ratio. expectSize is multiplied before the
        // integer division: 300*600/800 = 225.
        return Bitmap.createScaledBitmap(cropBitmap, expectSize, expectSize * height / width, true);
    }

    public interface OnPictureTakeCompleteListener {
        /**
         * @param picturePath 照片路径，为空表示拍照失败
         */
        void onPictureTakeComplete(String picturePath);
    }
}
