/*
 * Binds one picked product card. Null data hides the whole card. Otherwise it fills the image,
 * title, subtitle, a two-size sale price and a formatted local price, and hides the top separator
 * for the first item. Tapping the card opens the product details for its sku, through a listener
 * set on each bind, so the holder's own click handler does nothing.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

public class NProdListHolder extends BaseViewHolder {

	private LinearLayout shpLl;
	private LinearLayout itemLl;
	private ImageView itemMainImg;// 产品主图
	private TextView itemTitle;// 产品标题
	private TextView itemDesc;// 产品描述
	private TextView itemSalePrice;// 销售价格
	private TextView itemLocalPrice;// 本地价格
	private View line;

	public NProdListHolder(View view, Context context) {
		super(view, context);

		shpLl = (LinearLayout) view.findViewById(R.id.shp_staff_picks_ll);
		itemLl = (LinearLayout) view.findViewById(R.id.img_shp_staff_picks_ll);
		itemMainImg = (ImageView) view.findViewById(R.id.img_shp_staff_picks_prod);
		itemTitle = (TextView) view.findViewById(R.id.tv_shp_staff_picks_prod_title);
		itemDesc = (TextView) view.findViewById(R.id.tv_shp_staff_picks_prod_desc);
		itemSalePrice = (TextView) view.findViewById(R.id.tv_shp_staff_picks_sale_price);
		itemLocalPrice = (TextView) view.findViewById(R.id.tv_shp_staff_picks_local_price);
		line = view.findViewById(R.id.img_shp_staff_picks_line);
	}

	@Override
	public <T> void initData(T data) {
		if (data == null) {
			shpLl.setVisibility(View.GONE);
		} else {
			shpLl.setVisibility(View.VISIBLE);
			final BarMainPage.StaffPicks staffPicks = (BarMainPage.StaffPicks) data;
			if (staffPicks.isFirst) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			// 设置产品图片
			ImageLoaderUtil.displayImage(staffPicks.main_image + ImageLoaderUtil.getImageWidthSize(2), itemMainImg, R.drawable.placeholder_image2);

			// 标题
			itemTitle.setText(staffPicks.product_name);
			// 描述
			itemDesc.setText(staffPicks.subtitle);
			// 销售价格
			itemSalePrice.setText(getSpannable(staffPicks.sales_price));
			// 本地价格
			itemLocalPrice.setText(String.format(context.getResources().getString(R.string.price_japan), context.getString(R.string.shp_frag_local_price) + staffPicks.ref_price));
			// A fresh listener on each bind captures this item's staffPicks, so a recycled holder
			// opens the product it currently shows.
			itemLl.setOnClickListener(new MyOnClickEffecListener() {

				@Override
				public void onClickEffe(View v) {
					Intent intent = new Intent(NProdListHolder.this.context, ProductDetailsActivity.class);
					intent.putExtra("sku", staffPicks.sku);
					NProdListHolder.this.context.startActivity(intent);
					((Activity) NProdListHolder.this.context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			});
		}

	}

	@Override
	public void onClickEffe(View v) {

	}

	/**
	 * Character 0 of the currency-plus-price string gets 18dp and the rest 22dp. Example: a
	 * one-character code_rmb with "99" gives index 0 at 18dp and indices 1 to 2 at 22dp. The
	 * string must be at least one character long.
	 */
	private Spannable getSpannable(String price) {
		String orgStr = context.getString(R.string.code_rmb)+price;
		Spannable span = new SpannableString(orgStr);
		span.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(context, 18.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(context, 22.0F)), 1, orgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

}
