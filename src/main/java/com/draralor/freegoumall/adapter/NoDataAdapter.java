/*
 * Each list item is a mode code from 0 to 3 that sets up an empty-state row. Modes 0 and 1 show
 * their own image and text and hide the llPg layout. Mode 2 hides image and text. Mode 3 shows
 * llPg instead of them. Any other value changes nothing, so a recycled row keeps its earlier look.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;

import java.util.List;

/**
 * 无界面数据
 */
public class NoDataAdapter extends FGBaseAdapter<Integer, ListView> {

	public NoDataAdapter(Context context, List<Integer> list) {
		super(context, list);
	}

	@Override
	public int getCount() {
		// One row per code in the list, with no extra header or footer row.
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_nodata_page, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.iv_nodata);
			holder.text = (TextView) view.findViewById(R.id.tv_nodata);
			holder.llPg = (LinearLayout) view.findViewById(R.id.ll_nodata);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Example: a list holding just 1 yields one row with the liked-page image and second
		// no-data text.
		int val = list.get(position).intValue();
		if (val == 0) {// 用户分享页面
			holder.image.setImageResource(R.drawable.no_data_user_shared);
			holder.text.setText(R.string.yoixi_page_no_data);
			holder.image.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			holder.llPg.setVisibility(View.GONE);
		} else if (val == 1) {// 用户点赞页面
			holder.image.setImageResource(R.drawable.no_data_user_liked);
			holder.text.setText(R.string.yoixi_page_no_data2);
			holder.image.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			holder.llPg.setVisibility(View.GONE);
		} else if (val == 2) {// 个人主页fragment隐藏
			holder.image.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
		} else if (val == 3) {//个人主页网络数据加载成功
			holder.llPg.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView text;
		LinearLayout llPg;
	}
}
