/*
 * Builds a horizontal row of tab labels from a title array and tracks which one is highlighted.
 * setTopIndicatorTitle stores the labels and calls init, which inflates one item layout per label
 * and keeps its CheckedTextView in mCheckedList, tagged with its index. A click on an item only
 * reports its index to the registered OnTopIndicatorListener. The highlight moves only when the
 * caller passes that index back to setTabsDisplay.
 */
package com.draralor.freegoumall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.R;

import java.util.ArrayList;
import java.util.List;

public class TopIndicator extends LinearLayout {
    /**
     * Holds the CheckedTextView of each item in label order; setTabsDisplay walks this list to
     * restyle every item.
     */
    private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();// 存放   切换项
    /**
     * Holds the inflated item root views, in the same order as mCheckedList.
     */
    private List<View> mViewList = new ArrayList<View>();
    private Context mContext;
    private OnTopIndicatorListener mTabListener;
    private CharSequence[] mLabels = null;

    public TopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TopIndicator(Context context) {
        this(context, null);
    }

    /**
     * A null array is ignored and builds nothing; each non-null call runs init again, adding
     * another row and appending to both lists.
     */
    public void setTopIndicatorTitle(CharSequence[] label) {
        if (label != null) {
            mLabels = label;
            init();
        }
    }

    /**
     * The outer layout is vertical so the built row stacks under any earlier children. The row
     * itself is horizontal and gets MATCH_PARENT width.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.rgb(250, 250, 250));
        LinearLayout topLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams topLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Every item gets weight 1 with WRAP_CONTENT width, so the row's spare width is shared
        // equally among the labels.
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        int size = mLabels.length;
        for (int i = 0; i < size; i++) {
            // The loop variable is copied into a final local so the click listener created in this
            // iteration captures this item's index.
            final int index = i;
            View view = View.inflate(mContext, R.layout.top_indicator_item, null);
            final CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.top_indicator_item_name);
            itemName.setText(mLabels[i]);
            topLayout.addView(view, params);
            // The index is stored as an Integer tag; setTabsDisplay reads it back and compares it
            // with the requested index.
            itemName.setTag(index);
            mCheckedList.add(itemName);
            mViewList.add(view);
            // The listener is set on the whole inflated item, not only on the text view, and does
            // not change any checked state itself.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTabListener != null) {
                        mTabListener.onIndicatorSelected(index);
                    }
                }
            });
            // The first label starts out selected, styled the same way setTabsDisplay styles the
            // chosen index. The others start unchecked with black text.
            if (i == 0) {
                itemName.setChecked(true);
                itemName.setBackgroundResource(R.drawable.top_tab_unselected_holo);
                itemName.setTextColor(0xffFF3790);
            } else {
                itemName.setChecked(false);
                itemName.setTextColor(0xff000000);
            }
        }
         addView(topLayout, topLayoutParams);
    }

    /**
     * Gives exactly the item whose tag equals index the checked state, background and highlight
     * color, and clears the background of every other item. If no tag matches, nothing stays
     * highlighted. The context argument is not read.
     */
    public void setTabsDisplay(Context context, int index) {
        int size = mCheckedList.size();
        for (int i = 0; i < size; i++) {
            CheckedTextView checkedTextView = mCheckedList.get(i);
            if ((Integer) checkedTextView.getTag() == index) {
                checkedTextView.setBackgroundResource(R.drawable.top_tab_unselected_holo);
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(0xffFF3790);
            } else {
                checkedTextView.setBackgroundResource(0);
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(0xff000000);
            }
        }
    }

    public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
        mTabListener = listener;

    }

    public interface OnTopIndicatorListener {
        public void onIndicatorSelected(int index);
    }
}
