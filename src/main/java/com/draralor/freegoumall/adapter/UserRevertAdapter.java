/*
 * Fills a ListView with a user's replies, each row showing the replier's avatar, name and time, a
 * reply button, the message, and the topic's image, text, creation time and likes. When a reply
 * answers another user, the message is prefixed through the topic_reply format and coloured in
 * three ranges, with the name in base_pink. The public click listener receives taps on the user
 * area, tagged with customer_id. It also receives taps on the reply button and the topic block,
 * both tagged with the row position.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.draralor.freegoumall.bean.CenterRevert;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.view.RoundImageView;

import java.util.List;

public class UserRevertAdapter extends FGBaseAdapter<CenterRevert.UserRevert, ListView> {

    /**
     * These are per-row scratch values that every getView call overwrites, so none of them carries
     * meaning between rows.
     */
    private String replyUser;
    private String UserMeesage;
    private String replyFormat;
    private String ShowMessage;

    private String formatReply;

    public View.OnClickListener mOnClickListener;

    public UserRevertAdapter(Context context, List<CenterRevert.UserRevert> list) {
        super(context , list);
        // Expected to hold one %s placeholder, which is filled with the replied-to user's name.
        this.formatReply = context.getResources().getString(R.string.topic_reply);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_frag_user_revert, null);
            holder = new ViewHolder();
            holder.rl_revert_user = (RelativeLayout) view.findViewById(R.id.rl_revert_user);
            holder.iv_revert_face = (RoundImageView) view.findViewById(R.id.iv_revert_face);
            holder.tv_revert_name = (TextView) view.findViewById(R.id.tv_revert_name);
            holder.tv_revert_time = (TextView) view.findViewById(R.id.tv_revert_time);
            holder.bt_revert_reply = (Button) view.findViewById(R.id.bt_revert_reply);
            holder.tv_revert_message = (TextView) view.findViewById(R.id.tv_revert_message);
            holder.ll_revert_topic = (LinearLayout) view.findViewById(R.id.ll_revert_topic);
            holder.iv_revert_image = (ImageView) view.findViewById(R.id.iv_revert_image);
            holder.tv_revert_topic = (TextView) view.findViewById(R.id.tv_revert_topic);
            holder.tv_revert_created = (TextView) view.findViewById(R.id.tv_revert_created);
            holder.tv_revert_like = (TextView) view.findViewById(R.id.tv_revert_like);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // Rows at or past list.size() are returned unbound, keeping whatever a recycled view last
        // showed.
        if (position < list.size()) {
            holder.rl_revert_user.setTag(list.get(position).customer_id);
            holder.rl_revert_user.setOnClickListener(mOnClickListener);
            ImageLoaderUtil.displayImage(list.get(position).face + ImageLoaderUtil.getImageWidthSize(1),
                    holder.iv_revert_face, R.drawable.avatar_default);
            // Telephone-shaped names are replaced by hideTelephone's result before display, and
            // null names skip the check.
            String userName = list.get(position).customer_name;
            if (userName != null && InputFormatUtil.isTelephone(userName)) {
                userName = InputFormatUtil.hideTelephone(userName);
            }
            holder.tv_revert_name.setText(userName);
            holder.tv_revert_time.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(position).time));

            // The reply button and topic block carry the position, so the listener can look the
            // item up in the list, while the user area carries customer_id instead.
            holder.bt_revert_reply.setTag(position);
            holder.bt_revert_reply.setOnClickListener(mOnClickListener);

            replyUser = list.get(position).p_name;
            UserMeesage = list.get(position).message;
            // Only a non-empty p_name marks the reply as answering someone; otherwise the message
            // is shown unstyled.
            if (replyUser != null && !replyUser.equals("")) {
                if (replyUser != null && InputFormatUtil.isTelephone(replyUser)) {
                    replyUser = InputFormatUtil.hideTelephone(replyUser);
                }
                replyFormat = String.format(formatReply, replyUser);
                ShowMessage = replyFormat + UserMeesage;
                // The spans assume the name starts at index 2 of the formatted prefix. For a
                // masked name of length 5, 0 to 2 is gray_title, 2 to 7 is base_pink, and 7 to the
                // end is gray_title, which covers any text the format adds after the name.
                SpannableStringBuilder style = new SpannableStringBuilder(ShowMessage);
                // 回复前缀为深灰色
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_title)),
                        0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // 昵称为粉色
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_pink)),
                        2, 2 + replyUser.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The exclusive-inclusive flag lets text later inserted at a span's end take on
                // that span's colour.
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_title)),
                        2 + replyUser.length(), ShowMessage.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tv_revert_message.setText(style);
            } else {
                holder.tv_revert_message.setText(UserMeesage);
            }

            holder.ll_revert_topic.setTag(position);
            holder.ll_revert_topic.setOnClickListener(mOnClickListener);
            ImageLoaderUtil.displayImage(list.get(position).face_image + ImageLoaderUtil.getImageWidthSize(1),
                    holder.iv_revert_image, R.drawable.placeholder_image2);
            holder.tv_revert_topic.setText(list.get(position).topic);
            holder.tv_revert_created.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(position).created));
            // likes is joined with "" so setText receives text instead of an int it would treat as
            // a resource id.
            holder.tv_revert_like.setText(list.get(position).likes + "");
        }
        return view;
    }

    /**
     * Read at bind time, so set it before the list is first shown.
     */
    public void setListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Kept in the row view's tag so recycled rows reuse their looked-up child views.
     */
    public class ViewHolder {
        RelativeLayout rl_revert_user;
        RoundImageView iv_revert_face;
        TextView tv_revert_time;
        TextView tv_revert_name;
        Button bt_revert_reply;
        TextView tv_revert_message;
        LinearLayout ll_revert_topic;
        ImageView iv_revert_image;
        TextView tv_revert_topic;
        TextView tv_revert_created;
        TextView tv_revert_like;
    }
}
