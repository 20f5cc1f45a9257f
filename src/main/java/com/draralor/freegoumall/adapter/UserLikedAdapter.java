/*
 * Fills a ListView with users who liked topics, each row pairing the liker's avatar, name, time
 * and follow button with the liked topic's image, text, creation time and like count. One public
 * click listener receives taps on the user area, the follow button and the topic block. The user
 * area and the button are tagged with customer_id, and the topic block with the row position.
 * setAttention rewrites follow state in the backing list and rebinds. isMineLike sets one
 * like-icon state that applies to all rows.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.CenterLiked;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.RoundImageView;

import java.util.List;

public class UserLikedAdapter extends FGBaseAdapter<CenterLiked.UserLiked, ListView> {

    public View.OnClickListener mOnClickListener;
    /**
     * Applied to every row's like icon alike rather than per item, and it takes effect on the next
     * bind after isMineLike.
     */
    private boolean isMineLike = false;

    public UserLikedAdapter(Context context, List<CenterLiked.UserLiked> list) {
        super(context , list);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_frag_user_liked, null);
            holder = new ViewHolder();
            holder.rl_liked_user = (RelativeLayout) view.findViewById(R.id.rl_liked_user);
            holder.iv_liked_face = (RoundImageView) view.findViewById(R.id.iv_liked_face);
            holder.tv_liked_name = (TextView) view.findViewById(R.id.tv_liked_name);
            holder.tv_liked_time = (TextView) view.findViewById(R.id.tv_liked_time);
            holder.bt_liked_follow = (Button) view.findViewById(R.id.bt_liked_follow);
            holder.tv_liked_time_interval = (TextView) view.findViewById(R.id.tv_liked_time_interval);
            holder.ll_liked_topic = (LinearLayout) view.findViewById(R.id.ll_liked_topic);
            holder.iv_liked_image = (ImageView) view.findViewById(R.id.iv_liked_image);
            holder.tv_liked_topic = (TextView) view.findViewById(R.id.tv_liked_topic);
            holder.tv_liked_created = (TextView) view.findViewById(R.id.tv_liked_created);
            holder.iv_liked_like = (ImageView) view.findViewById(R.id.iv_liked_like);
            holder.tv_liked_like = (TextView) view.findViewById(R.id.tv_liked_like);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // A position at or past list.size() returns the inflated or recycled view without binding,
        // so a recycled row keeps its previous content.
        if (position < list.size()) {
            holder.rl_liked_user.setTag(list.get(position).customer_id);
            holder.rl_liked_user.setOnClickListener(mOnClickListener);
            // The URL gets the suffix from getImageWidthSize(1) appended before loading, with
            // avatar_default as the placeholder.
            ImageLoaderUtil.displayImage(list.get(position).face + ImageLoaderUtil.getImageWidthSize(1),
                    holder.iv_liked_face, R.drawable.avatar_default);
            String userName = list.get(position).username;
            if (userName != null && InputFormatUtil.isTelephone(userName)) {
                userName = InputFormatUtil.hideTelephone(userName);
            }
            holder.tv_liked_name.setText(userName);
            holder.tv_liked_time.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(position).time));
            // The follow button is hidden on the current user's own rows, found by matching
            // customer_id against UserInfoUtil.getUserId; customer_id must be non-null here.
            if (list.get(position).customer_id.equals(UserInfoUtil.getUserId(context))) {
                holder.bt_liked_follow.setVisibility(View.GONE);
            } else {
                holder.bt_liked_follow.setVisibility(View.VISIBLE);
                // An isAttention of 1 shows the followed label with the button selected; any other
                // value, 0 included, shows the follow label unselected.
                if (list.get(position).isAttention == 1) {
                    holder.bt_liked_follow.setText(context.getResources().getString(R.string.add_followed));
                    holder.bt_liked_follow.setSelected(true);
                } else {
                    holder.bt_liked_follow.setText(context.getResources().getString(R.string.add_follow));
                    holder.bt_liked_follow.setSelected(false);
                }
            }

            // Tag and listener are set even when the button is hidden, so a recycled row that
            // shows it again needs no extra wiring.
            holder.bt_liked_follow.setTag(list.get(position).customer_id);
            holder.bt_liked_follow.setOnClickListener(mOnClickListener);
            holder.tv_liked_time_interval.setText(CommonUtil.getTimeInterval(list.get(position).time));

            holder.ll_liked_topic.setTag(position);
            holder.ll_liked_topic.setOnClickListener(mOnClickListener);
            ImageLoaderUtil.displayImage(list.get(position).face_image + ImageLoaderUtil.getImageWidthSize(1),
                    holder.iv_liked_image, R.drawable.placeholder_image2);
            holder.tv_liked_topic.setText(list.get(position).topic);
            holder.tv_liked_created.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(position).created));

            holder.iv_liked_like.setSelected(isMineLike);
            // likes is joined with "" so setText gets a string, since an int would be read as a
            // resource id.
            holder.tv_liked_like.setText(list.get(position).likes + "");
        }
        return view;
    }

    public void setListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Updates every row whose customer_id matches, because one user can appear on several rows.
     * notifyDataSetChanged then rebinds, so a status of 1 turns each matching button to the
     * followed label and selects it.
     */
    public void setAttention(String userId, int status) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).customer_id.equals(userId)) {
                list.get(i).isAttention = status;
            }
        }
        notifyDataSetChanged();
    }

    public void isMineLike(boolean flag) {
        isMineLike = flag;
    }
    
    public class ViewHolder {
        RelativeLayout rl_liked_user;
        RoundImageView iv_liked_face;
        TextView tv_liked_time;
        TextView tv_liked_name;
        Button bt_liked_follow;
        TextView tv_liked_time_interval;
        LinearLayout ll_liked_topic;
        ImageView iv_liked_image;
        TextView tv_liked_topic;
        TextView tv_liked_created;
        ImageView iv_liked_like;
        TextView tv_liked_like;
    }
}
