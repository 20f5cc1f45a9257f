/*
 * Shows the topics a user liked as a two-column list, where each list element is a Pair holding
 * two topics and the second may be null. getView reuses or inflates a row and sizes both cells to
 * share the screen width. It fills each cell with a cover image, title, author and like count.
 * Each filled cell gets a click handler: type 0 topics open a web page and type 1 topics open the
 * user topic detail screen. When the pair's second topic is null, the right-hand cell is hidden.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.ScreenUtil;

import java.util.ArrayList;

/** 
 * description  : 喜欢的话题类别
 */
public class HisLikeAdapter extends FGBaseAdapter<Object, ListView> {
	
	/**
	 * Size suffix appended to every cover image URL in both cells, fetched once from
	 * ImageLoaderUtil.getImageWidthSize(2).
	 */
	private String imageWidthSize;
	/**
	 * 10dp converted to pixels; it is the gap between cells and is counted three times in the cell
	 * width.
	 */
	private int spacing;
	private int placeImage;
	/**
	 * Shared by both click handlers of every row; each handler assigns it just before starting the
	 * activity.
	 */
	private Intent intent;
	
	public HisLikeAdapter(Context context, ArrayList<Object> data) {
		super(context, data);
		spacing = DensityUtil.dp2px(context, 10);
		imageWidthSize = ImageLoaderUtil.getImageWidthSize(2);
		placeImage = R.drawable.placeholder_image2;
	}

