/*
 * Contract for a source that hands its media items to an OnImagesLoadedListener.
 */
package com.draralor.freegoumall.impl;

/**
 * 数据源：有数据
 */
public interface DataSource {

    void provideMediaItems(OnImagesLoadedListener listener);
}
