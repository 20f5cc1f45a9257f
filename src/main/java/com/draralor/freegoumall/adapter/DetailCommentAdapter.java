/*
 * Shows product comments as rows with a user name, creation time, text and an optional picture
 * grid. Row views are recycled through a tag-stored holder. User names that InputFormatUtil
 * recognises as phone numbers are shown in masked form.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.DetailComment;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.view.NoScrollGridView;
import com.draralor.freegoumall.view.RoundImageView;

import java.util.List;

public class DetailCommentAdapter extends FGBaseAdapter<DetailComment.Comment, ListView> {

    private Context mContext;

    public DetailCommentAdapter(Context context, List<DetailComment.Comment> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // The holder caches every child view, including the avatar and the favourite count. Only
        // the name, time, text and picture grid are bound below.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_aty_detail_comment, null);
            holder = new ViewHolder();

            holder.iv_comment_avatar = (RoundImageView) view.findViewById(R.id.iv_comment_avatar);
            holder.tv_comment_user_name = (TextView) view.findViewById(R.id.tv_comment_user_name);
            holder.tv_comment_created = (TextView) view.findViewById(R.id.tv_comment_created);
            holder.tv_comment_fav = (TextView) view.findViewById(R.id.tv_comment_fav);
            holder.tv_comment_desc = (TextView) view.findViewById(R.id.tv_comment_desc);
            holder.gv_comment_img = (NoScrollGridView) view.findViewById(R.id.gv_comment_img);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (position < list.size()) {
            String userName = list.get(position).username;
            // A null name skips the phone check and is shown as null. A name that isTelephone
            // accepts is replaced by hideTelephone's output.
            userName = (userName!=null && InputFormatUtil.isTelephone(userName))?InputFormatUtil.hideTelephone(userName):userName;
            holder.tv_comment_user_name.setText(userName);
            holder.tv_comment_created.setText(list.get(position).created);
            holder.tv_comment_desc.setText(list.get(position).remark_content);

            // pictureList must be non-null, since size() is called on it. A new
            // DetailCommentGridAdapter is built for every bind rather than reused.
            if(list.get(position).pictureList.size() >0) {
                DetailCommentGridAdapter adapter = new DetailCommentGridAdapter(mContext, list.get(position).pictureList);
                holder.gv_comment_img.setAdapter(adapter);
            } else {
                // 复用的条目不保留上一条评论的图片
                holder.gv_comment_img.setAdapter(null);
            }
        }
        return view;
    }

    public class ViewHolder {
        RoundImageView iv_comment_avatar;
        TextView tv_comment_user_name;
        TextView tv_comment_created;
        TextView tv_comment_fav;
        TextView tv_comment_desc;
        NoScrollGridView gv_comment_img;
    }
}