	/**
	 * Each row holds two cells, firstView and secondView, which use the same inner view ids, so
	 * every lookup is scoped to its own cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(convertView == null){
			view = View.inflate(context, R.layout.item_his_like, null);
			holder = new ViewHolder();
			holder.firstView = view.findViewById(R.id.his_like_first);
			holder.secondView = view.findViewById(R.id.his_like_second);
			holder.itemMainImg = (ImageView) holder.firstView.findViewById(R.id.item_frag_user_shared_img);
			holder.itemDesc = (TextView) holder.firstView.findViewById(R.id.item_frag_user_shared_desc);
			holder.itemFace = (ImageView) holder.firstView.findViewById(R.id.item_frag_user_shared_face);
			holder.itemUserSharedOfficialK = (ImageView) holder.firstView.findViewById(R.id.item_frag_user_shared_official_k);
			holder.itemUserSharedOfficialV = (ImageView) holder.firstView.findViewById(R.id.item_frag_user_shared_official_v);
			holder.itemName = (TextView) holder.firstView.findViewById(R.id.item_frag_user_shared_name);
			holder.itemLikes = (TextView) holder.firstView.findViewById(R.id.item_frag_user_shared_likes);
			
			holder.itemMainImg2 = (ImageView) holder.secondView.findViewById(R.id.item_frag_user_shared_img);
			holder.itemDesc2 = (TextView) holder.secondView.findViewById(R.id.item_frag_user_shared_desc);
			holder.itemFace2 = (ImageView) holder.secondView.findViewById(R.id.item_frag_user_shared_face);
			holder.itemUserSharedOfficialK2 = (ImageView) holder.secondView.findViewById(R.id.item_frag_user_shared_official_k);
			holder.itemUserSharedOfficialV2 = (ImageView) holder.secondView.findViewById(R.id.item_frag_user_shared_official_v);
			holder.itemName2 = (TextView) holder.secondView.findViewById(R.id.item_frag_user_shared_name);
			holder.itemLikes2 = (TextView) holder.secondView.findViewById(R.id.item_frag_user_shared_likes);
			
			holder.diviterLine = view.findViewById(R.id.diviter_line);
			
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// The divider must be set explicitly both ways, because a recycled row that was once
		// position 0 would otherwise keep it visible.
		if(position == 0){  //第一行多显示 一个空白的线条
			holder.diviterLine.setVisibility(View.VISIBLE);
		}else{
			holder.diviterLine.setVisibility(View.GONE);
		}
		
		// Unchecked cast, so each list element must be a Pair; its first value is dereferenced
		// below and must be a non-null Topic.
		final Pair<Object, Object> objectPair = (Pair<Object, Object>) list.get(position);
		ViewGroup.LayoutParams params = holder.firstView.getLayoutParams();
		// Three gaps (left, middle, right) are taken from the screen width and the rest is halved,
		// e.g. a 1080px screen with 30px spacing gives (1080 - 90) / 2 = 495px per cell.
		params.width = (ScreenUtil.getScreenWidth(context) - spacing*3) / 2;
		holder.firstView.setLayoutParams(params);
		
		final TopicList.Topic topic = (TopicList.Topic) objectPair.first;
		ImageLoaderUtil.displayImage(topic.face_image + imageWidthSize, holder.itemMainImg, placeImage);
		holder.itemDesc.setText(topic.topic);
		
		// Type 0 shows the official face, both badges and a fixed name; type 1 shows the author's
		// avatar and name; for any other value these views are left as the recycled row had them.
		if(topic.type == 0){
			holder.itemFace.setImageResource(R.drawable.official_face);
			holder.itemUserSharedOfficialK.setVisibility(View.VISIBLE);
			holder.itemUserSharedOfficialV.setVisibility(View.VISIBLE);
			holder.itemName.setText("哟西推荐");
		}else if(topic.type == 1){
			// The avatar uses the size suffix from getImageWidthSize(0), not the cover's suffix.
			ImageLoaderUtil.displayImage(topic.face+ImageLoaderUtil.getImageWidthSize(0), holder.itemFace, R.drawable.avatar_default);
			holder.itemUserSharedOfficialK.setVisibility(View.GONE);
			holder.itemUserSharedOfficialV.setVisibility(View.GONE);
			String userName = topic.username;
			// A username that passes the phone-number check is shown masked instead of in full.
			if (null != userName && InputFormatUtil.isTelephone(userName)) {  //用户为手机和，进行手机号隐藏
				userName = InputFormatUtil.hideTelephone(userName);
			}
			holder.itemName.setText(userName);
		}
		// Appending "" makes a String, so setText shows the number rather than treating an int as
		// a resource id.
		holder.itemLikes.setText(topic.likes + "");
		
		holder.firstView.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				if(topic.type == 0){
					intent = new Intent(context, WebViewActivity.class);  //转H5页面
					intent.putExtra("url", topic.detail);
				}else if(topic.type == 1){
					intent = new Intent(context, TopicDetailUserActivity.class);  //用户发表的话题
					intent.putExtra("topicId", topic.topic_id);
				}
				// The cast requires the adapter's context to be an Activity; any other Context
				// throws ClassCastException on click.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		
		// Null here means the row has only one topic, as for the last row of an odd-length list.
		Object object = objectPair.second;
		if(null != object){
			
			// Visibility is restored because a recycled row may have had this cell hidden.
			holder.secondView.setVisibility(View.VISIBLE);
			// Reusing the first cell's params object gives both cells the same width computed
			// above.
			holder.secondView.setLayoutParams(params);
			
			final TopicList.Topic topic2 = (TopicList.Topic) object;
			ImageLoaderUtil.displayImage(topic2.face_image + imageWidthSize, holder.itemMainImg2, placeImage);
			holder.itemDesc2.setText(topic2.topic);
			
			if(topic2.type == 0){
				holder.itemFace2.setImageResource(R.drawable.official_face);
				holder.itemUserSharedOfficialK2.setVisibility(View.VISIBLE);
				holder.itemUserSharedOfficialV2.setVisibility(View.VISIBLE);
				holder.itemName2.setText("哟西推荐");
			}else if(topic2.type == 1){
				ImageLoaderUtil.displayImage(topic2.face+ImageLoaderUtil.getImageWidthSize(0), holder.itemFace2, R.drawable.avatar_default);
				holder.itemUserSharedOfficialK2.setVisibility(View.GONE);
				holder.itemUserSharedOfficialV2.setVisibility(View.GONE);
				String userName = topic2.username;
				if (null != userName && InputFormatUtil.isTelephone(userName)) {  //用户为手机和，进行手机号隐藏
					userName = InputFormatUtil.hideTelephone(userName);
				}
				holder.itemName2.setText(userName);
			}
			holder.itemLikes2.setText(topic2.likes + "");
			
			holder.secondView.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					if(topic2.type == 0){
						intent = new Intent(context, WebViewActivity.class);  //转H5页面
						intent.putExtra("url", topic2.detail);
					}else if(topic2.type == 1){
						intent = new Intent(context, TopicDetailUserActivity.class);  //用户发表的话题
						intent.putExtra("topicId", topic2.topic_id);
					}
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			});
		}else{
			
			// The hidden cell is also made non-clickable, so a listener left from an earlier
			// binding of this recycled row cannot fire.
			holder.secondView.setClickable(false);
			holder.secondView.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Caches the views of both cells and the divider so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		View firstView;
		View secondView;
		ImageView itemMainImg;
		TextView itemDesc;
		ImageView itemFace;
		ImageView itemUserSharedOfficialK;
		ImageView itemUserSharedOfficialV;
		TextView itemName;
		TextView itemLikes;
		
		ImageView itemMainImg2;
		TextView itemDesc2;
		ImageView itemFace2;
		ImageView itemUserSharedOfficialK2;
		ImageView itemUserSharedOfficialV2;
		TextView itemName2;
		TextView itemLikes2;
		
		View diviterLine;
	}

}
