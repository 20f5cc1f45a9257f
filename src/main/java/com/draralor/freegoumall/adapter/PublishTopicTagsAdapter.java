/*
 * Turns each review tag into a TextView inside a FlowLayout, using the tag's name as its text. A
 * reference to the data list is kept here alongside the one given to TagAdapter, and
 * setDataChanged swaps both before asking for a redraw.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.PublishTopicTags;
import com.draralor.freegoumall.view.flowlayout.FlowLayout;
import com.draralor.freegoumall.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 发表评论,标签页上的适配器,继承TagAdapter
 */
public class PublishTopicTagsAdapter extends TagAdapter<PublishTopicTags> {
    /**
     * getView reads labels from this field, not from the item handed in by the base class.
     */
    private List<PublishTopicTags> mDataList;

    public PublishTopicTagsAdapter(Context context, List<PublishTopicTags> datas) {
        super(context,datas);
        mDataList = datas;
    }

    //设置数据更新
    @Override
    public void setDataChanged(List<PublishTopicTags> datas){
        // Both this field and the base adapter's data are updated, so the labels and the base
        // class stay in step.
        mDataList = datas;
        notifyDataChanged();
    }

    /**
     * Each tag view is inflated against the parent for its layout parameters but is not attached
     * to it, and its text is the name at that position.
     */
    @Override
    public View getView(FlowLayout parent, int position, PublishTopicTags t) {
        //获取item布局
       TextView tag = (TextView) LayoutInflater.from(context)
               .inflate(R.layout.item_aty_publish_topic_tags, parent, false);
        //设置数据，名称
        tag.setText(mDataList.get(position).name);
        return tag;
    }
}
