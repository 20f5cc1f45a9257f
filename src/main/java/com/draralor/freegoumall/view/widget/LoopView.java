/*
 * Draws a vertical wheel of text rows. The scroll position mOffset decides which row sits in the
 * middle band. Drags change mOffset directly and flings run through the OverScroller, but every
 * change passes through setOffset, which clamps it and reports a new selection to the listener.
 * Touch events go to the GestureDetector first; onTouchEvent and computeScroll then decide when
 * settle snaps the wheel to the nearest row. computeScroll copies the scroller's position into
 * mOffset on each frame while it runs. Row height is twice the text size, so setTextSize must run
 * before offsets are divided by mItemHeight; the constructor calls it.
 */
package com.draralor.freegoumall.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择一项，中间一行为选中项。
 * 选中项变化时回调OnItemSelectedListener。
 */
public class LoopView extends View {
    private static final int COLOR_NORMAL = 0xffafafaf;
    private static final int COLOR_CENTER = 0xff313131;
    private static final int COLOR_DIVIDER = 0xffd5d5d5;

    private List<String> mItems;
    private OnItemSelectedListener mListener;
    /** 选中项位置 */
    private int mSelected = 0;
    /** 中间一行上下各显示的行数 */
    private int mHrCounts = 3;
    private float mItemHeight;
    /** 当前滚动距离，等于mSelected * mItemHeight时正好停在选中项上 */
    private float mOffset = 0;
    /**
     * True only from scrollBy until that fling's scroller stops. It tells computeScroll to settle
     * once afterwards, and it stops onTouchEvent from settling over a fling that has just begun.
     */
    private boolean mFlinging = false;

    private final Paint mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintDivider = new Paint();
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintNormal.setColor(COLOR_NORMAL);
        mPaintNormal.setTextAlign(Paint.Align.CENTER);
        mPaintCenter.setColor(COLOR_CENTER);
        mPaintCenter.setTextAlign(Paint.Align.CENTER);
        mPaintDivider.setColor(COLOR_DIVIDER);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops any fling or snap animation, so the wheel follows the finger from
                // where it is.
                mScroller.forceFinished(true);
                mFlinging = false;
                // Keeps parent views such as scrolling containers from taking over the vertical
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later rows toward the middle.
                setOffset(mOffset + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrollBy(velocityY);
                return true;
            }
        });
        // This also sets mItemHeight; until it runs the row height is 0.
        setTextSize(16);
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 设置显示内容，选中第一项
     */
    public void setItems(List<String> items) {
        mItems = items;
        mScroller.forceFinished(true);
        mFlinging = false;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * 设置选中项
     */
    public void setInitPosition(int position) {
        mScroller.forceFinished(true);
        mFlinging = false;
        // Sets the selection without calling the listener; only setOffset reports changes.
        mSelected = position;
        mOffset = position * mItemHeight;
        invalidate();
    }

    public int getSelectedItem() {
        return mSelected;
    }

    /**
     * 设置字体大小
     *
     * @param size 单位sp
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        mPaintNormal.setTextSize(px);
        mPaintCenter.setTextSize(px);
        // Rows are two text heights tall: 16 sp at a scaled density of 2 gives a px of 32 and rows
        // of 64 px.
        mItemHeight = px * 2;
        // Derives the offset again from the selection, so the same row stays centred after the row
        // height changes.
        mOffset = mSelected * mItemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * 设置中间一行上下各显示的行数
     */
    public void setViewHrCounts(int counts) {
        mHrCounts = counts;
        requestLayout();
        invalidate();
    }

    /**
     * 设置选中项文字的宽度缩放比
     */
    public void setViewScaleX(float scaleX) {
        mPaintCenter.setTextScaleX(scaleX);
        invalidate();
    }

    /**
     * 以给定的速度（像素/秒，向下为正）滑动，停下后对齐到最近的一项
     */
    public void scrollBy(float velocityY) {
        mScroller.forceFinished(true);
        // The sign is flipped because the offset grows as the content moves up. The fling is
        // bounded to 0..maxOffset, so it cannot pass the first or last row.
        mScroller.fling(0, (int) mOffset, 0, (int) -velocityY, 0, 0, 0, (int) maxOffset());
        mFlinging = true;
        invalidate();
    }

    /**
     * This is the offset at which the last row is centred: with 5 rows of 64 px it is 4 * 64 =
     * 256. It is 0 when there are no items.
     */
    private float maxOffset() {
        return mItems == null || mItems.isEmpty() ? 0 : (mItems.size() - 1) * mItemHeight;
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(offset, maxOffset()));
        // Picks the row nearest the offset: 100 / 64 = 1.56 rounds to row 2.
        int selected = Math.round(mOffset / mItemHeight);
        if (selected != mSelected) {
            mSelected = selected;
            if (mListener != null) {
                mListener.onItemSelected(this, selected);
            }
        }
        invalidate();
    }

    /** 对齐到最近的一项 */
    private void settle() {
        // The target is the nearest whole-row offset. This scroll is not flagged as a fling, so
        // when it ends computeScroll does not settle again.
        int target = (int) (Math.round(mOffset / mItemHeight) * mItemHeight);
        mScroller.startScroll(0, (int) mOffset, 0, target - (int) mOffset, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its position is fed through setOffset, so flings and snaps also
        // clamp the offset and update the selection.
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrY());
        } else if (mFlinging) {
            mFlinging = false;
            // The fling has come to rest, possibly between rows, so it is snapped once.
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This call must come first: on a fling, onFling sets mFlinging during it, so the
        // finger-up check below skips settle and lets the fling finish.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlinging) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height holds one centre row plus mHrCounts rows above and below: 64 px rows with 3
        // on each side give 7 * 64 = 448 px, plus padding.
        int height = (int) (mItemHeight * (mHrCounts * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top of the middle band, which lies between the two divider lines.
        float centerTop = (getHeight() - mItemHeight) / 2;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mPaintDivider);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mPaintDivider);
        if (mItems == null) {
            return;
        }
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaintNormal.getFontMetrics();
        // Places the baseline so that the midpoint of the font's top and bottom lands at half the
        // row height.
        float baseline = (mItemHeight - fm.bottom - fm.top) / 2;
        // The row nearest the middle band is drawn with the darker centre paint.
        int nearest = Math.round(mOffset / mItemHeight);
        for (int i = 0; i < mItems.size(); i++) {
            // Row i is centred exactly when mOffset equals i * mItemHeight.
            float top = centerTop + i * mItemHeight - mOffset;
            // Rows that lie wholly above or below the view are skipped.
            if (top + mItemHeight < 0 || top > getHeight()) {
                continue;
            }
            canvas.drawText(mItems.get(i), x, top + baseline, i == nearest ? mPaintCenter : mPaintNormal);
        }
    }
}
