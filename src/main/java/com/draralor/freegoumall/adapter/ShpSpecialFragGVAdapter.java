/*
 * Supplies grid cells for the shop's special-topic section, each showing one image and opening the
 * special sale screen for the topic's b_id when tapped. getView picks the image URL per item. It
 * attaches a new click handler on every bind, so a recycled cell always targets its current
 * position.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SpecialSaleActivity;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 商城专题-list的适配器
 * 
 */
public class ShpSpecialFragGVAdapter extends
		FGBaseAdapter<BarMainPage.Special, GridView> {
	
	public ShpSpecialFragGVAdapter(Context context, List<BarMainPage.Special> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_frag_shp_specail_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.item_frag_shp_special_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BarMainPage.Special special = list.get(position);
		String imgUrl;
		// s_url is used whenever it is non-null and non-empty; otherwise i_url is used, even if it
		// is empty as well.
		if(!TextUtils.isEmpty(special.s_url)){
			imgUrl = special.s_url;
		}else{
			imgUrl = special.i_url;
		}
		// The chosen URL gets the getImageWidthSize(2) string appended before loading, with the
		// placeholder drawable shown meanwhile.
		ImageLoaderUtil.displayImage(imgUrl + ImageLoaderUtil.getImageWidthSize(2),
				viewHolder.itemImg, R.drawable.placeholder_image2);
		viewHolder.itemImg.setOnClickListener(new MyOnClickEffecListener() {
			
			@Override
			public void onClickEffe(View v) {
				// Topics with an empty or null b_id are still drawn, but a tap does nothing.
				if (!TextUtils.isEmpty(list.get(position).b_id)) {
					Intent intent = new Intent(context, SpecialSaleActivity.class);
					intent.putExtra("id", list.get(position).b_id + "");
					// The context must be an Activity for the transition cast that follows.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView itemImg;
	}
}
