/*
 * Shows shopping categories in a grid, each cell with a ShpMenuBean's icon and name. Tapping a
 * cell opens CategProdActivity with the category id and name as extras and a slide-in transition.
 * Recycled cells reuse their ViewHolder.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.CategProdActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.ShpMenuBean;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;

import java.util.List;

/**
 * 商品分类Grid Adapter
 *
 */
public class ShoppingFragCategGVAdapter extends FGBaseAdapter<ShpMenuBean, GridView> {

	public ShoppingFragCategGVAdapter(Context context, List<ShpMenuBean> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_frag_shp_categ_grid, null);
			holder = new ViewHolder();
			holder.itemLL = (LinearLayout) convertView.findViewById(R.id.item_shp_categ_ll);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.item_shp_categ_img);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_shp_categ_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		ShpMenuBean shpMenu = list.get(position);
		holder.itemImg.setImageResource(shpMenu.imageId);
		holder.itemName.setText(shpMenu.name);
		
		holder.itemLL.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				// The bean is read again at click time through the captured final position, so it
				// reflects what the list holds then.
				ShpMenuBean menuBean = list.get(position);
				//跳转到商品列表
				Intent intent = new Intent(context,CategProdActivity.class);
				// The cell at position 9 sends category id 0 instead of its own categoryId; all
				// other cells send their own.
				int categId = position == 9 ? 0 : menuBean.categoryId;
				intent.putExtra("categId", categId);	//分类ID
				intent.putExtra("categName", menuBean.name);	//分类名称
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out_stay);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout itemLL; 
		ImageView itemImg;
		TextView itemName;
	}

}
