package com.draralor.freegoumall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 订单/优惠券页的ViewPager
 * <p>
 * A ViewPager builds the neighbours of the shown page as well; the pages placed here are
 * fragments that load their data only once they are shown (setUserVisibleHint), so nothing is
 * fetched for a page before the user opens it.
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener);
	}

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
