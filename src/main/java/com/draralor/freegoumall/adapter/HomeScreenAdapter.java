/*
 * Feeds an expandable topic filter list from a list of HashMaps, one map per group. Each map
 * carries "name", an Integer "childCount", and child labels under "childName0" up to
 * "childName{childCount-1}". One (group, child) pair is tracked as selected, starting at (0, 0),
 * and its label is drawn in the selected state. setSelected and setList change the state and
 * refresh the list.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 话题筛选Adapter
 * 
 */
public class HomeScreenAdapter extends BaseExpandableListAdapter {
	

	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	/**
	 * With selectedChild, marks the single highlighted child; both start at 0, so the first child
	 * of the first group is highlighted until setSelected is called.
	 */
	private int selectedGroup = 0;
	private int selectedChild = 0;
	
	
	public HomeScreenAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child position is ignored and the whole group map is returned.
		return list.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		ChildViewHolder childViewHolder;
		if(convertView == null){
			view = View.inflate(context, R.layout.item_fragment_topic_screen_child, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.tv_topic_screen_child = (TextView) view.findViewById(R.id.tv_topic_screen_child);
			view.setTag(childViewHolder);
		}else{
			view = convertView;
			childViewHolder = (ChildViewHolder) view.getTag();
		}
		
		// Selection is written both ways so recycled child views drop an old highlight.
		if(selectedGroup == groupPosition && selectedChild == childPosition){
			childViewHolder.tv_topic_screen_child.setSelected(true);
		}else{
			childViewHolder.tv_topic_screen_child.setSelected(false);
		}
		if(groupPosition < list.size()){
			// The key is built from the child index, e.g. childPosition 2 reads "childName2"; a
			// missing key makes toString throw.
			String name = list.get(groupPosition).get("childName"+childPosition).toString();
			childViewHolder.tv_topic_screen_child.setText(name);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		 // Unboxing requires every group map to hold an Integer under "childCount"; a missing
		 // value throws NullPointerException.
		 return (Integer) list.get(groupPosition).get("childCount");
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		GroupViewHolder groupViewHolder;
		if(convertView == null){
			view = View.inflate(context, R.layout.item_fragment_topic_screen_group, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.ll_topic_screen_group = (LinearLayout) view.findViewById(R.id.ll_topic_screen_group);
			groupViewHolder.tv_topic_screen_group = (TextView) view.findViewById(R.id.tv_topic_screen_group);
			view.setTag(groupViewHolder);
		}else{
			view = convertView;
			groupViewHolder = (GroupViewHolder) view.getTag();
		}
		
		if(groupPosition < list.size()){
			String name = list.get(groupPosition).get("name").toString();
			// "none" hides the layout container and keeps only the title; an empty name keeps the
			// container and hides the title; any other name shows both with the text set.
			if("none".equals(name)){
				groupViewHolder.ll_topic_screen_group.setVisibility(View.GONE);
				groupViewHolder.tv_topic_screen_group.setVisibility(View.VISIBLE);
			}else if("".equals(name)){
				groupViewHolder.ll_topic_screen_group.setVisibility(View.VISIBLE);
				groupViewHolder.tv_topic_screen_group.setVisibility(View.GONE);
			}else{
				groupViewHolder.ll_topic_screen_group.setVisibility(View.VISIBLE);
				groupViewHolder.tv_topic_screen_group.setVisibility(View.VISIBLE);
				groupViewHolder.tv_topic_screen_group.setText(name);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when the list is replaced, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Moves the single highlight to the given pair and redraws so the old child loses it.
	 */
	public void setSelected(int group, int child){
		this.selectedGroup = group;
		this.selectedChild = child;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the backing list, which must follow the same map key layout, and redraws.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	
	class GroupViewHolder{
		LinearLayout ll_topic_screen_group;
		TextView tv_topic_screen_group;
	}
	
	class ChildViewHolder{
		TextView tv_topic_screen_child;
	}

}
