package com.draralor.freegoumall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 个人中心的标签页ViewPager，放在上下翻页的CenterViewContainer里
 * <p>
 * Once a drag has gone past the touch slop more sideways than up or down, it asks its parents
 * not to take the gesture, so the container's page pull only gets vertical drags.
 */
public class HorizontalScrollViewPager extends ViewPager {
	private float mDownX, mDownY;
	private int mTouchSlop;

	public HorizontalScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
