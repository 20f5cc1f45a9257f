/*
 * Fills a GridView with shared topics, one cell per item. Each cell shows the main image and
 * message, the author's avatar and name with telephone-shaped names masked, and the like count. It
 * attaches no click handling, and each getView call reuses the holder kept in the cell's tag.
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

public class UserSharedFragGVAdapter extends FGBaseAdapter<TopicList.Topic, GridView> {

    public UserSharedFragGVAdapter(Context context, List<TopicList.Topic> list) {
        super(context , list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_fragment_user_shared_list, null);
            holder = new ViewHolder();

            holder.itemMainImg = (ImageView) convertView.findViewById(R.id.item_frag_user_shared_img);
            holder.itemDesc = (TextView) convertView.findViewById(R.id.item_frag_user_shared_desc);
            holder.itemFace = (ImageView) convertView.findViewById(R.id.item_frag_user_shared_face);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_frag_user_shared_name);
            holder.itemLikes = (TextView) convertView.findViewById(R.id.item_frag_user_shared_likes);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicList.Topic item = list.get(position);
        // A null item leaves the cell as inflated or as last bound, since none of its views are
        // touched.
        if (item != null) {
            // The main image asks for size suffix 2 and the avatar for size 0 from
            // getImageWidthSize, each with its own placeholder.
            ImageLoaderUtil.displayImage(item.main_image + ImageLoaderUtil.getImageWidthSize(2),
                    holder.itemMainImg, R.drawable.placeholder_image2);
            holder.itemDesc.setText(item.message);
            ImageLoaderUtil.displayImage(item.face + ImageLoaderUtil.getImageWidthSize(0),
                    holder.itemFace, R.drawable.avatar_default);

            String userName = item.customer_name;
            if (userName != null && InputFormatUtil.isTelephone(userName)) {
                userName = InputFormatUtil.hideTelephone(userName);
            }
            holder.itemName.setText(userName);
            // Joined with "" so setText gets text rather than an int it would treat as a resource
            // id.
            holder.itemLikes.setText(item.likes + "");
        }
        return convertView;
    }
    
    /**
     * Holds the five child views so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView itemMainImg;
        TextView itemDesc;
        ImageView itemFace;
        TextView itemName;
        TextView itemLikes;
    }

}
