/*
 * Binds order products into ListView rows, each showing the product name, sales price, quantity
 * and first image. Rows are reused through a ViewHolder stored as the view's tag. The price and
 * count text come from format-string resources filled per row.
 */
package com.draralor.freegoumall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.AccApp;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class OrderAdapter extends FGBaseAdapter<AccApp.OrderProduct, ListView> {

	private Context mContext;

	public OrderAdapter(Context context, ArrayList<AccApp.OrderProduct> list) {
		super(context, list);
		this.mContext = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Inflate and look up the children only for a new row. A recycled row brings its holder
		// back from the tag.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_aty_order, null);
			holder = new ViewHolder();
			holder.ivItemOrderPic = (ImageView) view.findViewById(R.id.iv_item_order_pic);
			holder.tvItemOrderTitle = (TextView) view.findViewById(R.id.tv_item_order_title);
			holder.tvItemOrderPrice = (TextView) view.findViewById(R.id.tv_item_order_price);
			holder.tv_item_product_count = (TextView) view
					.findViewById(R.id.tv_item_product_count);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Positions beyond the list leave the recycled row unchanged.
		if (position < list.size()) {

			holder.tvItemOrderTitle.setText(list.get(position).product.product_name);
			holder.tvItemOrderPrice.setText(String.format(
					mContext.getResources().getString(R.string.price_china),
					list.get(position).product.sales_price));
			holder.tv_item_product_count.setText(String.format(
					mContext.getResources().getString(R.string.count),
					list.get(position).quantity));

			// main_image holds comma-separated URLs and only the first is shown. For
			// "a.jpg,b.jpg", "a.jpg" plus the size suffix from getImageWidthSize(1) is loaded.
			String[] images = list.get(position).product.main_image.split(",");
			if (images.length > 0) {
				ImageLoaderUtil.displayImage(images[0] + ImageLoaderUtil.getImageWidthSize(1),
						holder.ivItemOrderPic);
			}

		}

		return view;
	}

	class ViewHolder {
		ImageView ivItemOrderPic;
		TextView tvItemOrderTitle;
		TextView tvItemOrderPrice;
		TextView tv_item_product_count;
	}
}
