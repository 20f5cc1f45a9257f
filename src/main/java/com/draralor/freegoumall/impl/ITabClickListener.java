/*
 * Callback that is told which tab index was clicked, given as currentItem.
 */
package com.draralor.freegoumall.impl;

/**
 * 感应tab点击事件
 */
public interface ITabClickListener {

    void onClick(int currentItem);
}
