/*
 * Tag adapter over a list of topic labels that shows each label's name field in a TextView
 * inflated from the topic search item layout.
 */
package com.draralor.freegoumall.view.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.TopicLabelList;

import java.util.List;

/**
 * 话题搜索列表
 */
public class TopicSearchAdapter extends TagAdapter<TopicLabelList.TopicLabel> {

    public TopicSearchAdapter(Context context, List<TopicLabelList.TopicLabel> list) {
        super(context, list);
    }

    @Override
    public View getView(FlowLayout parent, int position, final TopicLabelList.TopicLabel item) {
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_aty_topic_search_label, parent, false);
        // Only the name field is shown; other fields of the label are not used here.
        tv.setText(item.name);
        return tv;
    }
}
