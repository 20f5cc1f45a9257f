/*
 * Backs a filter ExpandableListView in which each group is a HashMap holding "name", "childCount"
 * and the keys "childName0" to "childNameN-1". One child at a time is marked selected through
 * selectedGroup and selectedChild. setSelected updates that pair and redraws the list, and setList
 * swaps the data and redraws. A group header shows its layout, its text or both, depending on the
 * group's name.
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
 * 筛选器的ExpandableListView的适配器
 *
 */
public class TopicScreenAdapter extends BaseExpandableListAdapter{
    private Context context;
    /**
     * "childCount" must be stored as an Integer: getChildrenCount casts it, and a missing key
     * fails on unboxing.
     */
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Both indices start at 0, so the first child of the first group shows as selected until
     * setSelected is called.
     */
    private int selectedGroup = 0;
    private int selectedChild = 0;

    public TopicScreenAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole group map; child names are read from it by key.
        return list.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ChildViewHolder viewHolder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_fragment_topic_screen_child, null);
            viewHolder = new ChildViewHolder();
            viewHolder.tv_topic_screen_child = (TextView) view.findViewById(R.id.tv_topic_screen_child);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ChildViewHolder) view.getTag();
        }
        //从新设置选中状态
        if(selectedGroup==groupPosition&&selectedChild==childPosition){
            viewHolder.tv_topic_screen_child.setSelected(true);
        }else{
            viewHolder.tv_topic_screen_child.setSelected(false);
        }
        if(groupPosition<list.size()){
            // The text comes from the key "childName" + index; for example, child 2 reads
            // "childName2", and a missing key throws on toString.
            String name = list.get(groupPosition).get("childName"+childPosition).toString();
            viewHolder.tv_topic_screen_child.setText(name);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        GroupViewHolder viewHolder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_fragment_topic_screen_group, null);
            viewHolder = new GroupViewHolder();
            viewHolder.ll_topic_screen_group = (LinearLayout) view.findViewById(R.id.ll_topic_screen_group);
            viewHolder.tv_topic_screen_group = (TextView) view.findViewById(R.id.tv_topic_screen_group);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (GroupViewHolder) view.getTag();
        }

        if(groupPosition<list.size()){
            String name = list.get(groupPosition).get("name").toString();
            // A name of "none" shows only the text view, an empty name shows only the layout, and
            // any other name shows both with the name as text.
            if("none".equals(name)){
                viewHolder.ll_topic_screen_group.setVisibility(View.GONE);
                viewHolder.tv_topic_screen_group.setVisibility(View.VISIBLE);
            }else if("".equals(name)){
                viewHolder.ll_topic_screen_group.setVisibility(View.VISIBLE);
                viewHolder.tv_topic_screen_group.setVisibility(View.GONE);
            }else{
                viewHolder.ll_topic_screen_group.setVisibility(View.VISIBLE);
                viewHolder.tv_topic_screen_group.setVisibility(View.VISIBLE);
                viewHolder.tv_topic_screen_group.setText(name);
            }
        }



        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //由子条目改变选中项后用来设置选中
    public void setSelected(int groupPostion,int childPosition){
        selectedGroup = groupPostion;
        selectedChild = childPosition;
        // The redraw clears the old child's selected state and marks the new child.
        notifyDataSetChanged();
    }

    class GroupViewHolder {
        LinearLayout ll_topic_screen_group;
        TextView tv_topic_screen_group;
    }

    class ChildViewHolder {
        TextView tv_topic_screen_child;
    }

    public void setList(ArrayList<HashMap<String, Object>> list)
    {
        // Keeps a reference to the new list rather than a copy; the selected indices are not
        // reset.
        this.list = list;
        notifyDataSetChanged();
    }

}
