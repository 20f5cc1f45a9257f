/*
 * Binds one row of the best-selling section, which holds a pair of EveryoneBuy products shown as a
 * left and a right cell. Each cell is sized from the screen width and spacing and filled with
 * name, formatted price and image. Tapping a cell opens ProductDetailsActivity with that product's
 * sku. A null payload hides the whole row, a null second product leaves the right cell invisible,
 * and the top view appears only on the section's first row. The context must be an Activity,
 * because it is cast to one to set the transition animation.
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
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;

/** 热销产品的数据显示 */
public class SProdList extends BaseViewHolder {

	private TextView itemSalePrice;
	private ImageView itemImage;
	private TextView itemName;
	private LinearLayout itemLL;

	private TextView itemSalePrice2;
	private ImageView itemImage2;
	private TextView itemName2;
	private LinearLayout itemLL2;

	private View topView;
	/**
	 * Gap in pixels from DensityUtil.dp2px(context, 10); counted three times in the cell width.
	 */
	private int spacing;
	private LinearLayout shoppingLl;
	
	public SProdList(View view, Context context) {
		super(view, context);
		spacing = DensityUtil.dp2px(context, 10);
		shoppingLl = (LinearLayout) view.findViewById(R.id.shopping_frag_ll);
		topView = view.findViewById(R.id.shopping_frag_line);
		
		//左边的商品
		itemName = (TextView) view.findViewById(R.id.item_shp_eryone_buy_name);
		itemImage = (ImageView) view.findViewById(R.id.item_shp_eryone_buy_img);
		itemSalePrice = (TextView) view.findViewById(R.id.item_shp_sale_price);
		itemLL = (LinearLayout) view.findViewById(R.id.item_shp_ll);
		
		//右边的商品
		itemName2 = (TextView) view.findViewById(R.id.item_shp_eryone_buy_name2);
		itemImage2 = (ImageView) view.findViewById(R.id.item_shp_eryone_buy_img2);
		itemSalePrice2 = (TextView) view.findViewById(R.id.item_shp_sale_price2);
		itemLL2 = (LinearLayout) view.findViewById(R.id.item_shp_ll2);
	}

	/**
	 * Clicks are handled by the per-cell listeners set in initData instead.
	 */
	@Override
	public void onClickEffe(View v) {}

	@Override
	public <T> void initData(T data) {
		
		if(data == null){
			shoppingLl.setVisibility(View.GONE);
		}else{
			// Payload is the type-5 Pair built by RecyclerViewAdapter; second is null for an odd
			// last item.
			Pair<Object, Object> bListPair = (Pair) data;
			final BarMainPage.EveryoneBuy product = (BarMainPage.EveryoneBuy) bListPair.first;
			final BarMainPage.EveryoneBuy product2 = (BarMainPage.EveryoneBuy) bListPair.second;
			
			// Visibility is set in both branches because holders are recycled; otherwise a reused
			// row could keep an earlier first row's top view.
			if(product.isFirst){
				topView.setVisibility(View.VISIBLE);
			}else{
				topView.setVisibility(View.GONE);
			}
			
			//设置下宽度
			ViewGroup.LayoutParams params = itemLL.getLayoutParams();
			// Left, middle and right gaps are removed before halving, e.g. width 1080 with spacing
			// 30 gives (1080 - 90) / 2 = 495 per cell.
			params.width = (ScreenUtil.getScreenWidth(context) - (spacing*3))/2;
			itemLL.setLayoutParams(params);
			
			//左边的数据
			itemName.setText(product.product_name);
			itemSalePrice.setText(String.format(context.getString(R.string.price_china), product.sales_price));
			
			String urlString;
			// Falls back to image_url when main_image is null or empty; the suffix from
			// getImageWidthSize(2) is appended to whichever URL is chosen.
			if (!TextUtils.isEmpty(product.main_image)) {
				urlString = product.main_image;
			} else {
				urlString = product.image_url;
			}
			ImageLoaderUtil.displayImage(urlString + ImageLoaderUtil.getImageWidthSize(2), itemImage, R.drawable.placeholder_image2);
			
			//右边的数据
			if(product2 == null){
				// INVISIBLE rather than GONE keeps the cell's space, so the left cell keeps its
				// half-width position on an odd last row.
				itemLL2.setVisibility(View.INVISIBLE);
			}else{
				// Must be made visible again since a recycled holder may have been hidden for an
				// odd row.
				itemLL2.setVisibility(View.VISIBLE);
				// Shares the left cell's params object, so both cells get the same width.
				itemLL2.setLayoutParams(params);
				itemName2.setText(product2.product_name);
				itemSalePrice2.setText(String.format(context.getString(R.string.price_china), product2.sales_price));
				
				String urlString2;
				if (!TextUtils.isEmpty(product2.main_image)) {
					urlString2 = product2.main_image;
				} else {
					urlString2 = product2.image_url;
				}
				ImageLoaderUtil.displayImage(urlString2 + ImageLoaderUtil.getImageWidthSize(2), itemImage2, R.drawable.placeholder_image2);
				
				itemLL2.setOnClickListener(new MyOnClickEffecListener() {
					@Override
					public void onClickEffe(View v) {
						Intent intent = new Intent(context, ProductDetailsActivity.class);
						intent.putExtra("sku", product2.sku);
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
					}
				});
			}
			
			// Replaced on every bind so a recycled row opens the product it now shows.
			itemLL.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					Intent intent = new Intent(context, ProductDetailsActivity.class);
					intent.putExtra("sku", product.sku);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			});
		}
	}
	
}
