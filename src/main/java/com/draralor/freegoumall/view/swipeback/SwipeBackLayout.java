package com.draralor.freegoumall.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动返回布局: holds the activity's content view. Dragging it from the left edge moves it to the
 * right; let go past the threshold (or with a flick to the right) it slides out and the activity
 * finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Edge flag of a swipe from the left edge, passed to SwipeListener.onEdgeTouch.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * Share of the width the content has to be dragged for the activity to close on release.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    /**
     * Slide a little past the width, so the content is surely gone when the activity finishes.
     */
    private static final int OVERSCROLL_DISTANCE = 10;

    private Activity mActivity;
    private View mContentView;
    private ViewDragHelper mDragHelper;
    private boolean mEnable = true;
    private float mScrollPercent;
    private int mContentLeft;
    private List<SwipeListener> mListeners = new ArrayList<SwipeListener>();

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        mDragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /**
     * 是否允许滑动返回
     */
    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Slides the content out to the right; the activity finishes when it is gone.
     */
    public void scrollToFinishActivity() {
        mDragHelper.smoothSlideViewTo(mContentView,
                mContentView.getWidth() + OVERSCROLL_DISTANCE, 0);
        invalidate();
    }

    /**
     * Moves the activity's content view (the child of android.R.id.content) into this layout and
     * puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mContentView = content.getChildAt(0);
        content.removeView(mContentView);
        addView(mContentView);
        content.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Keeps the dragged offset when the content is laid out again during a swipe.
        if (mContentView != null) {
            mContentView.layout(mContentLeft, 0,
                    mContentLeft + mContentView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        /**
         * onScrollOverThreshold fires once per crossing of the threshold.
         */
        private boolean mIsScrollOverValid;

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            boolean ret = mDragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            if (ret) {
                for (SwipeListener listener : mListeners) {
                    listener.onEdgeTouch(EDGE_LEFT);
                }
                mIsScrollOverValid = true;
            }
            return ret;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            mScrollPercent = Math.abs((float) left / mContentView.getWidth());
            invalidate();

            if (mScrollPercent < SCROLL_THRESHOLD) {
                mIsScrollOverValid = true;
            } else if (mIsScrollOverValid
                    && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                mIsScrollOverValid = false;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }

            if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
                mActivity.finish();
                // The content has slid away already.
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = xvel > 0 || xvel == 0 && mScrollPercent > SCROLL_THRESHOLD
                    ? releasedChild.getWidth() + OVERSCROLL_DISTANCE : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : mListeners) {
                listener.onScrollStateChange(state, mScrollPercent);
            }
        }
    }

    /**
     * 滑动返回的监听
     */
    public interface SwipeListener {
        /**
         * @param state         ViewDragHelper.STATE_IDLE, STATE_DRAGGING or STATE_SETTLING
         * @param scrollPercent share of the width the content is moved, 0..1
         */
        void onScrollStateChange(int state, float scrollPercent);

        /**
         * A swipe starts at an edge.
         *
         * @param edgeFlag EDGE_LEFT
         */
        void onEdgeTouch(int edgeFlag);

        /**
         * The content is dragged past the threshold: releasing it now finishes the activity.
         */
        void onScrollOverThreshold();
    }
}
