/*
 * Feeds an expandable list with at most one group: the group header shows the current input text,
 * and every brand in the list is a child of it. The group disappears when input is the empty
 * string. Children are read by position alone, whatever the group. The setDataChanged overloads
 * update input, and optionally the list, then refresh. setBrand only takes effect when child rows
 * are next bound.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.LabelBrand;

import java.util.ArrayList;

/**
 * Brand里面的Name对应的adapter
 * 
 */
public class SearchBrandAdapter extends BaseExpandableListAdapter {

	private ArrayList<LabelBrand.Brand> list;// 要展示的集合数据
	private Context mContext;
	/**
	 * Empty by default, so no group shows until input is set.
	 */
	private String input = "";
	/**
	 * Shown in the ename view for brands that have no ename.
	 */
	private String brand = "";

	public SearchBrandAdapter(Context context, ArrayList<LabelBrand.Brand> list) {
		this.mContext = context;
		this.list = list;
	}
	
	public void setDataChanged(String input){
		
		this.input = input;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify; the new text appears only when child rows are rebound.
	 */
	public void setBrand(String brand){
		
		this.brand = brand;
	}

	/**
	 * 设置输入内容和数据
	 */
	public void setDataChanged(String input, ArrayList<LabelBrand.Brand> list) {

		this.input = input;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children come straight from the flat list, whatever group is asked for.
		return list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return input;
	}

	@Override
	public int getGroupCount() {
		// "" gives 0 groups, so no children are shown; any other text, e.g. "ab", gives 1.
		return input.equals("") ? 0 : 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View view;
		GroupViewHolder holder;

		// Views are inflated and cached in a tag only when nothing is recycled; reused views get
		// their holder back from the tag.
		if (null == convertView) {

			view = View.inflate(mContext,
					R.layout.item_aty_search_brand_group, null);

			holder = new GroupViewHolder();

			holder.ll_search_brand_group = (RelativeLayout) view
					.findViewById(R.id.ll_search_brand_group);

			holder.tv_search_brand_input = (TextView) view
					.findViewById(R.id.tv_search_brand_input);

			view.setTag(holder);

		} else {
			view = convertView;
			holder = (GroupViewHolder) view.getTag();
		}

		// 如果它不是null，而是有东西的
		if (input != null) {
			holder.tv_search_brand_input.setText(input);
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view;
		ChildViewHolder holder;

		if (null == convertView) {
			view = View.inflate(mContext,
					R.layout.item_aty_search_brand_child, null);
			holder = new ChildViewHolder();

			holder.tv_search_brand_ename = (TextView) view
					.findViewById(R.id.tv_search_brand_ename);
			holder.tv_search_brand_name = (TextView) view
					.findViewById(R.id.tv_search_brand_name);
			holder.iv_search_brand_child = (ImageView) view
					.findViewById(R.id.iv_search_brand_child);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChildViewHolder) view.getTag();
		}

		// Positions past a shorter list are skipped, leaving the row's previous text.
		if (childPosition < list.size()) {
			String str_ename = list.get(childPosition).ename;
			String str_name = list.get(childPosition).name;
			// With an ename, both names are joined in one view, e.g. "X" and "Y" show "X Y", and
			// the ename view is cleared; without one, the ename view shows the brand field.
			if (str_ename != null) {
				holder.tv_search_brand_ename.setText("");
				holder.tv_search_brand_name.setText(str_ename + " " + str_name);
			} else {
				holder.tv_search_brand_ename.setText(brand);
				holder.tv_search_brand_name.setText(str_name);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildViewHolder {
		TextView tv_search_brand_name;
		TextView tv_search_brand_ename;
		ImageView iv_search_brand_child;
	}

	class GroupViewHolder {
		TextView tv_search_brand_input;
		RelativeLayout ll_search_brand_group;
	}
}
