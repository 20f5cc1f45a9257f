/*
 * Tab strip that follows a ViewPager, with one TextView per page title. setViewPager builds the
 * tabs from the pager's adapter and registers an internal page-change listener. That listener
 * stores the current position and scroll offset and redraws, so onDraw can slide an indicator bar
 * between tabs. It also passes each event on to an optional outside listener and recolors the
 * selected tab. Tab clicks change the pager's page, so clicks and swipes share the same drawing
 * path.
 */
package com.draralor.freegoumall.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Locale;

public class PagerSlidingTab extends LinearLayout {

    /**
     * Static and false. On API 14 and later it turns all caps off; below that, titles are
     * lowercased instead.
     */
    private static boolean UPPER_CASE = false;
    private final int DEFAULT_INDICATOR_COLOR = 0x9933B5E5;
    private final int DEFAULT_DIVIDER_COLOR = 0xff000000;
    private final int DEFAULT_TEXT_COLOR = 0xff000000;
    private final int DEFAULT_CHOOSE_TEXT_COLOR = 0x9933B5E5;
    private final int DEFAULT_BOTTOM_LINE_COLOR = 0xff000000;

    /**
     * Text size is applied in sp, and the text padding is converted from dp to pixels in
     * populateTabLayout.
     */
    private final int DEFAULT_TEXT_SIZE = 14;
    private final int DEFAULT_TEXT_PADDING = 15;

    /**
     * Width, heights and margin below are dp values. Only the bottom line height is converted to
     * pixels in the constructor, and only when no attribute replaces it.
     */
    private final int DEFAULT_DIVIDER_WIDTH = 1;
    private final int DEFAULT_INDICATOR_HEIGHT = 2;
    private final int DEFAULT_BOTTOM_LINE_HEIGHT = 1;
    private final int DEFAULT_DIVIDER_MARGIN = 8;

    private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mChooseTextColor = DEFAULT_CHOOSE_TEXT_COLOR;
    private int mDividerColor = DEFAULT_DIVIDER_COLOR;
    private int mDividerMargin = DEFAULT_DIVIDER_MARGIN;
    private int mBottomLineColor = DEFAULT_BOTTOM_LINE_COLOR;
    private int mBottomLineHeight = DEFAULT_BOTTOM_LINE_HEIGHT;

    private int mIndicatorHeight = DEFAULT_INDICATOR_HEIGHT;
    private int mDividerWidth = DEFAULT_DIVIDER_WIDTH;

    /**
     * Divider lines are drawn only when the styled attribute turns this on.
     */
    private boolean showDivider = false;
    /**
     * When true, tabs share the width through layout weights. When false, their side padding is
     * computed from the screen width.
     */
    private boolean diffFromWeight = false;

    private Paint mDividerPaint;
    /**
     * Index of the page the pager has scrolled from; onDraw uses it to find the tab under the
     * indicator.
     */
    private int mSelectedPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page, used to place the indicator between
     * two tabs.
     */
    private float mSelectionOffset;
    private ViewPager mViewPager;
    private Paint rectPaint;

    private OnTabClickListener mOnTabClickListener;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * One fixed instance so setViewPager can remove it from a previous pager before adding it to a
     * new one.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new InternalViewPagerChange();

