/*
 * Shows menu entries as list rows, each with a ShpMenuBean's icon and name. Recycled rows reuse
 * their ViewHolder, and this adapter sets no click handling.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.ShpMenuBean;

import java.util.List;

public class ShoppingFragMenuLVAdapter extends FGBaseAdapter<ShpMenuBean, ListView> {

	public ShoppingFragMenuLVAdapter(Context context, List<ShpMenuBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the cached holder
		// skips the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_frag_shopping_menu_list, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_frag_shp_menu_grid_img);
			holder.itemDesc = (TextView) convertView.findViewById(R.id.item_frag_shp_menu_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Icon and name are reset on every call because a recycled row still shows its previous
		// entry.
		ShpMenuBean shpMenuBean = list.get(position);
		holder.itemImage.setImageResource(shpMenuBean.imageId);
		holder.itemDesc.setText(shpMenuBean.name);
		
		return convertView;
	}

	class ViewHolder {
		ImageView itemImage;
		TextView itemDesc;
	}

}
