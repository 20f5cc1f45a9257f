/*
 * Fills the cells of a GridView of liked topics with a cover image, the topic text, an author
 * avatar and name, and a like count. Cells are recycled, and the view lookups are cached in a
 * ViewHolder stored as the view's tag. Topic type 0 gets the official avatar, two badge images and
 * a fixed label. Type 1 gets the user's own avatar and name, with the name masked when it is a
 * phone number.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;

import java.util.List;

/**
 * FragHisLiked的GridView适配器
 *
 */
public class HisLikedFragGVAdapter extends FGBaseAdapter<TopicList.Topic, GridView> {

    public HisLikedFragGVAdapter(Context context, List<TopicList.Topic> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder viewHolder;
        // First use inflates the cell and caches its child views; a recycled convertView reuses
        // the cached holder.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_fragment_user_shared_list, null);
            viewHolder = new ViewHolder();
            viewHolder.itemMainImg = (ImageView) view.findViewById(R.id.item_frag_user_shared_img);
            viewHolder.itemDesc = (TextView) view.findViewById(R.id.item_frag_user_shared_desc);
            viewHolder.itemFace = (ImageView) view.findViewById(R.id.item_frag_user_shared_face);
            viewHolder.item_frag_user_shared_official_k = (ImageView) view.findViewById(R.id.item_frag_user_shared_official_k);
            viewHolder.item_frag_user_shared_official_v = (ImageView) view.findViewById(R.id.item_frag_user_shared_official_v);
            viewHolder.itemName = (TextView) view.findViewById(R.id.item_frag_user_shared_name);
            viewHolder.itemLikes = (TextView) view.findViewById(R.id.item_frag_user_shared_likes);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        //用户分享
        TopicList.Topic topic = list.get(position);
        // The size suffix from getImageWidthSize(2) is appended to the image URL, and the
        // placeholder shows while it loads.
        ImageLoaderUtil.displayImage(topic.face_image + ImageLoaderUtil.getImageWidthSize(2), viewHolder.itemMainImg, R.drawable.placeholder_image2);
        viewHolder.itemDesc.setText(topic.topic);
        //条目是否来自官方
        if(topic.type == 0){
            viewHolder.itemFace.setImageResource(R.drawable.official_face);
            viewHolder.item_frag_user_shared_official_k.setVisibility(View.VISIBLE);
            viewHolder.item_frag_user_shared_official_v.setVisibility(View.VISIBLE);
            viewHolder.itemName.setText("哟西推荐");
        }else if(topic.type == 1){
            ImageLoaderUtil.displayImage(topic.face + ImageLoaderUtil.getImageWidthSize(0), viewHolder.itemFace, R.drawable.avatar_default);
            viewHolder.item_frag_user_shared_official_k.setVisibility(View.GONE);
            viewHolder.item_frag_user_shared_official_v.setVisibility(View.GONE);
            String userName = topic.username;
            // Names that InputFormatUtil recognises as a phone number are shown masked by
            // hideTelephone; a null name skips the check.
            if(userName != null && InputFormatUtil.isTelephone(userName)){
                userName = InputFormatUtil.hideTelephone(userName);
            }
            viewHolder.itemName.setText(userName);
        }
        //喜欢的数量
        viewHolder.itemLikes.setText(String.valueOf(topic.likes));
        return view;
    }

    class ViewHolder {
        ImageView itemMainImg,itemFace,item_frag_user_shared_official_k,item_frag_user_shared_official_v;
        TextView itemDesc,itemName,itemLikes;
    }


}
