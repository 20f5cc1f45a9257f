/*
 * Shows one view per TagAdapter item in a flow layout and tracks which positions are selected.
 * Selection changes restyle a tag's selected state and optional backgrounds, capped by max_select.
 * A click is mapped to a tag through the last finger-up position recorded in onTouchEvent. An
 * adapter change rebuilds every tag view and restores the adapter's pre-checked positions.
 */
package com.draralor.freegoumall.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draralor.freegoumall.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签流布局：由TagAdapter提供标签，点击标签可选中（max_select为最多选中个数，-1不限；
 * auto_select_effect为false时点击不改变选中状态）
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    private boolean mAutoSelectEffect = true;
    private int mSelectedMax = -1;
    /** 选中的标签位置 */
    private Set<Integer> mSelectedView = new HashSet<Integer>();
    private OnTagClickListener mOnTagClickListener;
    /** 未选中与选中时标签的背景，0为不设置 */
    private int mNormalRes;
    private int mSelectedRes;
    /** 最后一次抬起手指的位置，performClick时据此找被点的标签 */
    private boolean mHasTouch = false;
    private float mTouchX;
    private float mTouchY;

    public interface OnTagClickListener {
        /**
         * 点击了标签以外的区域
         */
        void onOutSideClick(FlowLayout parent);

        /**
         * 点击了标签
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mAutoSelectEffect = ta.getBoolean(R.styleable.TagFlowLayout_auto_select_effect, true);
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    /**
     * A clickable layout lets the framework turn a finger-up into performClick.
     */
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
        if (onTagClickListener != null) {
            setClickable(true);
        }
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        // Clearing before the rebuild leaves only the adapter's pre-checked positions selected.
        mSelectedView.clear();
        changeAdapter();
    }

    /**
     * 设置标签的背景
     *
     * @param normalRes   未选中时的背景
     * @param selectedRes 选中时的背景
     */
    public void setStyle(int normalRes, int selectedRes) {
        mNormalRes = normalRes;
        mSelectedRes = selectedRes;
        for (int i = 0; i < getChildCount(); i++) {
            // Re-applies the current states so the new backgrounds show at once.
            setChildChecked(i, getChildAt(i), mSelectedView.contains(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        HashSet<Integer> preCheckedList = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            addView(tagView);
            // Pre-checked positions join the selection; setChildChecked then styles each tag to
            // match.
            if (preCheckedList.contains(i)) {
                mSelectedView.add(i);
            }
            setChildChecked(i, tagView, mSelectedView.contains(i));
        }
    }

    private void setChildChecked(int position, View view, boolean checked) {
        if (checked) {
            mSelectedView.add(position);
        } else {
            mSelectedView.remove(position);
        }
        view.setSelected(checked);
        int res = checked ? mSelectedRes : mNormalRes;
        // A resource of 0 leaves the tag's current background alone.
        if (res != 0) {
            view.setBackgroundResource(res);
        }
    }

    @Override
    public void onChanged() {
        mSelectedView.clear();
        changeAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded before super, which is where a clickable view turns the up into a click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mHasTouch = true;
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // A click with no recorded touch, e.g. one triggered from code, gets the default
        // behaviour.
        if (!mHasTouch) {
            return super.performClick();
        }
        mHasTouch = false;
        int position = findPosition((int) mTouchX, (int) mTouchY);
        if (position < 0) {
            if (mOnTagClickListener != null) {
                mOnTagClickListener.onOutSideClick(this);
            }
            return true;
        }
        View child = getChildAt(position);
        doSelect(child, position);
        if (mOnTagClickListener != null) {
            // The tag's selection has already changed by the time the listener runs.
            return mOnTagClickListener.onTagClick(child, position, this);
        }
        return true;
    }

    private void doSelect(View child, int position) {
        if (!mAutoSelectEffect) {
            return;
        }
        // Examples: a selected tag is deselected; max 1 swaps the selection; max 3 with 3 selected
        // ignores the tap; max 0 never selects.
        if (mSelectedView.contains(position)) {
            setChildChecked(position, child, false);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            // Single choice: the new tag takes over from the old one.
            int old = mSelectedView.iterator().next();
            setChildChecked(old, getChildAt(old), false);
            setChildChecked(position, child, true);
        } else if (mSelectedMax < 0 || mSelectedView.size() < mSelectedMax) {
            setChildChecked(position, child, true);
        }
    }

    private int findPosition(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            // Child bounds are in this layout's coordinates, the same space as the recorded touch.
            if (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
