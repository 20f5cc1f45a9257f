/*
 * Binds one home-page entry made of a full-width poster and an optional horizontal product strip.
 * A null item hides the whole row. The strip gets a new nested adapter on each bind, and its
 * height is set from one measured item. Tapping the poster opens the special-sale screen with the
 * entry's id.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SpecialSaleActivity;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.BarMainPage.PosterRecm;
import com.draralor.freegoumall.bean.BarMainPage.Product;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.view.MyHorizontalListView;

import java.util.ArrayList;

/**
 * 首页商品集合条目-弹性列表
 */
public class GListHolder extends BaseViewHolder{

	private LinearLayout itemLl;
	private View topLine;
	private ImageView imgView;
	private MyHorizontalListView mHrlv;
	
	public GListHolder(View convertView,Context context) {
		super(convertView,context);
		itemLl = (LinearLayout)convertView.findViewById(R.id.item_shp_poster_ll);
		topLine = convertView.findViewById(R.id.item_poster_top_line);
		imgView = (ImageView)convertView.findViewById(R.id.item_shp_poster_img);
		mHrlv = (MyHorizontalListView)convertView.findViewById(R.id.item_shp_poster_lv);
	}

	@Override
	public <T> void initData(T obj) {
		// A null item collapses the row with GONE so it takes no space.
		if(obj == null){
			itemLl.setVisibility(View.GONE);
		}else{
			final PosterRecm posterRecm = (PosterRecm)obj;
			itemLl.setVisibility(View.VISIBLE);
			// The top divider is shown only for the entry marked isFirst.
			if(posterRecm.isFirst){
				topLine.setVisibility(View.VISIBLE);
			}else{
				topLine.setVisibility(View.GONE);
			}
			//设置海报宽度
			ViewGroup.LayoutParams lp = imgView.getLayoutParams();
			// The poster width is forced to the full screen width. Its height is left to the
			// layout.
			lp.width = ScreenUtil.getScreenWidth(context);
			imgView.setLayoutParams(lp);
			
			String imageUrl = null;
			// Prefers i_url and falls back to s_url when i_url is null or empty.
			if(!TextUtils.isEmpty(posterRecm.i_url)){//图片url
				imageUrl = posterRecm.i_url;
			}else{
				imageUrl = posterRecm.s_url;
			}
			
			ImageLoaderUtil.displayImage(imageUrl+ImageLoaderUtil.getImageWidthSize(4), imgView,R.drawable.placeholder_image3);
			ArrayList<Product> productList = posterRecm.prodList;
			// The strip is shown only when the product list is non-null and non-empty. Otherwise
			// it is made INVISIBLE, which keeps its space.
			if(productList != null && productList.size() > 0){
				ShpPosterNestListAdapter shpPosterNestAdapter = new ShpPosterNestListAdapter(context, productList);
				mHrlv.setAdapter(shpPosterNestAdapter);
				mHrlv.setVisibility(View.VISIBLE);
				// Builds a throwaway view for item 0 and measures it with UNSPECIFIED specs to get
				// its natural height. The strip height is then set to that value, which assumes
				// every item is as tall as the first.
				View listItem = shpPosterNestAdapter.getView(0, null, mHrlv);
				listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int itemHeight = listItem.getMeasuredHeight();//item控件高度
				
				ViewGroup.LayoutParams layoutParams = mHrlv.getLayoutParams();
				layoutParams.height = itemHeight;
				mHrlv.setLayoutParams(layoutParams);
				
			}else
				mHrlv.setVisibility(View.INVISIBLE);
			
			imgView.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					Intent intent = new Intent(context, SpecialSaleActivity.class);
					// The id is passed as a String extra built from b_id.
					intent.putExtra("id", posterRecm.b_id+"");
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
					
				}
			});
		}
	}

	@Override
	public void onClickEffe(View view) {
		
	}

}
