/*
 * Fills a ListView with each topic's main image in a square view. It loads through ImageLoaderUtil
 * only when a recycled row does not already show the same image. setListener stores a click
 * listener in the public field.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.view.SquareImageView;

import java.util.List;

public class UserTopicAdapter extends FGBaseAdapter<TopicList.Topic, ListView> {

    public View.OnClickListener mOnClickListener;

    public UserTopicAdapter(Context context, List<TopicList.Topic> list) {
        super(context , list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_frag_user_topic, null);
            holder = new ViewHolder();
            holder.iv_topic_image = (SquareImageView) view.findViewById(R.id.iv_topic_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // item is used without a null check, so list entries must be non-null.
        TopicList.Topic item = list.get(position);

        // Only reload when the recycled view shows a different image
        Object tag = holder.iv_topic_image.getTag();
        if (tag == null || !tag.toString().equals(item.main_image)) {
            ImageLoaderUtil.displayImage(item.main_image + ImageLoaderUtil.getImageWidthSize(1),
                    holder.iv_topic_image, R.drawable.placeholder_image2);
            holder.iv_topic_image.setTag(item.main_image);
        }
        
        return view;
    }

    public void setListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public class ViewHolder {
        SquareImageView iv_topic_image;
    }
}
