/*
 * Lists the users who liked a topic, each with an avatar, a name that is masked when it looks like
 * a phone number, and a follow button. The button is hidden on the logged-in user's own entry, and
 * its text, text colour and background follow isAttention. Clicks on the row and on the button
 * both go to mOnClickListener, and the view's tag holds the user's customer_id. setAttention
 * updates matching entries and rebinds the list.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicLike;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.RoundImageView;

import java.util.List;

public class TopicLikeAdapter extends FGBaseAdapter<TopicLike.TopicLikeItem, ListView> {

	/**
	 * Rows read this field at bind time, so it should be set before the list is shown.
	 */
	public View.OnClickListener mOnClickListener;
	
	public TopicLikeAdapter(Context context, List<TopicLike.TopicLikeItem> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_aty_topic_like, null);
			holder = new ViewHolder();
			holder.ll_topic_like_item = (LinearLayout) convertView.findViewById(R.id.ll_topic_like_item);
			holder.iv_topic_like_face = (RoundImageView) convertView.findViewById(R.id.iv_topic_like_face);
			holder.tv_topic_like_name = (TextView) convertView.findViewById(R.id.tv_topic_like_name);
			holder.bt_topic_like_attention = (Button) convertView.findViewById(R.id.bt_topic_like_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position<list.size()){
			// The avatar URL gets the size suffix from getImageHeightSize(0) appended before
			// loading.
			ImageLoaderUtil.displayImage(list.get(position).face + ImageLoaderUtil.getImageHeightSize(0),
					holder.iv_topic_like_face, R.drawable.avatar_default);

			String userName = list.get(position).username;
			// Names that InputFormatUtil treats as telephone numbers are shown through
			// hideTelephone.
			if (userName != null && InputFormatUtil.isTelephone(userName)) {
				userName = InputFormatUtil.hideTelephone(userName);
			}
			holder.tv_topic_like_name.setText(userName);

			holder.ll_topic_like_item.setTag(list.get(position).customer_id);
			holder.ll_topic_like_item.setOnClickListener(mOnClickListener);
			// On the logged-in user's own entry the follow button is hidden.
			if (list.get(position).customer_id.equals(UserInfoUtil.getUserId(context))) {
				holder.bt_topic_like_attention.setVisibility(View.GONE);
			} else {
				holder.bt_topic_like_attention.setVisibility(View.VISIBLE);
				// Only isAttention == 1 counts as followed: gray text on the white-gray shape.
				// Every other value shows pink 0xFFFF3790 text on the rosy shape. Both branches
				// set text, colour and background, so a recycled row keeps nothing from its last
				// user.
				if (list.get(position).isAttention == 1) {
					holder.bt_topic_like_attention.setText(context.getResources().getString(R.string.add_followed));
					holder.bt_topic_like_attention.setTextColor(context.getResources().getColor(R.color.gray_line));
					holder.bt_topic_like_attention.setBackgroundResource(R.drawable.shape_bt_r_white_gray_four);
				} else {
					holder.bt_topic_like_attention.setText(context.getResources().getString(R.string.add_follow));
					holder.bt_topic_like_attention.setTextColor(0xFFFF3790);
					holder.bt_topic_like_attention.setBackgroundResource(R.drawable.shape_bt_white2rosiness2);
				}
			}
			// The tag tells mOnClickListener which user to follow or unfollow.
			holder.bt_topic_like_attention.setTag(list.get(position).customer_id);
			holder.bt_topic_like_attention.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}
	
	public void setListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	/**
	 * Views of one row cached in its tag.
	 */
	class ViewHolder {
		LinearLayout ll_topic_like_item;
		RoundImageView iv_topic_like_face;
		TextView tv_topic_like_name;
		Button bt_topic_like_attention;
	}

	/**
	 * Updates every entry for that user, then rebinds so the button text and colours change.
	 */
	public void setAttention(String customer_id, int isAttention) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).customer_id.equals(customer_id)) {
				list.get(i).isAttention = isAttention;
			}
		}
		notifyDataSetChanged();
	}
}
