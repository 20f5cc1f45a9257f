/*
 * Binds one row of a two-column grid of specials. The data is a Pair of BarMainPage.Special items
 * whose second element may be null; null data hides the row. Both images are sized to half of the
 * screen width left after three 10dp gaps. Each image loads s_url, falling back to i_url. Tapping
 * an image opens SpecialSaleActivity with that special's b_id as the "id" extra and a slide-in
 * animation. The divider shows only for the row whose first item has isFirst set.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SpecialSaleActivity;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;

public class BListHolder extends BaseViewHolder{
	
	private View deviderline;
	private ImageView imgFirst;
	private ImageView imgTwo;
	/**
	 * 10dp converted to pixels; three of these gaps are subtracted from the screen width before
	 * halving.
	 */
	private int Spacing;
	private LinearLayout itemLl;

	public BListHolder(View itemview, Context context) {
		super(itemview, context);
		Spacing = DensityUtil.dp2px(context, 10);
		itemLl = (LinearLayout)itemview.findViewById(R.id.item_shp_special_ll);
		imgFirst = (ImageView) itemview.findViewById(R.id.item_shp_special_img_first);
		imgTwo = (ImageView) itemview.findViewById(R.id.item_shp_special_img_two);
		deviderline = itemview.findViewById(R.id.item_shp_special_line);
	}
	@Override
	public <T> void initData(T data) {
		if(null == data){
			itemLl.setVisibility(View.GONE);
		}else{
			itemLl.setVisibility(View.VISIBLE);
			// Unchecked casts: callers must pass a Pair holding Special items, with only the
			// second allowed to be null.
			Pair<Object, Object> bListPair = (Pair<Object, Object>) data;
			final BarMainPage.Special specialFirst = (BarMainPage.Special)bListPair.first;
			final BarMainPage.Special specialTwo = (BarMainPage.Special)bListPair.second;
			if(specialFirst.isFirst){
				deviderline.setVisibility(View.VISIBLE);
			}else{
				deviderline.setVisibility(View.GONE);
			}
			ViewGroup.LayoutParams params = imgFirst.getLayoutParams();
			// E.g. a 1080px-wide screen at density 3 gives Spacing 30 and a width of (1080 - 90) /
			// 2 = 495px.
			int twoItemWidth = (ScreenUtil.getScreenWidth(context)-3*Spacing)/2;
			params.width = twoItemWidth;
			imgFirst.setLayoutParams(params);
			String imgUrl;
			// s_url is used when present; TextUtils.isEmpty also treats null as empty, so a
			// missing s_url falls back to i_url.
			if(!TextUtils.isEmpty(specialFirst.s_url)){
				imgUrl = specialFirst.s_url;
			}else{
				imgUrl = specialFirst.i_url;
			}
			ImageLoaderUtil.displayImage(imgUrl
					+ ImageLoaderUtil.getImageWidthSize(2), imgFirst,
					R.drawable.placeholder_image2);
			if(null == specialTwo){//只有一个值
				// INVISIBLE keeps the second slot's space, so the first image stays at the same
				// half-width position.
				imgTwo.setVisibility(View.INVISIBLE);
			}else{
				imgTwo.setVisibility(View.VISIBLE);
				// Both images share one LayoutParams object, so they always get the same width.
				imgTwo.setLayoutParams(params);
				String imgUrl2;
				if(!TextUtils.isEmpty(specialTwo.s_url)){
					imgUrl2 = specialTwo.s_url;
				}else{
					imgUrl2 = specialTwo.i_url;
				}
				ImageLoaderUtil.displayImage(imgUrl2
						+ ImageLoaderUtil.getImageWidthSize(2), imgTwo);
				imgTwo.setOnClickListener(new MyOnClickEffecListener() {
					
					@Override
					public void onClickEffe(View v) {
						// The cast to Activity for the transition requires the holder to be
						// created with an Activity context.
						Intent intent = new Intent(context,SpecialSaleActivity.class);
						intent.putExtra("id", specialTwo.b_id+"");
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
					}
				});
			}
			imgFirst.setOnClickListener(new MyOnClickEffecListener() {
				
				@Override
				public void onClickEffe(View v) {
					Intent intent = new Intent(context,SpecialSaleActivity.class);
					intent.putExtra("id", specialFirst.b_id+"");
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			});
		}
	}
	/**
	 * Intentionally empty; clicks are handled by the per-image listeners set in initData.
	 */
	@Override
	public void onClickEffe(View v) {
	}
}
