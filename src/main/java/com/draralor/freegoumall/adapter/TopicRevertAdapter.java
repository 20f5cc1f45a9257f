/*
 * Binds each reply of a topic to a row of a NoScrollListView, showing the avatar, the name with
 * telephone-shaped names masked, the time and the message. A message that answers another user
 * gets a coloured prefix. Row and avatar taps go to one shared click listener, which tells them
 * apart by tag: the row carries its position and the avatar its customer_id. A long press asks the
 * OnRevertListener to open a delete sheet for that position.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicDetail;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.view.NoScrollListView;
import com.draralor.freegoumall.view.RoundImageView;

import java.util.List;

public class TopicRevertAdapter extends FGBaseAdapter<TopicDetail.TopicRevert, NoScrollListView> {

    private Context mContext;
    /**
     * replyUser, UserMeesage, replyFormat and ShowMessage hold only per-row scratch values, and
     * getView overwrites them for every row.
     */
    private String replyUser;
    private String UserMeesage;
    private String replyFormat;
    private String ShowMessage;
    private String formatReply;

    private View.OnClickListener mOnClickListener;
    private OnRevertListener mOnRevertListener;

    public TopicRevertAdapter(Context context, List<TopicDetail.TopicRevert> list) {
        super(context , list);
        this.mContext = context;
        // Read once here and expected to hold one %s placeholder, which getView fills with the
        // replied-to user's name.
        this.formatReply = context.getResources().getString(R.string.topic_reply);
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_aty_topic_detail_list, null);
            holder = new ViewHolder();
            holder.rl_revert_item = (RelativeLayout) view.findViewById(R.id.rl_revert_item);
            holder.iv_revert_face = (RoundImageView) view.findViewById(R.id.iv_revert_face);
            holder.tv_revert_name = (TextView) view.findViewById(R.id.tv_revert_name);
            holder.tv_revert_time = (TextView) view.findViewById(R.id.tv_revert_time);
            holder.tv_revert_message = (TextView) view.findViewById(R.id.tv_revert_message);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position tag is what the long-click handler parses back through toString, and what
        // the shared click listener receives for a row tap.
        holder.rl_revert_item.setTag(position);
        holder.rl_revert_item.setOnClickListener(mOnClickListener);
        holder.rl_revert_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumed only when the delete sheet opens (my own comment); otherwise the
                // release still counts as a tap and opens the reply.
                return mOnRevertListener != null
                        && mOnRevertListener.onRevertDelete(Integer.valueOf(v.getTag().toString()));
            }
        });
        // The avatar is tagged with customer_id rather than the position, so the shared listener
        // can tell an avatar tap from a row tap.
        holder.iv_revert_face.setTag(list.get(position).customer_id);
        holder.iv_revert_face.setOnClickListener(mOnClickListener);
        ImageLoaderUtil.displayImage(list.get(position).face, holder.iv_revert_face, R.drawable.avatar_default);
        String userName = list.get(position).customer_name;
        // Only names that pass isTelephone are replaced by hideTelephone's result, and a null name
        // goes straight to setText.
        if (userName != null && InputFormatUtil.isTelephone(userName)) {
            userName = InputFormatUtil.hideTelephone(userName);
        }
        holder.tv_revert_name.setText(userName);
        holder.tv_revert_time.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(position).time));
        replyUser = list.get(position).p_name;
        UserMeesage = list.get(position).message;
        // A non-empty p_name means this reply answers another user; otherwise the plain message is
        // shown with no prefix.
        if (replyUser != null && !replyUser.equals("")) {
            if (replyUser != null && InputFormatUtil.isTelephone(replyUser)) {
                replyUser = InputFormatUtil.hideTelephone(replyUser);
            }
            replyFormat = String.format(formatReply, replyUser);
            ShowMessage = replyFormat + UserMeesage;
            // The three spans assume the name starts at index 2 of the formatted prefix. For a
            // masked name of length 4, indices 0 to 2 get gray_title, 2 to 6 get gray_hint, and 6
            // to the end get gray_title.
            SpannableStringBuilder style = new SpannableStringBuilder(ShowMessage);
            // 回复前缀为深灰色
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_title)),
                    0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // 昵称为浅灰色
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_hint)),
                    2, 2 + replyUser.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_title)),
                    2 + replyUser.length(), ShowMessage.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_revert_message.setText(style);
        } else {
            holder.tv_revert_message.setText(UserMeesage);
        }
        return view;
    }

    /**
     * Listeners are read at bind time, so rows bound before this call keep the old one until they
     * are rebound.
     */
    public void setListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnRevertListener(OnRevertListener listener) {
        this.mOnRevertListener = listener;
    }

    public class ViewHolder {
        RelativeLayout rl_revert_item;
        RoundImageView iv_revert_face;
        TextView tv_revert_name;
        TextView tv_revert_time;
        TextView tv_revert_message;
    }

    /**
     * The position passed in is the row index taken from the row's tag.
     */
    public interface OnRevertListener {
        /** @return true when the delete sheet opened */
        boolean onRevertDelete(int position);
    }
}
