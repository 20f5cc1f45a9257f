/*
 * Binds a list of topic entries into ListView rows, reusing each inflated row through a ViewHolder
 * kept as the view's tag. The constructor reads three format strings from resources once, and each
 * row fills them with its likes, clicks and revertNum values. The cover image loads
 * asynchronously. When it finishes, its view is resized to the cached screen width, with the
 * height scaled to keep the bitmap's aspect ratio. setList swaps the backing list and asks the
 * ListView to rebind.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 官方帖子展示适配器
 */
public class OfficialAdapter extends FGBaseAdapter<TopicList.Topic, ListView> {

	private int screenWidth;
	private String fromatLikes = "";
	private String fromatClicks = "";
	private String fromatReverts = "";
	/**
	 * Indexed directly by a topic's label_type: 0 maps to the transparent drawable and 1 to 3 map
	 * to the three label drawables.
	 */
	private int[] label_type_ids = {R.drawable.transparency,
			R.drawable.label_type_01, R.drawable.label_type_02,
			R.drawable.label_type_03};
	
	public OfficialAdapter(Context context,
			ArrayList<TopicList.Topic> list) {
		super(context, list);
		// Cached once here because the image-load callback needs the width for every row and runs
		// after getView has returned.
		screenWidth = ScreenUtil.getScreenWidth(context);
		fromatLikes=context.getResources().getString(R.string.topic_likes);
		fromatClicks=context.getResources().getString(R.string.topic_clicks);
		fromatReverts=context.getResources().getString(R.string.topic_reverts);
	}
	/**
	 * Stores the given list reference itself rather than a copy, so later changes to that list
	 * show on the next rebind.
	 */
	public void setList(ArrayList<TopicList.Topic> list){
		this.list=list;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A null convertView means a fresh row: inflate it and look up its children once.
		// Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_fragment_official, null);
			holder = new ViewHolder();
			holder.iv_label_type = (ImageView) view.findViewById(R.id.iv_label_type);
			holder.ll_official = (LinearLayout) view
					.findViewById(R.id.ll_official);
			holder.iv_official_arrow = (ImageView) view
					.findViewById(R.id.iv_official_arrow);
			holder.iv_official_img = (ImageView) view
					.findViewById(R.id.iv_official_img);
			holder.tv_official_title = (TextView) view
					.findViewById(R.id.tv_official_title);
			holder.tv_official_likes = (TextView) view
					.findViewById(R.id.tv_official_likes);
			holder.tv_official_clicks = (TextView) view
					.findViewById(R.id.tv_official_clicks);
			holder.tv_official_reverts = (TextView) view
					.findViewById(R.id.tv_official_reverts);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Rows past the end of the list are returned as they are, without binding.
		if (position < list.size()) {
			ImageLoaderUtil.displayImage(list.get(position).face_image,
					holder.iv_official_img,  R.drawable.placeholder_image3, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							
						}
						
						@Override
						public void onLoadingComplete(String arg0, View view,
								Bitmap bitmap) {
							ViewGroup.LayoutParams lp=view.getLayoutParams();
							lp.width=screenWidth;
							// Height follows the bitmap's aspect ratio, for example a 1080 screen
							// width and a 600x400 bitmap give 1080*400/600 = 720; multiplying
							// before dividing keeps the integer result exact.
							lp.height=screenWidth* bitmap.getHeight()/bitmap.getWidth();
							view.setLayoutParams(lp);
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
	
							
						}
					});
			int label_type=list.get(position).label_type;
			// A label_type of 4 or more has no drawable in the table and falls back to the
			// transparent one, so a reused row does not keep an old label.
			if(label_type<label_type_ids.length){
				holder.iv_label_type.setImageResource(label_type_ids[label_type]);
			}else{
				holder.iv_label_type.setImageResource(R.drawable.transparency);
			}
			holder.tv_official_title.setText(list.get(position).title);
			// The format strings come from the constructor, so each one is filled with the row's
			// number rather than read again per row.
			holder.tv_official_likes.setText(String.format(fromatLikes, list.get(position).likes));
			holder.tv_official_clicks.setText(String.format(fromatClicks, list.get(position).clicks));
			holder.tv_official_reverts.setText(String.format(fromatReverts, list.get(position).revertNum));
		}

		return view;
	}

	/**
	 * Keeps the looked-up child views, so a reused row is rebound without calling findViewById
	 * again.
	 */
	public class ViewHolder {
		ImageView iv_label_type;
		LinearLayout ll_official;
		ImageView iv_official_arrow;
		ImageView iv_official_img;
		TextView tv_official_title;
		TextView tv_official_likes;
		TextView tv_official_clicks;
		TextView tv_official_reverts;
	}
}
