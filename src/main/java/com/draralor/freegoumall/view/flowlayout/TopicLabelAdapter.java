/*
 * Tag adapter over a String array that shows each string in a TextView inflated from the topic
 * label item layout.
 */
package com.draralor.freegoumall.view.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.R;

/**
 * 常用标签
 */
public class TopicLabelAdapter extends TagAdapter<String> {

    public TopicLabelAdapter(Context context, String[] list) {
        super(context, list);
    }

    @Override
    public View getView(FlowLayout parent, int position, final String item) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view. The layout's root must be a TextView, or the cast fails.
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_aty_topic_label, parent, false);
        tv.setText(item);
        return tv;
    }

}
