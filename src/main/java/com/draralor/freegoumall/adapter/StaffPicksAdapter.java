/*
 * Builds the vertical list of staff-pick products. Each row shows an image, a title, a subtitle, a
 * sale price with its leading character drawn smaller than the rest, and a reference price, and a
 * tap opens product details. getView chooses the image URL, formats both prices and installs a
 * click handler. getSpannable is the helper that sizes the sale-price text.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 员工推荐商品-list的适配器
 * 
 */
public class StaffPicksAdapter extends FGBaseAdapter<BarMainPage.StaffPicks, ListView> {
	
	public StaffPicksAdapter(Context context, List<BarMainPage.StaffPicks> list) {
		super(context, list);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_frag_shp_staff_picks_list, null);
			viewHolder = new ViewHolder();
			viewHolder.itemLl = (LinearLayout) convertView.findViewById(R.id.img_shp_staff_picks_ll);
			viewHolder.itemMainImg = (ImageView) convertView.findViewById(R.id.img_shp_staff_picks_prod);
			viewHolder.itemTypeImg = (ImageView) convertView.findViewById(R.id.img_shp_staff_picks_type);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.tv_shp_staff_picks_prod_title);
			viewHolder.itemDesc = (TextView) convertView.findViewById(R.id.tv_shp_staff_picks_prod_desc);
			viewHolder.itemSalePrice = (TextView) convertView.findViewById(R.id.tv_shp_staff_picks_sale_price);
			viewHolder.itemLocalPrice = (TextView) convertView.findViewById(R.id.tv_shp_staff_picks_local_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BarMainPage.StaffPicks staffPicks = list.get(position);
		String imgUrl;
		// main_image is used whenever it is non-null and non-empty; otherwise image_url is used,
		// even if empty.
		if(!TextUtils.isEmpty(staffPicks.main_image)){
			imgUrl = staffPicks.main_image;
		}else{
			imgUrl = staffPicks.image_url;
		}
		ImageLoaderUtil.displayImage(imgUrl + ImageLoaderUtil.getImageWidthSize(2),
				viewHolder.itemMainImg, R.drawable.placeholder_image2);
		viewHolder.itemTitle.setText(staffPicks.product_name);
		viewHolder.itemDesc.setText(staffPicks.subtitle);
		// sales_price is passed to getSpannable as a string, unchanged.
		viewHolder.itemSalePrice.setText(getSpannable(staffPicks.sales_price));
		// ref_price is appended to the shp_frag_local_price text, and the combined string fills
		// the single placeholder of the price_japan format.
		viewHolder.itemLocalPrice.setText(String.format(context.getResources().getString(R.string.price_japan), context.getString(R.string.shp_frag_local_price) + staffPicks.ref_price));
		viewHolder.itemLl.setOnClickListener(new MyOnClickEffecListener() {
			
			@Override
			public void onClickEffe(View v) {
				 // The item is re-read at tap time rather than captured at bind time, so the sku
				 // matches the list's current content at this position.
				 BarMainPage.StaffPicks staffPicks = list.get(position);
				 Intent intent = new Intent(context, ProductDetailsActivity.class);
				 intent.putExtra("sku", staffPicks.sku);
				 // The context must be an Activity for the transition cast that follows.
				 context.startActivity(intent);
				 ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
		});
		return convertView;
	}
	
	// 格式化价格
	private Spannable getSpannable(String price) {
		// The text is code_rmb followed by price; a null price becomes the four letters "null"
		// through string concatenation.
		String orgStr = context.getString(R.string.code_rmb) + price;
		Spannable span = new SpannableString(orgStr);
		// Only index 0 gets the size DensityUtil.dp2px returns for 18, and indexes 1 to the end
		// get the size for 22. For example, with a one-character sign and price "128", the sign is
		// drawn smaller and "128" larger. The string must hold at least one character for the
		// first span's range to be valid.
		span.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(context, 18)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(context, 22)), 1, orgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;	
	}

	/**
	 * Caches the row's views on inflation so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout itemLl;
		ImageView itemMainImg;
		ImageView itemTypeImg;
		TextView itemTitle;
		TextView itemDesc;
		TextView itemSalePrice;
		TextView itemLocalPrice;
	}

}
