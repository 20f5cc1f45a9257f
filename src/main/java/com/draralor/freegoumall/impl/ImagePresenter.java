/*
 * Contract for showing the image at a URI in an ImageView, limited by maxSize.
 */
package com.draralor.freegoumall.impl;

import android.widget.ImageView;

/**
 * 展示图片
 */
public interface ImagePresenter {

    void onPresentImage(ImageView imageView, String uri,
                        int maxSize);
}
