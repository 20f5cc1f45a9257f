/*
 * Shows the topics a user posted as a grid of three thumbnails per row, where each list element is
 * an ArrayList of at least three entries. Index 0 must be a topic, and indexes 1 and 2 may be
 * null. getView sizes the three images to split the screen width, loads each cover, and hides
 * missing slots. A tap on any thumbnail opens the user topic detail screen for that topic's id.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;

import java.util.ArrayList;

/** 
 * description  : 发表的话题类别
 */
public class HisTopicAdapter extends FGBaseAdapter<Object, ListView> {
	
	private int spacing;
	private String imageWidthSize;
	private int placeholderImage;
	
	public HisTopicAdapter(Context context, ArrayList<Object> data) {
		super(context, data);
		// 2dp in pixels; four of these gaps (outer edges plus two between images) are removed from
		// the width.
		spacing = DensityUtil.dp2px(context, 2);
		placeholderImage = R.drawable.placeholder_image2;
		// URL size suffix for the thumbnails, size class 1.
		imageWidthSize = ImageLoaderUtil.getImageWidthSize(1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(convertView == null){
			view = View.inflate(context, R.layout.item_his_topic, null);
			holder = new ViewHolder();
			holder.userFirst = (ImageView) view.findViewById(R.id.user_liked_first);
			holder.userSecond = (ImageView) view.findViewById(R.id.user_liked_second);
			holder.userThree = (ImageView) view.findViewById(R.id.user_liked_three);
			holder.diviterLine  = view.findViewById(R.id.diviter_line);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		
		// Set both ways so recycled rows do not keep the first row's divider.
		if(position == 0){  //第一行多显示 一个空白的线条
			holder.diviterLine.setVisibility(View.VISIBLE);
		}else{
			holder.diviterLine.setVisibility(View.GONE);
		}
		
		// Each element must be an ArrayList; get(1) and get(2) below need it to have at least
		// three entries, with null marking an empty slot.
		ArrayList<Object> objectList = (ArrayList<Object>) list.get(position);
		ViewGroup.LayoutParams params = holder.userFirst.getLayoutParams();
		// E.g. a 1080px screen with 6px spacing gives (1080 - 24) / 3 = 352px per image; the same
		// params object is later applied to the other two images.
		params.width = (ScreenUtil.getScreenWidth(context) - spacing*4) / 3; //让所有的item去平均分屏幕大小
		holder.userFirst.setLayoutParams(params);
		
		// The first slot is dereferenced without a null check, so every row needs a topic at index
		// 0.
		final TopicList.Topic first = (TopicList.Topic) objectList.get(0);
		ImageLoaderUtil.displayImage(first.main_image + imageWidthSize, holder.userFirst, placeholderImage);
		
		//item点击事件的处理
		holder.userFirst.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				Intent intent = new Intent(context, TopicDetailUserActivity.class);
				// Passes the topic's id field under "topicId", which the detail screen reads.
				intent.putExtra("topicId", first.id);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		
		
		Object second = objectList.get(1);
		if(null != second){
			
			// Made visible again in case this recycled row last hid the slot.
			holder.userSecond.setVisibility(View.VISIBLE);
			
			holder.userSecond.setLayoutParams(params);
			
			final TopicList.Topic second1 = (TopicList.Topic) second;
			ImageLoaderUtil.displayImage(second1.main_image + imageWidthSize, holder.userSecond, placeholderImage);
			
			//item点击事件的处理
			holder.userSecond.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					Intent intent = new Intent(context, TopicDetailUserActivity.class);
					intent.putExtra("topicId", second1.id);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			});
		}else{
			// Disabled as well as hidden so a listener from an earlier binding of this recycled
			// view cannot fire.
			holder.userSecond.setClickable(false);
			holder.userSecond.setVisibility(View.GONE);
		}
		
		
		// Same handling as the second slot: null hides the image, otherwise it is sized, loaded
		// and made clickable.
		Object three = objectList.get(2);
		if(null != three){
			
			holder.userThree.setVisibility(View.VISIBLE);
			holder.userThree.setLayoutParams(params);
			
			final TopicList.Topic three1 = (TopicList.Topic) three;
			ImageLoaderUtil.displayImage(three1.main_image + imageWidthSize, holder.userThree, placeholderImage);
			
			//item点击事件的处理
			holder.userThree.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					Intent intent = new Intent(context, TopicDetailUserActivity.class);
					intent.putExtra("topicId", three1.id);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			});
		}else{
			holder.userThree.setClickable(false);
			holder.userThree.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Holds the three thumbnails and the first-row divider of one recycled row.
	 */
	class ViewHolder{
		ImageView userFirst;
		ImageView userSecond;
		ImageView userThree;
		View diviterLine;
	}
}
