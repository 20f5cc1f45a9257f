/*
 * Extends ListView so that, when its first header is fully shown and the user drags down, the
 * header container grows with the drag instead of the list scrolling, then springs back when the
 * finger lifts. dispatchTouchEvent decides when a pull starts, consumes the events while zooming,
 * and cancels the list's own handling. pullHeaderToZoom and smoothScrollToTop change the
 * container's layout height around mHeaderHeight, its resting height. onScrollChanged shifts the
 * container's content for the parallax while the header scrolls off the top.
 */
package com.draralor.freegoumall.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.draralor.freegoumall.R;

/**
 * 头部可下拉放大的ListView。头部容器（第一个HeaderView）里放放大视图(zoomView)和头部视图(headerView)，
 * 两者由布局属性app:zoomView、app:headerView给出。列表在顶部时向下拉，头部容器变高，
 * 放大视图随之放大；松手后弹回原高度。app:isHeaderParallax为true(默认)时向上滚动头部有视差效果。
 */
public class PullToZoomListViewEx extends ListView implements IPullToZoom<ListView> {
    /** 手指移动距离与头部增高的比 */
    private static final float FRICTION = 2.0f;

    private FrameLayout mHeaderContainer;
    private View mZoomView;
    private View mHeaderView;
    /**
     * Resting height of the header container. setHeaderViewSize sets it; if it is still 0 when a
     * pull begins, it is read from the container.
     */
    private int mHeaderHeight;
    private boolean isZoomEnabled = true;
    private boolean isParallax = true;
    private boolean isZooming = false;
    private boolean isHideHeader = false;
    /**
     * The y position the current pull is measured from. It moves with the finger until a pull can
     * start.
     */
    private float mStartY;
    private final int mTouchSlop;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
        LayoutInflater inflater = LayoutInflater.from(context);
        int zoomViewResId = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
        if (zoomViewResId > 0) {
            mZoomView = inflater.inflate(zoomViewResId, null, false);
        }
        int headerViewResId = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
        if (headerViewResId > 0) {
            mHeaderView = inflater.inflate(headerViewResId, null, false);
        }
        isParallax = a.getBoolean(R.styleable.PullToZoomView_isHeaderParallax, true);
        // Runs after both views are inflated, so the container receives them. Because this is the
        // constructor, the container is added before any other header.
        handleStyledAttributes(a);
        a.recycle();
    }

    /**
     * 把放大视图和头部视图放进头部容器，并把容器加为列表的第一个HeaderView
     */
    @Override
    public void handleStyledAttributes(TypedArray a) {
        mHeaderContainer = new FrameLayout(getContext());
        if (mZoomView != null) {
            mHeaderContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            mHeaderContainer.addView(mHeaderView);
        }
        addHeaderView(mHeaderContainer);
    }

    /**
     * 设置头部容器的大小
     */
    public void setHeaderViewSize(int width, int height) {
        // The size is applied as list-row layout params because the container lives as a list
        // header.
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(width, height));
        mHeaderHeight = height;
    }

    public void setZoomEnabled(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public ListView getPullRootView() {
        return this;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isZoomEnabled;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public boolean isHideHeader() {
        return isHideHeader;
    }

    @Override
    public boolean isParallax() {
        return isParallax;
    }

    /**
     * 头部容器完整显示在列表顶部时才可以下拉放大
     */
    private boolean isReadyForPullStart() {
        // True only when the list shows its first row, that row is the container, and the
        // container's top has not gone above the list's top.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0) == mHeaderContainer && mHeaderContainer.getTop() >= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!isZooming) {
                if (!isReadyForPullStart()) {
                    // While the header is not fully shown, the start point follows the finger, so
                    // the pull is measured from where the list reached the top.
                    mStartY = ev.getY();
                } else if (ev.getY() - mStartY > mTouchSlop) {
                    // From here on the pull belongs to the zoom: the list and its rows get a cancel.
                    isZooming = true;
                    mStartY = ev.getY();
                    // Without setHeaderViewSize, the resting height is taken from the container's
                    // height at the first pull.
                    if (mHeaderHeight == 0) {
                        mHeaderHeight = mHeaderContainer.getHeight();
                    }
                    // The cancel is a copy of this move event, and it is recycled once ListView
                    // has handled it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (isZooming) {
                // The header grows by half the drag past the start point: dragging 150 px adds 75
                // px. Dragging back above the start gives 0, so the header never drops below its
                // resting height.
                pullHeaderToZoom((int) Math.max(0, (ev.getY() - mStartY) / FRICTION));
                // Returning true keeps the ListView from scrolling while the header zooms.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isZooming) {
                isZooming = false;
                // Lifting or cancelling ends the zoom and animates the height back; the event is
                // not passed on to the list.
                smoothScrollToTop();
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pullHeaderToZoom(int distance) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // The layout params are changed in place and then set again, so the list lays the
        // container out at the new height.
        lp.height = mHeaderHeight + distance;
        mHeaderContainer.setLayoutParams(lp);
    }

    /**
     * 松手后头部容器弹回原高度
     */
    private void smoothScrollToTop() {
        // Animates from the current height to the resting height over 200 ms, applying each value
        // as the container's layout height.
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                mHeaderContainer.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // AbsListView calls this on every scroll of its rows, whatever OnScrollListener is set.
        if (isParallax() && mHeaderContainer != null) {
            // How far the container has scrolled off the top: for a 600 px header whose bottom is
            // at 400, f is 200.
            float f = mHeaderHeight - mHeaderContainer.getBottom();
            if (f > 0 && f < mHeaderHeight && getFirstVisiblePosition() == 0) {
                // Scrolling the content by -0.65 * f (here -130) moves it down inside the
                // container. The content then rises only 70 px while the list moved 200.
                mHeaderContainer.scrollTo(0, -(int) (0.65 * f));
            } else if (mHeaderContainer.getScrollY() != 0) {
                // Once the header is fully shown, fully gone, or the first row is no longer
                // visible, the content shift is reset to 0.
                mHeaderContainer.scrollTo(0, 0);
            }
        }
    }
}
