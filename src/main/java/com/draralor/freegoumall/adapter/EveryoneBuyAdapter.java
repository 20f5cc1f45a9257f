/*
 * Binds each product in a grid to a tile showing its image, name and formatted sale price. Tapping
 * a tile opens the product details screen for that product's sku with a slide-in transition. It
 * relies on the context and list held by FGBaseAdapter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BarMainPage.EveryoneBuy;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 每日疯抢-数据适配器
 */
@SuppressWarnings("rawtypes")
public class EveryoneBuyAdapter extends FGBaseAdapter<EveryoneBuy,GridView>{

	public EveryoneBuyAdapter(Context context, List<EveryoneBuy> list) {
		super(context, list);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated once and their child views cached in a ViewHolder on the tag.
		// Recycled views skip findViewById.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_frag_shp_eryone_buy_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.itemName = (TextView)convertView.findViewById(R.id.item_frag_shp_eryone_buy_name);
			viewHolder.itemImage = (ImageView)convertView.findViewById(R.id.item_frag_shp_eryone_buy_img);
			viewHolder.itemSalePrice = (TextView)convertView.findViewById(R.id.item_frag_shp_sale_price);
			viewHolder.itemLL = (LinearLayout)convertView.findViewById(R.id.item_frag_shp_ll);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final EveryoneBuy data = list.get(position);
		
		String url = null;
		// Prefers main_image and falls back to image_url when main_image is null or empty. A size
		// suffix is then appended to the chosen URL.
		if(!TextUtils.isEmpty(data.main_image)){//主商品图url
			url = data.main_image;
		}else{
			url = data.image_url;
		}
		ImageLoaderUtil.displayImage(url+ImageLoaderUtil.getImageWidthSize(2), viewHolder.itemImage,R.drawable.placeholder_image2);
		
		viewHolder.itemName.setText(data.product_name);
		viewHolder.itemSalePrice.setText(String.format(context.getString(R.string.price_china), data.sales_price));
		
		viewHolder.itemLL.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				// The item is read again from the list at click time, using the position captured
				// when the view was bound.
				EveryoneBuy itemData = list.get(position);
				Intent intent = new Intent(context, ProductDetailsActivity.class);
				intent.putExtra("sku", itemData.sku);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView itemName;//名称
		ImageView itemImage;//图片
		TextView itemSalePrice;//销售价格
		LinearLayout itemLL;
	}
}
