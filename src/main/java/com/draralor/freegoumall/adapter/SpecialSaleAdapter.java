/*
 * Fills a two-column grid of special-sale products, each cell showing an image, a name, a
 * struck-through reference price and a sale price, and opens product details on tap. getView sets
 * each cell's side margin by column and formats both prices with the same price string. It also
 * installs a click handler that reads the item at click time. One Bundle field is shared by all
 * handlers and cleared before each use, and the two price fields hold only the most recently bound
 * values.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.SpecialSale;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 专卖特价商品-list的适配器
 * 
 */
public class SpecialSaleAdapter extends
		FGBaseAdapter<SpecialSale.SpcSaleProdList, GridView> {
	/**
	 * A new params object is created on every bind, so no two cells share one.
	 */
	private LinearLayout.LayoutParams lp;
	private float orgPrice;// 原价
	private float nowPrice;// 特价
	private Bundle bundle;// bundle对象
	private int marginSize;// 边距大小

	public SpecialSaleAdapter(Context context, List<SpecialSale.SpcSaleProdList> list) {
		super(context, list);
		marginSize = DensityUtil.dp2px(context, 10);// 左右间隔
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_aty_special_sale_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_aty_special_sale_ll);				
			viewHolder.itemBarGainIV = (ImageView) convertView.findViewById(R.id.item_aty_special_sale_image);// 主题图片
			viewHolder.itemDescTV = (TextView) convertView.findViewById(R.id.item_aty_special_sale_desc);// 描述
			viewHolder.itemOrgPriceTV = (TextView) convertView.findViewById(R.id.item_aty_special_sale_org_price);// 原价
			// Set once at inflation, so recycled cells keep it. setFlags replaces the paint's
			// whole flag set with only the strike-through flag.
			viewHolder.itemOrgPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.itemNowPriceTV = (TextView) convertView.findViewById(R.id.item_special_sale_now_price);// 特价
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SpecialSale.SpcSaleProdList prod = list.get(position);
		// A null entry leaves a recycled cell showing what it displayed before; only the click
		// handler below checks for null and ignores the tap.
		if (prod != null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			 // Even positions form the left column and get the margin on the left, odd positions
			 // the right column with the margin on the right. For example, position 4 gets a left
			 // margin and position 5 a right margin. This assumes the grid has exactly two
			 // columns.
			 if(position % 2 == 0) { //左边一列
				 lp.setMargins(marginSize, 0, 0, 0);
				 viewHolder.itemLayout.setLayoutParams(lp);
			 } else { // 右边一列
			 	 lp.setMargins(0, 0, marginSize, 0);
			 	 viewHolder.itemLayout.setLayoutParams(lp);
			 }
			ImageLoaderUtil.displayImage(prod.mainImage
					+ ImageLoaderUtil.getImageWidthSize(2),
					viewHolder.itemBarGainIV, R.drawable.placeholder_image2);
			orgPrice = prod.refPrice;
			nowPrice = prod.salesPrice;
			viewHolder.itemDescTV.setText(prod.productName);
			// String.valueOf on a float gives text such as "12.5" or "30.0", which fills the
			// price_china format.
			viewHolder.itemOrgPriceTV.setText(String.format(context.getString(R.string.price_china), String.valueOf(orgPrice)));
			viewHolder.itemNowPriceTV.setText(String.format(context.getString(R.string.price_china), String.valueOf(nowPrice)));
		}
		viewHolder.itemLayout.setOnClickListener(new MyOnClickEffecListener() {
			
			@Override
			public void onClickEffe(View v) {
				// The item is re-read when tapped, so a null entry at that moment simply cancels
				// the tap.
				if (list.get(position) == null) {
					return;
				}
				Intent intent = new Intent(context, ProductDetailsActivity.class);
				// The one Bundle is reused across taps and cleared first, so no sku from an
				// earlier tap remains; putExtras then adds its entries to the new intent.
				if (bundle == null) {
        			bundle = new Bundle();
        		} else {
        			bundle.clear();
        		}
        		bundle.putString("sku", list.get(position).sku);
        		intent.putExtras(bundle);
				// The context must be an Activity for the transition cast that follows.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLayout;
		ImageView itemBarGainIV;
		TextView itemDescTV;
		TextView itemOrgPriceTV;
		TextView itemNowPriceTV;

	}
}
