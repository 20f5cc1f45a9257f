/*
 * Lists the products of one order detail, each row showing image, name, sales price and quantity.
 * Tapping a row starts ProductDetailsActivity with the product's sku under the key "sku" and plays
 * a left-slide transition. The transition casts the context to Activity, so the adapter must be
 * built with one. One Intent and one Bundle are created lazily and reused across taps.
 */
package com.draralor.freegoumall.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.OrderDetail;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 订单详情页
 */
public class OrderDetailAtyLVAdapter extends FGBaseAdapter<OrderDetail.ProDuct, ListView> {

	/**
	 * Holds the product of the row bound most recently; each getView call overwrites it before
	 * reading its fields.
	 */
	private OrderDetail.ProDuct proDuct;
	private Context mContext;

	public OrderDetailAtyLVAdapter(Context context, List<OrderDetail.ProDuct> list) {
		super(context, list);
		this.mContext = context;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_aty_order_detail_list, null);
			holder = new ViewHolder();
			holder.itemLL = (LinearLayout) view.findViewById(R.id.item_aty_order_detail_list_ll);
			holder.itemGoodImg = (ImageView) view.findViewById(R.id.item_aty_order_detail_list_img);
			holder.itemGoodDesc = (TextView) view.findViewById(R.id.item_aty_order_detail_list_desc);
			holder.itemSalePrice = (TextView) view
					.findViewById(R.id.item_aty_order_detail_list_sale_price);
			holder.itemGoodCount = (TextView) view
					.findViewById(R.id.item_aty_order_detail_list_count);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The listener is set again on every bind so that a recycled row opens the product at its
		// current position, not the one it was first created for.
		holder.itemLL.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				OrderDetail.ProDuct proDuct=list.get(position);
				if(intent==null){
					intent=new Intent(mContext, ProductDetailsActivity.class);
				}
				if(bundle==null){
					bundle=new Bundle();
				}
				// The shared bundle is cleared so that no extra from an earlier tap is carried
				// into this launch.
				bundle.clear();
				bundle.putString("sku",proDuct.sku);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		proDuct = list.get(position);
		String imgUrl;
		// image_url is preferred; when it is null or empty, main_image is used instead, and the
		// size suffix from getImageWidthSize(2) is appended either way.
		if(!TextUtils.isEmpty(proDuct.image_url)){
			imgUrl=proDuct.image_url;
		}else{
			imgUrl=proDuct.main_image;
		}
		ImageLoaderUtil.displayImage(imgUrl + ImageLoaderUtil.getImageWidthSize(2),
				holder.itemGoodImg);
		holder.itemGoodDesc.setText(proDuct.product_name);
		holder.itemSalePrice.setText(String.format(mContext.getString(R.string.price_china),
				proDuct.sales_price));
		holder.itemGoodCount.setText(String.format(mContext.getString(R.string.count),
				proDuct.quantity));

		return view;
	}

	class ViewHolder {
		LinearLayout itemLL;
		ImageView itemGoodImg;
		TextView itemGoodDesc;
		TextView itemSalePrice;
		TextView itemGoodCount;
	}

	/**
	 * Created on the first tap and reused afterwards by every row's click listener.
	 */
	private Intent intent;
	private Bundle bundle;
}
