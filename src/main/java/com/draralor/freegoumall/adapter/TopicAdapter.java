/*
 * Shows a list of topics as an expandable list in which each topic is one group with exactly one
 * child. The group row shows the author's avatar, name, post time and follow button, and the child
 * row shows the image, message text, labels, stars and counts. Clicks on the group row, the follow
 * button and the child container all go to the single mOnClickListener; the view's tag carries
 * either the author's customer_id or the topic id. Label taps and taps beside the labels go to
 * OnTopicLabelClickListener. Expand state lives on each topic's isExpand flag, and the internal
 * listener flips it and rebinds the list.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.NoLineClickSpan;
import com.draralor.freegoumall.view.NormalClickSpan;
import com.draralor.freegoumall.view.RoundImageView;
import com.draralor.freegoumall.view.SquareImageView;
import com.draralor.freegoumall.view.flowlayout.FlowLayout;
import com.draralor.freegoumall.view.flowlayout.TagFlowLayout;
import com.draralor.freegoumall.view.flowlayout.TopicLabelAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicAdapter extends BaseExpandableListAdapter {
	/**
	 * Group position indexes straight into this list; setList replaces it by reference rather than
	 * copying entries.
	 */
	private ArrayList<TopicList.Topic> list;
	private Context mContext;

	/**
	 * Rows read this field at bind time, so it should be set before the list is shown; rows bound
	 * while it is null get no click handler until they are bound again.
	 */
	public View.OnClickListener mOnClickListener;

	/**
	 * The three format strings are loaded once in the constructor and filled with likes, clicks
	 * and revertNum in getChildView.
	 */
	private String fromatLikes = "";
	private String fromatClicks = "";
	private String fromatReverts = "";

	/**
	 * Callbacks raised from the label flow inside a child row; neither is called while
	 * mOnTopicLabelClickListener is null.
	 */
	public interface OnTopicLabelClickListener {

		/**
		 * 标签被点击时回调
		 */
		void onTopicLabelClick(String label);

		/**
		 * 外部点击
		 */
		void onOutSideClick(String id);
	}

	public OnTopicLabelClickListener mOnTopicLabelClickListener;

	public TopicAdapter(Context context) {
		this.mContext = context;
		list = new ArrayList<TopicList.Topic>();
		fromatLikes = mContext.getResources().getString(R.string.topic_likes);
		fromatClicks = mContext.getResources().getString(R.string.topic_clicks);
		fromatReverts = mContext.getResources().getString(R.string.topic_reverts);
	}

	/**
	 * Callers that change the list later must call notifyDataSetChanged themselves.
	 */
	public void setList(ArrayList<TopicList.Topic> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every topic has exactly one child row, the topic body, so group and child both resolve
		// to the same topic.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			// The holder keeps the looked-up views in the row's tag, so recycled rows skip
			// findViewById.
			convertView = View.inflate(mContext, R.layout.item_fragment_topic_group, null);
			holder = new GroupViewHolder();
			holder.rl_topic_group = (RelativeLayout) convertView.findViewById(R.id.rl_topic_group);
			holder.iv_topic_avatar = (RoundImageView) convertView.findViewById(R.id.iv_topic_avatar);
			holder.tv_topic_username = (TextView) convertView.findViewById(R.id.tv_topic_username);
			holder.tv_topic_time = (TextView) convertView.findViewById(R.id.tv_topic_time);
			holder.tbt_topic_follow = (TextView) convertView.findViewById(R.id.tbt_topic_follow);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		ImageLoaderUtil.displayImage(list.get(groupPosition).face, holder.iv_topic_avatar, R.drawable.avatar_default, false);
		if(groupPosition<list.size()){
			holder.rl_topic_group.setTag(list.get(groupPosition).customer_id);
			holder.rl_topic_group.setOnClickListener(mOnClickListener);

			String userName = list.get(groupPosition).customer_name;
			// Names that InputFormatUtil treats as telephone numbers are shown through
			// hideTelephone instead of in full.
			if (userName != null && InputFormatUtil.isTelephone(userName)) {
				userName = InputFormatUtil.hideTelephone(userName);
			}
			holder.tv_topic_username.setText(userName);
			holder.tv_topic_time.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", list.get(groupPosition).time));

			// The author is compared with the logged-in user's id; a topic with a null customer_id
			// always shows the button.
			if (list.get(groupPosition).customer_id != null
					&& list.get(groupPosition).customer_id.equals(UserInfoUtil.getUserId(mContext))) {
				//是我自己的帖子不显示关注按钮
				holder.tbt_topic_follow.setVisibility(View.GONE);
			} else {
				holder.tbt_topic_follow.setVisibility(View.VISIBLE);

				// Only isAttention == 1 counts as followed, and the selected state drives the
				// button's look; any other value shows the add_follow text.
				if (list.get(groupPosition).isAttention == 1) {
					//已经关注
					holder.tbt_topic_follow.setText(mContext.getResources().getString(R.string.add_followed));
					holder.tbt_topic_follow.setSelected(true);
				} else {
					holder.tbt_topic_follow.setText(mContext.getResources().getString(R.string.add_follow));
					holder.tbt_topic_follow.setSelected(false);
				}
			}
			// The tag tells mOnClickListener whose account to follow or unfollow.
			holder.tbt_topic_follow.setTag(list.get(groupPosition).customer_id);
			holder.tbt_topic_follow.setOnClickListener(mOnClickListener);
		}
		
		return convertView;
	}
	
	public void setListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	/**
	 * 切换标签区域的展开状态
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			list.get(Integer.valueOf(v.getTag().toString())).isExpand = !list.get(Integer.valueOf(v.getTag().toString())).isExpand;
			notifyDataSetChanged();
		}
	};

	/**
	 * Five star views; getChildView selects the first `star` of them.
	 */
	private int[] star_ids = { R.id.iv_topic_star01, R.id.iv_topic_star02, R.id.iv_topic_star03, R.id.iv_topic_star04,
			R.id.iv_topic_star05 };

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_fragment_topic_child, null);
			holder = new ChildViewHolder();
			holder.ll_topic_child = (LinearLayout) convertView.findViewById(R.id.ll_topic_child);
			holder.iv_topic = (SquareImageView) convertView.findViewById(R.id.iv_topic);
			holder.tv_topic_message = (TextView) convertView.findViewById(R.id.tv_topic_message);
			holder.flow_topic_label = (TagFlowLayout) convertView.findViewById(R.id.flow_topic_label);
			holder.tv_topic_likes = (TextView) convertView.findViewById(R.id.tv_topic_likes);
			holder.tv_topic_clicks = (TextView) convertView.findViewById(R.id.tv_topic_clicks);
			holder.tv_topic_reverts = (TextView) convertView.findViewById(R.id.tv_topic_reverts);
			holder.iv_topic_all = (ImageView) convertView.findViewById(R.id.iv_topic_all);
			holder.stars = new ImageView[star_ids.length];
			for (int i = 0; i < star_ids.length; i++) {
				holder.stars[i] = (ImageView) convertView.findViewById(star_ids[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		if(groupPosition<list.size()){
			// Unlike the group row, the child container's tag is the topic id, so the shared
			// listener can tell a topic open from a user open.
			holder.ll_topic_child.setTag(list.get(groupPosition).id);
			holder.ll_topic_child.setOnClickListener(mOnClickListener);

			// The image URL gets the size suffix from getImageHeightSize(4) appended before
			// loading.
			ImageLoaderUtil.displayImage(
					list.get(groupPosition).main_image + ImageLoaderUtil.getImageHeightSize(4),
					holder.iv_topic, R.drawable.placeholder_image1);
			String message = list.get(groupPosition).message.trim();
			// Because \s* also matches runs of spaces, replaceAll strips every whitespace
			// character, including spaces between words: "a b\nc" becomes "abc".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(message);
			message = m.replaceAll("");
			// A message longer than 55 characters keeps its first 55 and gains "...", so a label
			// cut at that point loses its closing '#'.
			if (message.length() > 55) {
				message = message.substring(0, 55) + "...";
			}
			
			// The text is cleared first because the loop below appends spans and the view may be
			// recycled from another topic.
			holder.tv_topic_message.setText(null);
			// The limit of -1 keeps trailing empty pieces. For "x#tag#y" the pieces are x, tag and
			// y: "x" is plain, "#tag#" occurs so it becomes a label, and i is advanced so "y" is
			// added as plain text. For "a#b" the piece "b" has no closing '#', so it is added as
			// plain "#b" with the stripped '#' restored.
			String [] labels = message.split("#", -1);
			for (int i=0;i<labels.length;i++){
				if(labels[i].length()>0&&message.indexOf("#"+labels[i]+"#")>=0){
					addLabelText("#"+labels[i]+"#", holder.tv_topic_message);
					i++;
					if(i<labels.length){
						addNormalText(labels[i], holder.tv_topic_message,list.get(groupPosition).id);
					}
				}else{
					addNormalText((i>0?"#":"")+labels[i], holder.tv_topic_message,list.get(groupPosition).id);
				}
			}
			
			//禁止长按复制文字
			holder.tv_topic_message.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			String labelNames = list.get(groupPosition).labelnames;
			// The position tag lets the tag callbacks find the topic, and splitting labelnames on
			// "," here matches the split that built the label adapter, so tag positions line up.
			holder.flow_topic_label.setTag(groupPosition);
			holder.flow_topic_label.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

				@Override
				public boolean onTagClick(View view, int position, FlowLayout parent) {
					if (mOnTopicLabelClickListener != null) {
						mOnTopicLabelClickListener
								.onTopicLabelClick(list.get(Integer.valueOf(parent.getTag().toString())).labelnames.split(",")[position]);
					}

					return false;
				}

				@Override
				public void onOutSideClick(FlowLayout parent) {
					if (mOnTopicLabelClickListener != null) {
						mOnTopicLabelClickListener.onOutSideClick(list.get(Integer.valueOf(parent.getTag().toString())).id);
					}
				}
			});
			// With star = 3, stars 0 to 2 are selected and 3 and 4 are not; values above 5 select
			// all five.
			for (int i = 0; i < star_ids.length; i++) {
				if (i < list.get(groupPosition).star) {
					holder.stars[i].setSelected(true);
				} else {
					holder.stars[i].setSelected(false);
				}
			}
			// A null or empty labelnames hides both the label flow and its expand arrow.
			if (labelNames != null && !labelNames.equals("")) {
				holder.flow_topic_label.setVisibility(View.VISIBLE);
				holder.iv_topic_all.setVisibility(View.VISIBLE);
				TopicLabelAdapter adapter_label = new TopicLabelAdapter(mContext, labelNames.split(","));
				holder.flow_topic_label.setAdapter(adapter_label);
				holder.flow_topic_label.setStyle(R.drawable.shape_label_bg, R.drawable.shape_label_bg);
			} else {
				holder.flow_topic_label.setVisibility(View.GONE);
				holder.iv_topic_all.setVisibility(View.GONE);
			}

			holder.tv_topic_likes.setText(String.format(fromatLikes, list.get(groupPosition).likes));
			holder.tv_topic_clicks.setText(String.format(fromatClicks, list.get(groupPosition).clicks));
			holder.tv_topic_reverts.setText(String.format(fromatReverts, list.get(groupPosition).revertNum));

			// The arrow's tag is read back by the shared expand listener.
			holder.iv_topic_all.setTag(groupPosition);
			holder.iv_topic_all.setOnClickListener(listener);
			holder.iv_topic_all.setSelected(list.get(groupPosition).isExpand);
			// Expanded shows every label row; collapsed clips the flow to a fixed 42dp height.
			if (list.get(groupPosition).isExpand) {
				ViewGroup.LayoutParams lp = holder.flow_topic_label.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.flow_topic_label.setLayoutParams(lp);

			} else {
				ViewGroup.LayoutParams lp = holder.flow_topic_label.getLayoutParams();
				lp.height = DensityUtil.dp2px(mContext, 42);
				holder.flow_topic_label.setLayoutParams(lp);
			}
		}

		return convertView;
	}

	/**
	 * Adds one label segment as a single NoLineClickSpan; the movement method is needed for
	 * ClickableSpans in a TextView to receive taps.
	 */
	private void addLabelText(String message, TextView view){
		SpannableString spanStr = new SpannableString(message);
        ClickableSpan clickspan = new NoLineClickSpan(mContext, message);
        spanStr.setSpan(clickspan, 0, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.append(spanStr);
        view.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Adds a plain segment with a NormalClickSpan that carries the topic id alongside its text.
	 */
	private void addNormalText(String message, TextView view,String id){
		SpannableString spanStr = new SpannableString(message);
        ClickableSpan clickspan = new NormalClickSpan(mContext, message, id);
        spanStr.setSpan(clickspan, 0, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.append(spanStr);
        view.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void setOnTopicLabelClickListener(OnTopicLabelClickListener onTopicLabelClickListener) {
		this.mOnTopicLabelClickListener = onTopicLabelClickListener;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Views of a group row cached in its tag.
	 */
	class GroupViewHolder {
		RelativeLayout rl_topic_group;
		RoundImageView iv_topic_avatar;
		TextView tv_topic_username;
		TextView tv_topic_time;
		TextView tbt_topic_follow;
	}

	/**
	 * Views of a child row cached in its tag, including the five star views in star_ids order.
	 */
	class ChildViewHolder {
		LinearLayout ll_topic_child;
		SquareImageView iv_topic;
		TextView tv_topic_message;
		TextView tv_topic_likes;
		TextView tv_topic_clicks;
		TextView tv_topic_reverts;
		TagFlowLayout flow_topic_label;
		ImageView iv_topic_all;
		ImageView[] stars;
	}

	/**
	 * Every topic by the given author is updated, so all of that author's rows change their follow
	 * state together; entries with a null customer_id are skipped.
	 */
	public void setAttention(String customer_id, int isAttention) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).customer_id != null && list.get(i).customer_id.equals(customer_id)) {
				list.get(i).isAttention = isAttention;
			}
		}
		notifyDataSetChanged();
	}

}