    public interface OnTabClickListener {
        public void onTabClick(View v, int position);
    }

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * defStyle is not passed to the superclass, and attributes are read without a theme.
     */
    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the 1dp default into pixels, so a bottom line height with no attribute is
        // density-scaled.
        mBottomLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mBottomLineHeight, dm);

        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.SlidingTabLayout);
        final int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {

            int attr = typedArray.getIndex(i);
            // The case numbers are positions in R.styleable.SlidingTabLayout, so they depend on
            // the order of the attributes in that declaration.
            switch (attr) {
                case 0:
                    mIndicatorColor = typedArray.getColor(attr, DEFAULT_INDICATOR_COLOR);
                    break;
                case 1:
                    mDividerColor = typedArray.getColor(attr, DEFAULT_DIVIDER_COLOR);
                    break;
                case 2:
                    mBottomLineColor = typedArray.getColor(attr, DEFAULT_BOTTOM_LINE_COLOR);
                    break;
                case 3:
                    mChooseTextColor = typedArray.getColor(attr, DEFAULT_CHOOSE_TEXT_COLOR);
                    break;
                case 8:
                    diffFromWeight = typedArray.getBoolean(attr, diffFromWeight);
                    break;
                case 4:
                    // getDimension returns pixels; the fallback is 8dp worked out by hand with the
                    // screen density and truncated to int.
                    mDividerMargin = (int) typedArray.getDimension(attr, 8 * getResources().getDisplayMetrics().density);
                    break;
                case 5:
                    mIndicatorHeight = (int) typedArray.getDimension(attr, 2 * getResources().getDisplayMetrics().density);
                    break;
                case 6:
                    // The fallback is the pixel value already computed from the 1dp default.
                    mBottomLineHeight = typedArray.getDimensionPixelSize(attr, mBottomLineHeight);
                    break;
                case 7:
                    mDividerWidth = (int) typedArray.getDimension(attr, 1 * getResources().getDisplayMetrics().density);

                    break;
                case 9:
                    showDivider = typedArray.getBoolean(attr, showDivider);
                    break;
            }
        }
        // The TypedArray must be recycled after reading and is not touched after this line.
        typedArray.recycle();
        initView();
    }

    /**
     * 一些初始化的工作
     */
    private void initView() {
        // Needed because a LinearLayout with no background would otherwise skip onDraw, and the
        // indicator would never appear.
        setWillNotDraw(false);
        // The divider paint exists only when showDivider is true; onDraw reads it only under the
        // same flag.
        if (showDivider) {
            mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDividerPaint.setColor(mDividerColor);
            mDividerPaint.setStrokeWidth(mDividerWidth);
        }
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 重写绘制显示
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Before setViewPager adds tabs there is no child to place the indicator under.
        if (getChildCount() == 0) {
            return;
        }

        int height = getHeight();
        View selectView = getChildAt(mSelectedPosition);

        int left = selectView.getLeft();
        int right = selectView.getRight();

        // Linear interpolation toward the next tab: with offset 0.25, current left 0 and next left
        // 200, left becomes 0.75*0 + 0.25*200 = 50. A positive offset means the pager is moving
        // toward a next page, so that child is expected to exist.
        if (mSelectionOffset > 0) {
            View nextView = getChildAt(mSelectedPosition + 1);
            left = (int) (mSelectionOffset * nextView.getLeft() + (1 - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextView.getRight() + (1 - mSelectionOffset) * right);
        }
        rectPaint.setColor(mBottomLineColor);
        // The full-width bottom line is drawn first so the indicator, drawn next, lies on top of
        // it.
        canvas.drawRect(0, height - mBottomLineHeight, getWidth(), height, rectPaint);
        rectPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, rectPaint);
        if (showDivider) {
            // Runs to one before the last child, so lines fall only between tabs, each inset by
            // mDividerMargin at top and bottom.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawLine(child.getRight(), mDividerMargin, child.getRight(), height - mDividerMargin, mDividerPaint);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Existing tabs are removed even when a null pager then throws.
        removeAllViews();
        if (viewPager == null) {
            throw new RuntimeException("ViewPager不能为空");
        } else {
            // Detaching from the previous pager keeps its scroll events from moving this strip.
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            mViewPager = viewPager;
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabLayout();
            // Places the indicator under the pager's current page with no offset.
            viewPagerChange(mViewPager.getCurrentItem(), 0);
        }
    }

    // 设置外部的页面切换监听
    public void setViewPagerOnChangeListener(ViewPager.OnPageChangeListener pagerOnChangeListener) {
        // Receives every event after this strip's own handling in onPageScrolled, but before the
        // recoloring in onPageSelected.
        this.mListener = pagerOnChangeListener;
    }

    /**
     * Inner class so it can read and update the strip's fields and children directly.
     */
    private class InternalViewPagerChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Each scroll step updates the indicator position and asks for a redraw.
            viewPagerChange(position, positionOffset);
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mListener != null) {
                mListener.onPageSelected(position);
            }

            // Children are assumed to be the TextViews from populateTabLayout; the page's tab is
            // found by identity and gets the chosen color, and all others get the normal color.
            View v = getChildAt(position);

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (v == view) {
                    ((TextView) v).setTextColor(mChooseTextColor);
                } else {
                    ((TextView) view).setTextColor(mTextColor);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void populateTabLayout() {

        // The ViewPager must already have an adapter, since its count and titles drive the tabs.
        PagerAdapter adapter = mViewPager.getAdapter();
        View.OnClickListener tabOnClickListener = new TabOnClickListener();
        // Vertical text padding, 15dp converted to pixels.
        int padding = (int) (DEFAULT_TEXT_PADDING * getResources().getDisplayMetrics().density);
        int totalWidth = 0;
        ArrayList<TextView> textArray = new ArrayList<TextView>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(tabOnClickListener);
            textView.setText(adapter.getPageTitle(i));
            textView.setTextColor(mTextColor);
            if (i == mViewPager.getCurrentItem()) {
                textView.setTextColor(mChooseTextColor);
            } else {
                textView.setTextColor(mTextColor);
            }
            // setAllCaps exists from API 14; older versions change the text itself instead.
            if (Build.VERSION.SDK_INT >= 14) {

                textView.setAllCaps(UPPER_CASE);

            } else {
                if (UPPER_CASE) {
                    textView.setText(textView.getText().toString().toUpperCase(Locale.US));
                } else {
                    textView.setText(textView.getText().toString().toLowerCase(Locale.US));
                }
            }
            // Zero width with weight 1 gives each tab an equal share of the strip.
            if (diffFromWeight) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(padding, padding, padding, padding);
            } else {
                // The paint copies the TextView's pixel text size, so the measured width matches
                // what the tab draws. Each float width is added to an int, dropping its fraction.
                TextPaint paint = new TextPaint();
                paint.setTextSize(textView.getTextSize());
                float width = paint.measureText(textView.getText().toString());
                totalWidth += width;
            }

            addView(textView);
            textArray.add(textView);
        }
        if (!diffFromWeight) {
            int screenWidth = ScreenUtil.getScreenWidth(getContext());
            // Spreads the leftover screen width over both sides of every tab. For example, a
            // 1080px screen, 480px of text and 4 tabs gives (1080-480)/8 = 75px per side.
            int paddingLR = (screenWidth - totalWidth) / (adapter.getCount() * 2);
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView textView = textArray.get(i);
                textView.setPadding(paddingLR, padding, paddingLR, padding);
            }
        }
        // The list only held the tabs for the padding pass; the views stay attached as children.
        textArray.clear();
    }

    public void setOnTabClickListener(OnTabClickListener mOnTabClickListener) {
        this.mOnTabClickListener = mOnTabClickListener;
    }

    /**
     * Finds the clicked tab's index by identity and recolors every tab.
     */
    private class TabOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (v == view) {
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(v, i);
                    }
                    // Changing the page also triggers the internal onPageSelected, which applies
                    // the same coloring and informs the outside listener.
                    mViewPager.setCurrentItem(i);
                    ((TextView) v).setTextColor(mChooseTextColor);
                } else {
                    ((TextView) view).setTextColor(mTextColor);
                }
            }
        }
    }

    /**
     * Single place where pager position and offset are stored before a redraw.
     */
    private void viewPagerChange(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    /**
     * Sets the chosen color on one tab only and leaves the others as they are; the position must
     * be a valid child index.
     */
    public void setCurrentItemTextColor(int position) {
        View v = getChildAt(position);
        ((TextView) v).setTextColor(mChooseTextColor);
    }

}
