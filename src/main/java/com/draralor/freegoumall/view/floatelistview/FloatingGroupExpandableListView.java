/*
 * Keeps an expanded group's header row visible at the top of the list while that group's children
 * scroll beneath it. After each normal draw, updateFloatingView reads the first visible row. When
 * the group changes it binds and measures a separate group view from the adapter, then works out
 * how far the next group row pushes that view up, and dispatchDraw paints it over the rows.
 * dispatchTouchEvent holds back a down that lands on the painted copy. A tap then clicks an inner
 * clickable view or the group itself, while a drag replays the down to the list so it scrolls.
 */
package com.draralor.freegoumall.view.floatelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 悬浮组头的ExpandableListView：当前组的组视图滚出顶部后，一份组视图悬浮画在列表顶部，
 * 直到下一组的组视图把它顶上去。点击悬浮组视图时，点到其中可点击的视图就执行它的点击，
 * 否则当作点击了这个组；在悬浮组视图上拖动照常滚动列表。
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    /** 悬浮的组视图，由Adapter的getGroupView得到 */
    private View mFloatingView;
    /** 悬浮组视图对应的组，-1为需要重新取组视图 */
    private int mFloatingGroup = -1;
    /**
     * Top of the floating copy in list coordinates: the top padding normally, less (even negative)
     * while the next group row pushes it up; touch hit-testing uses it too.
     */
    private int mFloatingTop;
    /**
     * Recomputed on every draw, so touches hit the copy only as it was last drawn.
     */
    private boolean mShowFloating = false;
    /** 手指按在悬浮组视图上 */
    private boolean mTouchOnFloating = false;
    /**
     * Down position and time, kept so a drag can replay the withheld down to the list.
     */
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private final int mTouchSlop;

    public FloatingGroupExpandableListView(Context context) {
        this(context, null);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Data or layout changed: the floating copy is rebound on the next draw.
        mFloatingGroup = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the copy paints over them.
        super.dispatchDraw(canvas);
        updateFloatingView();
        if (mShowFloating) {
            canvas.save();
            // The copy was laid out at 0,0 with the padded width, so the canvas supplies its
            // offset.
            canvas.translate(getPaddingLeft(), mFloatingTop);
            mFloatingView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 根据第一个可见项决定是否显示悬浮组视图、显示哪一组以及它的位置
     */
    private void updateFloatingView() {
        // Cleared first so every early return leaves the copy hidden.
        mShowFloating = false;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int type = getPackedPositionType(packed);
        if (type == PACKED_POSITION_TYPE_NULL) {// 列表的HeaderView或FooterView
            return;
        }
        int group = getPackedPositionGroup(packed);
        // No copy for a collapsed group, or while the group's own row is still fully below the top
        // padding; e.g. with paddingTop 0 and first row top 0 nothing floats.
        if (!isGroupExpanded(group)
                || (type == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (group != mFloatingGroup || mFloatingView == null) {
            // The old copy is passed as convertView so the adapter can reuse it; isExpanded is
            // true because only expanded groups get here.
            mFloatingView = adapter.getGroupView(group, true, mFloatingView, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams lp = mFloatingView.getLayoutParams();
            // A fixed positive height from the layout params is used exactly; otherwise the view
            // picks its own height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mFloatingView.measure(widthSpec, heightSpec);
            mFloatingView.layout(0, 0, mFloatingView.getMeasuredWidth(), mFloatingView.getMeasuredHeight());
            mFloatingGroup = group;
        }
        mFloatingTop = getPaddingTop();
        // The next group's row (or a footer) pushes the floating copy up.
        for (int i = 1; i < getChildCount(); i++) {
            int nextType = getPackedPositionType(getExpandableListPosition(first + i));
            if (nextType != PACKED_POSITION_TYPE_CHILD) {
                int top = getChildAt(i).getTop();
                if (top < mFloatingTop + mFloatingView.getHeight()) {
                    mFloatingTop = top - mFloatingView.getHeight();
                }
                break;
            }
        }
        mShowFloating = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Only y is tested, since the copy spans the list's width.
            mTouchOnFloating = mShowFloating && ev.getY() >= mFloatingTop
                    && ev.getY() < mFloatingTop + mFloatingView.getHeight();
            if (mTouchOnFloating) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTime = ev.getDownTime();
                // Not passed on, so the list never sees this down while it may still become a tap.
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTouchOnFloating) {
                // Movement within the touch slop keeps it a possible tap and stays swallowed.
                if (Math.abs(ev.getX() - mDownX) <= mTouchSlop && Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                    return true;
                }
                // A drag: the list gets the held-back down and scrolls from here.
                mTouchOnFloating = false;
                // Rebuilt with the original down time and coordinates; after the break the current
                // move also goes to the list.
                MotionEvent down = MotionEvent.obtain(mDownTime, ev.getEventTime(), MotionEvent.ACTION_DOWN,
                        mDownX, mDownY, 0);
                super.dispatchTouchEvent(down);
                down.recycle();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mTouchOnFloating) {
                mTouchOnFloating = false;
                // Converted into the copy's own coordinates before hit-testing.
                clickFloatingView(ev.getX() - getPaddingLeft(), ev.getY() - mFloatingTop);
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mTouchOnFloating) {
                mTouchOnFloating = false;
                // The list never saw the down, so it must not see the cancel either.
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void clickFloatingView(float x, float y) {
        View target = findClickableView(mFloatingView, x, y);
        if (target != null) {
            target.performClick();
        } else {
            // Goes through performItemClick with the group's flat position and id, so the list
            // treats it like a tap on the real group row.
            int flatPosition = getFlatListPosition(getPackedPositionForGroup(mFloatingGroup));
            performItemClick(mFloatingView, flatPosition, getExpandableListAdapter().getGroupId(mFloatingGroup));
        }
    }

    /**
     * 找到(x, y)处最里层的可点击视图，坐标相对于view
     */
    private View findClickableView(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are checked last-drawn first, so the topmost one under the point wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View found = findClickableView(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // A deeper clickable match is preferred; otherwise this view counts only if it is
        // clickable itself.
        return view.isClickable() ? view : null;
    }
}
