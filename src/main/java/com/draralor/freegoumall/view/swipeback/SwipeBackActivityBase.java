/*
 * Contract for an activity that exposes its SwipeBackLayout, can scroll away to finish, and can
 * turn swiping on or off.
 */
package com.draralor.freegoumall.view.swipeback;

/**
 * 滑动返回接口
 */

public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void scrollToFinishActivity();

    void setSwipeBackEnable(boolean enable);
}
