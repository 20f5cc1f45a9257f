package com.draralor.freegoumall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 个人中心的上下两页容器
 * <p>
 * A ViewContainer whose page 1 (the tab lists) cannot tell by itself whether its list is at the
 * top, so the owner sets canPullDown for it. On page 0 a pull down stretches the header view
 * (setmHeaderView) from its bottom edge over the opened gap and springs back on release.
 * The scroll listener hears every scrollY: negative while pulled down, 0 on page 0, the height
 * of page 0 on page 1. OnViewChangeListener is the one inherited from ViewContainer.
 */
public class CenterViewContainer extends ViewContainer {
	/** 第二页的列表在顶部时才可下拉回第一页 */
	public boolean canPullDown = true;
	private View mHeaderView;
	private OnScrollListener mOnScrollListener;

	public CenterViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setmHeaderView(View headerView) {
		mHeaderView = headerView;
		// The stretched header draws outside its own and its parents' bounds.
		for (ViewParent p = headerView.getParent(); p instanceof ViewGroup; p = p.getParent()) {
			((ViewGroup) p).setClipChildren(false);
			if (p == this) {
				break;
			}
		}
	}

	@Override
	protected boolean canPull(float dy) {
		if (getChildCount() < 2) {
			return false;
		}
		if (mCurrentView == 1 && dy > 0) {
			return canPullDown;
		}
		if (mCurrentView == 0 && dy > 0) {
			return mHeaderView != null && !getChildAt(0).canScrollVertically(-1);
		}
		return super.canPull(dy);
	}

	@Override
	protected int getMinScrollY() {
		return mHeaderView == null ? 0 : -mHeaderView.getHeight() / 2;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mHeaderView != null && mHeaderView.getHeight() > 0) {
			float scale = t < 0 ? 1f - t / (float) mHeaderView.getHeight() : 1f;
			mHeaderView.setPivotX(mHeaderView.getWidth() / 2f);
			mHeaderView.setPivotY(mHeaderView.getHeight());
			mHeaderView.setScaleX(scale);
			mHeaderView.setScaleY(scale);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
