/*
 * Wraps Universal-Image-Loader display calls with preset options and builds width or height
 * suffixes for image URLs from five fixed size steps. The displayImage overloads differ only in
 * placeholder, disk caching and listener. All of them cache in memory, honour Exif rotation and
 * decode to RGB_565.
 */
package com.draralor.freegoumall.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * @ClassName: ImageLoaderUtil
 * @Description: 图片加载（Universal-Image-Loader，在DraraLorApp中初始化）
 */
public class ImageLoaderUtil {

    /**
     * 图片尺寸档位 0..4 对应的像素：0 头像，1 列表小图，2 两列网格图，3 详情轮播图，4 整屏宽图
     */
    private static final int[] IMAGE_SIZES = {100, 200, 375, 600, 750};

    private ImageLoaderUtil() {
    }

    /**
     * One placeholder covers loading, an empty URI and failure. RGB_565 uses two bytes per pixel
     * instead of four and drops alpha.
     */
    private static DisplayImageOptions getOptions(int defaultImage, boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 显示图片，无占位图
     */
    public static void displayImage(String uri, ImageView imageView) {
        // No loading, empty or failure image is configured here, unlike the overloads that go
        // through getOptions.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * 显示图片
     *
     * @param defaultImage 加载中、地址为空及加载失败时显示的图片
     */
    public static void displayImage(String uri, ImageView imageView, int defaultImage) {
        ImageLoader.getInstance().displayImage(uri, imageView, getOptions(defaultImage, true));
    }

    /**
     * 显示图片
     *
     * @param defaultImage 加载中、地址为空及加载失败时显示的图片
     * @param cacheOnDisk  是否缓存到磁盘
     */
    public static void displayImage(String uri, ImageView imageView, int defaultImage, boolean cacheOnDisk) {
        // Passing false keeps the image in the memory cache only.
        ImageLoader.getInstance().displayImage(uri, imageView, getOptions(defaultImage, cacheOnDisk));
    }

    /**
     * 显示图片并监听加载过程
     *
     * @param defaultImage 加载中、地址为空及加载失败时显示的图片
     */
    public static void displayImage(String uri, ImageView imageView, int defaultImage, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, getOptions(defaultImage, true), listener);
    }

    /**
     * 按宽度缩放的图片地址后缀，如 "@375w"
     *
     * @param size 尺寸档位 0..4
     */
    public static String getImageWidthSize(int size) {
        // A step outside 0..4 throws ArrayIndexOutOfBoundsException; step 4 gives "@750w".
        return "@" + IMAGE_SIZES[size] + "w";
    }

    /**
     * 按高度缩放的图片地址后缀，如 "@375h"
     *
     * @param size 尺寸档位 0..4
     */
    public static String getImageHeightSize(int size) {
        // Uses the same steps as the width suffix; step 0 gives "@100h".
        return "@" + IMAGE_SIZES[size] + "h";
    }
}
