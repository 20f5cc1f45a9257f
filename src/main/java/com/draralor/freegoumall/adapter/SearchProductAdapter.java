/*
 * Shows the string list of the product search screen. The marker entry "历史记录" renders as a history
 * header row with a clear button; every other entry renders as a name row with its text. One click
 * listener, set through setListener, serves both the clear button and the name rows. Name rows
 * carry their text as a tag so the listener can tell which entry was tapped.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;

import java.util.ArrayList;

/**
 * 搜索界面下面的Product的ListView适配器
 * 
 */
public class SearchProductAdapter extends FGBaseAdapter<String, ListView> {
	
	/**
	 * Attached inside getView, so it must be set before rows are bound; rows bound earlier keep
	 * the previous listener.
	 */
	private View.OnClickListener mOnClickListener;

	public SearchProductAdapter(Context context,ArrayList<String> list) {
		super(context, list);
	}
	
	public void setDataChanged(ArrayList<String> list){
		// Replaces the list held by FGBaseAdapter and redraws every row.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setListener(View.OnClickListener mOnClickListener){
		this.mOnClickListener = mOnClickListener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(null==convertView){
			
			view = View.inflate(context, R.layout.item_aty_search_product, null);
			holder = new ViewHolder();
			
			holder.rl_search_product_history = (RelativeLayout) view.findViewById(R.id.rl_search_product_history);
			holder.tv_search_product_clean_history = (TextView) view.findViewById(R.id.tv_search_product_clean_history);
			holder.rl_search_product_name = (RelativeLayout) view.findViewById(R.id.rl_search_product_name);
			holder.tv_search_product_name = (TextView) view.findViewById(R.id.tv_search_product_name);
			
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Positions past the list are not bound, leaving a recycled row's old content.
		if(position < list.size()){
			String str_name = list.get(position);
			if(str_name.equals("历史记录")){
				holder.rl_search_product_history.setVisibility(View.VISIBLE);
				holder.rl_search_product_name.setVisibility(View.GONE);
			}else{
				holder.rl_search_product_history.setVisibility(View.GONE);
				holder.rl_search_product_name.setVisibility(View.VISIBLE);
				holder.tv_search_product_name.setText(str_name);
			}
			holder.tv_search_product_clean_history.setOnClickListener(mOnClickListener);
			holder.rl_search_product_name.setTag(str_name);
			holder.rl_search_product_name.setOnClickListener(mOnClickListener);
		}
		
		return view;
	}
	
	class ViewHolder{
		RelativeLayout rl_search_product_history;
		TextView tv_search_product_clean_history;
		RelativeLayout rl_search_product_name;
		TextView tv_search_product_name;
	}

}
