/*
 * Fills a grid of zone products, each cell showing an image, a name, a struck-through reference
 * price and a sale price, and opens product details for the item's sku on tap. Unlike the
 * special-sale grid, it sets no per-column margins and never checks for null items, so every list
 * entry must be non-null. The click handler is rebuilt on each bind and shares one Bundle field
 * with every other handler this adapter creates.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.draralor.freegoumall.bean.ProdZone;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 商品专区-list适配器
 * 
 */
public class SpecialZoneAdapter extends
			FGBaseAdapter<ProdZone.Product, GridView> {
    private Resources resources;
	/**
	 * Holds the constructor's context, used here for inflating rows and starting the detail
	 * activity.
	 */
	private Context mContext;
	private float refPrice;// 原价
	private float salePrice;// 售价
	private Bundle bundle;// bundle对象

	public SpecialZoneAdapter(Context context, List<ProdZone.Product> list) {
		super(context, list);
		mContext = context;
		resources = context.getResources();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_aty_special_zone_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_aty_special_zone_ll);				
			viewHolder.itemBarGainIV = (ImageView) convertView.findViewById(R.id.item_aty_special_zone_image);// 主题图片
			viewHolder.itemDescTV = (TextView) convertView.findViewById(R.id.item_aty_special_zone_desc);// 描述
			viewHolder.itemOrgPriceTV = (TextView) convertView.findViewById(R.id.item_aty_special_zone_org_price);// 原价
			// Applied once per inflated view. setFlags replaces the paint's whole flag set with
			// the strike-through flag alone.
			viewHolder.itemOrgPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.itemNowPriceTV = (TextView) convertView.findViewById(R.id.item_special_zone_now_price);// 特价
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProductDetailsActivity.class);
				// The shared Bundle is created on the first tap and cleared on later ones, so only
				// the current sku is passed.
				if (bundle == null) {
        			bundle = new Bundle();
        		} else {
        			bundle.clear();
        		}
        		// The sku is read at tap time from whatever item occupies this position in the
        		// list then.
        		bundle.putString("sku", list.get(position).sku);
        		intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		ImageLoaderUtil.displayImage(list.get(position).mainImage
				+ ImageLoaderUtil.getImageWidthSize(2),
				viewHolder.itemBarGainIV, R.drawable.placeholder_image2);
		// Both prices pass through float fields and String.valueOf; for example, 99f shows as
		// "99.0" inside the price_china format.
		refPrice = list.get(position).refPrice;
		salePrice = list.get(position).salesPrice;
		viewHolder.itemDescTV.setText(list.get(position).productName);
		viewHolder.itemOrgPriceTV.setText(String.format(resources.getString(R.string.price_china), String.valueOf(refPrice)));
		viewHolder.itemNowPriceTV.setText(String.format(resources.getString(R.string.price_china), String.valueOf(salePrice)));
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
