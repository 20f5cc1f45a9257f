/*
 * Callback that receives the LoopView and the index of the item it selected.
 */
package com.draralor.freegoumall.view.widget;

/**
 * 选择事件回调
 */
public interface OnItemSelectedListener {
    void onItemSelected(LoopView loopView, int index);
}
