/*
 * Forwards every scroll position change of this ScrollView to one listener, which hears it twice
 * in a row: first with the view and the old and new offsets, then with the new vertical offset
 * alone.
 */
package com.draralor.freegoumall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情第一页的ScrollView，滚动时通知监听者
 */
public class DetailScrollView extends ScrollView {
	private ScrollChangedListener mScrollChangedListener;

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollChangedListener(ScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, a scroll only does the ScrollView's own work.
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
			mScrollChangedListener.onScrollChanged(t);
		}
	}

	/**
	 * Implementers must supply both callbacks, since each change calls both.
	 */
	public interface ScrollChangedListener {
		void onScrollChanged(DetailScrollView scrollView, int x, int y, int oldx, int oldy);

		/** y = the new vertical scroll position */
		void onScrollChanged(int y);
	}
}
