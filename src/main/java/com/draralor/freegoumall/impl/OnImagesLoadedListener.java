/*
 * Callback that receives the loaded list of ImageSet entries.
 */
package com.draralor.freegoumall.impl;

import com.draralor.freegoumall.bean.ImageSet;

import java.util.List;

/**
 * 当图片内容加载完成
 */
public interface OnImagesLoadedListener {

    void onImagesLoaded(List<ImageSet> holders);
}
