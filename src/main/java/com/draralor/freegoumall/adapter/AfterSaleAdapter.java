/*
 * Single-choice list of an order's products for an after-sale request. Each row shows the product
 * image and name. Tapping a row stores its position and redraws, so only that row's checkbox is
 * selected. getCheckPosition returns the chosen index to the caller.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.OrdersPro;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

public class AfterSaleAdapter extends
		FGBaseAdapter<OrdersPro.Products, ListView> {

	private Context mContext;
	/**
	 * Starts at 0, so the first product is preselected before any tap; it is still 0 when the list
	 * is empty.
	 */
	private int checkPosition = 0;

	public AfterSaleAdapter(Context context, List<OrdersPro.Products> list) {
		super(context, list);
		mContext = context;
	}

	class ViewHolder {
		RelativeLayout rl_after_sale;
		ImageView iv_after_sale_img;
		TextView tv_after_sale_name;
		ImageView iv_after_sale_checkbox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (null == convertView) {
			view = View.inflate(mContext, R.layout.item_aty_after_sale, null);
			holder = new ViewHolder();
			holder.rl_after_sale = (RelativeLayout) view
					.findViewById(R.id.rl_after_sale);
			holder.iv_after_sale_img = (ImageView) view
					.findViewById(R.id.iv_after_sale_img);
			holder.tv_after_sale_name = (TextView) view
					.findViewById(R.id.tv_after_sale_name);
			holder.iv_after_sale_checkbox = (ImageView) view
					.findViewById(R.id.iv_after_sale_checkbox);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Rebound on each bind so a recycled row stores the position it currently shows.
		holder.rl_after_sale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPosition = position;
				notifyDataSetChanged();
			}
		});
		// Each bind re-evaluates the selection, clearing marks left on recycled views.
		if (checkPosition == position) {
			holder.iv_after_sale_checkbox.setSelected(true);
		} else {
			holder.iv_after_sale_checkbox.setSelected(false);
		}
		// The width suffix from getImageWidthSize(1) is appended to the image URL.
		ImageLoaderUtil.displayImage(list.get(position).mainImage
				+ ImageLoaderUtil.getImageWidthSize(1),
				holder.iv_after_sale_img);
		holder.tv_after_sale_name.setText(list.get(position).productName);
		return view;
	}

	public int getCheckPosition() {
		return checkPosition;
	}
}
