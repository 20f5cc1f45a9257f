/*
 * Adapts a list of tracking route entries to rows with a dot, description, time and connector
 * line, reusing rows through a tag-stored holder. The entry at index 0 gets its own dot shape and
 * green text, while the others are gray. The line below the final entry is hidden.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.OrderDetail;

import java.util.List;

public class LogtsTracAtyLVAdapter extends FGBaseAdapter<OrderDetail.Routes, ListView> {

	private Context mContext;
	private Resources resources;
	/**
	 * Holds only the entry of the row being bound; no other method reads it.
	 */
	private OrderDetail.Routes routes;

	public LogtsTracAtyLVAdapter(Context context, List<OrderDetail.Routes> list) {
		super(context, list);
		mContext = context;
		resources = mContext.getResources();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.item_aty_logistics_tracing_list, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) view.findViewById(R.id.circle_image);
			holder.view_line = view.findViewById(R.id.view_line);
			holder.itemDesc = (TextView) view.findViewById(R.id.item_aty_logistics_tracing_list_desc);
			holder.itemTime = (TextView) view.findViewById(R.id.item_aty_logistics_tracing_list_time);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// A position past the list end returns the view unchanged, so a recycled row keeps its
		// earlier content.
		if (position < list.size()) {
			routes = list.get(position);
			holder.itemDesc.setText(routes.context);
			holder.itemTime.setText(routes.ftime);
			// Both branches set every style, because a recycled row keeps the look of the row it
			// showed before.
			if (position == 0) {
				holder.itemImage.setBackgroundResource(R.drawable.shape_bg_r_logts_01);
				holder.itemDesc.setTextColor(resources.getColor(R.color.base_green));
				holder.itemTime.setTextColor(resources.getColor(R.color.base_green));
			} else {
				holder.itemImage.setBackgroundResource(R.drawable.shape_bg_r_logts_02);
				holder.itemDesc.setTextColor(resources.getColor(R.color.gray_title));
				holder.itemTime.setTextColor(resources.getColor(R.color.gray_hint));
			}
			// The connector is hidden only under the last entry; the else branch restores it on
			// reused rows.
			if (position == list.size() - 1) {
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	class ViewHolder {
		ImageView itemImage;
		TextView itemDesc;
		TextView itemTime;
		View view_line;
	}
}
