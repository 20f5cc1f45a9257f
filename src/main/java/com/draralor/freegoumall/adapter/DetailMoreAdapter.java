/*
 * Renders a mixed list of topic entries in which the type field selects the row style. Type 0 is
 * an official entry with a fixed avatar, two visible badges, the app name plus "推荐" and the title.
 * Type 1 is a user entry with a loaded avatar, hidden badges, a possibly masked user name and the
 * message. The time line is set for every row, using the pattern yyyy-MM-dd HH:mm.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.view.RoundImageView;

import java.util.ArrayList;

public class DetailMoreAdapter extends FGBaseAdapter<TopicList.Topic, ListView> {

    public DetailMoreAdapter(Context context, ArrayList<TopicList.Topic> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            // Uses the context field inherited from FGBaseAdapter, not a field of its own.
            view = View.inflate(context, R.layout.item_aty_detail_more, null);
            holder = new ViewHolder();
            holder.iv_official_k = (ImageView) view.findViewById(R.id.iv_official_k);
            holder.iv_official_v = (ImageView) view.findViewById(R.id.iv_official_v);
            holder.iv_detail_more_face = (RoundImageView) view.findViewById(R.id.iv_detail_more_face);
            holder.iv_detail_more_name = (TextView) view.findViewById(R.id.iv_detail_more_name);
            holder.iv_detail_more_time = (TextView) view.findViewById(R.id.iv_detail_more_time);
            holder.iv_detail_more_message = (TextView) view.findViewById(R.id.iv_detail_more_message);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position < list.size()) {
            holder.iv_detail_more_time.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(position).time));
            // For a type other than 0 or 1, only the time is updated and the other views keep the
            // values of the recycled row.
            if (list.get(position).type == 0) {
                holder.iv_detail_more_face.setImageResource(R.drawable.official_face);
                // Badge visibility is set in both branches because recycled views carry the
                // previous row's state.
                holder.iv_official_k.setVisibility(View.VISIBLE);
                holder.iv_official_v.setVisibility(View.VISIBLE);
                /** V的姓名没有写死，拼接app应用名称以及“推荐” */
                holder.iv_detail_more_name.setText(context.getResources().getString(R.string.app_name) + "推荐");
                holder.iv_detail_more_message.setText(list.get(position).title);
            } else if (list.get(position).type == 1) {
                // avatar_default is passed as the default drawable for the face image.
                ImageLoaderUtil.displayImage(list.get(position).face, holder.iv_detail_more_face, R.drawable.avatar_default);
                holder.iv_official_k.setVisibility(View.GONE);
                holder.iv_official_v.setVisibility(View.GONE);
                String userName = list.get(position).customer_name;
                // Same masking rule as the comment list: a null name is left as is, and a name
                // that isTelephone accepts goes through hideTelephone.
                userName = (userName != null && InputFormatUtil.isTelephone(userName)) ? InputFormatUtil.hideTelephone(userName) : userName;
                holder.iv_detail_more_name.setText(userName);
                holder.iv_detail_more_message.setText(list.get(position).message);
            }
        }
        return view;
    }

    class ViewHolder {
        ImageView iv_official_k;
        ImageView iv_detail_more_type;
        ImageView iv_official_v;
        TextView iv_detail_more_time;
        RoundImageView iv_detail_more_face;
        TextView iv_detail_more_name;
        TextView iv_detail_more_message;
    }
}
