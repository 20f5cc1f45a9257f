/*
 * Binds products into a horizontally scrolling list in the shop's poster section, each item
 * showing an image, name and price, and opens the product detail screen on tap. The constructor
 * computes one image width and one spacing value. getView applies both to every item so that three
 * images fill the screen width. The product is looked up from the shared list when binding and
 * again when clicked.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.view.MyHorizontalListView;

import java.util.List;

/**
 * 商城主页-海报-海报商品-list适配器
 * 
 */
public class ShpPosterNestListAdapter extends FGBaseAdapter<BarMainPage.Product, GridView> {
	/**
	 * Image width per item is (screen width − 2 × hSpacing) / 3 with integer division; for
	 * example, a 1080 px screen with 30 px spacing gives (1080 − 60) / 3 = 340 px.
	 */
	private int cWidth;
	/**
	 * Pixel value returned by DensityUtil.dp2px for 10, used as every item's left margin and as
	 * the last item's extra right margin.
	 */
	private int hSpacing;
	private Resources resources;

	public ShpPosterNestListAdapter(Context context, List<BarMainPage.Product> list) {
		super(context, list);
		resources = context.getResources();
		hSpacing = DensityUtil.dp2px(context, 10);
		cWidth = (ScreenUtil.getScreenWidth(context) - hSpacing * 2) / 3;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_frag_shp_poster_nest_list, null);
			viewHolder = new ViewHolder();
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.shp_poster_nest_ll);
			viewHolder.itemImg = (ImageView) convertView
					.findViewById(R.id.shp_poster_nest_prod_image);
			viewHolder.itemDesc = (TextView) convertView
					.findViewById(R.id.shp_poster_nest_prod_desc);
			viewHolder.itemNowPrice = (TextView) convertView
					.findViewById(R.id.shp_poster_nest_prod_now_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.itemImg.getLayoutParams();
		// When the image has no layout params yet, the size and margins from the layout file are
		// left as they are.
		if (lp != null) {
			lp.width = cWidth;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// Only the final position gets a right margin, so the row ends with the same gap it
			// starts with. The else branch must reset it, because a recycled view may still carry
			// the last item's margins.
			if (position == list.size() - 1) {
				lp.setMargins(hSpacing, 0, hSpacing, 0);
			} else {
				lp.setMargins(hSpacing, 0, 0, 0);
			}
			viewHolder.itemImg.setLayoutParams(lp);
		}
		BarMainPage.Product product = list.get(position);
		// The URL is main_image with the string from getImageWidthSize(2) appended; the
		// placeholder drawable shows until the image arrives.
		ImageLoaderUtil.displayImage(product.main_image
				+ ImageLoaderUtil.getImageWidthSize(2), viewHolder.itemImg,
				R.drawable.placeholder_image2);
		viewHolder.itemDesc.setText(product.product_name);
		viewHolder.itemNowPrice.setText(String.format(resources.getString(R.string.price_china), String.valueOf(product.sales_price)));
		viewHolder.itemLayout.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				// Taps are ignored while the parent reports mScrolling, so a swipe does not open
				// the detail screen. The cast requires the adapter to sit in a
				// MyHorizontalListView.
				if (!((MyHorizontalListView) parent).mScrolling) {// 不是滑动的时候
					Intent intent = new Intent(context,
							ProductDetailsActivity.class);
					intent.putExtra("sku", list.get(position).sku);
					// The context must be an Activity for the transition cast that follows.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLayout;
		ImageView itemImg;
		TextView itemDesc;
		TextView itemNowPrice;
	}
}
