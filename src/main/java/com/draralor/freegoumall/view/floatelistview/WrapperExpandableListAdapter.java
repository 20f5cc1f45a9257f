/*
 * Adapts one BaseExpandableListAdapter by forwarding each overridden call to it unchanged: counts,
 * items, ids, views and selectability. Observer registration is forwarded too, so a list that
 * registers through the wrapper hears changes the wrapped adapter announces. For that reason,
 * change notifications have to be raised on the wrapped adapter, because observers never register
 * on the wrapper's own observable.
 */
package com.draralor.freegoumall.view.floatelistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 包装另一个BaseExpandableListAdapter交给FloatingGroupExpandableListView，
 * 所有数据、视图和数据变化通知都转给被包装的Adapter。
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Fixed at construction; every forwarded call goes to it.
     */
    private final BaseExpandableListAdapter mWrappedAdapter;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
        mWrappedAdapter = adapter;
    }

    /**
     * Forwarding the registration, instead of keeping it on this adapter, is what lets the wrapped
     * adapter's notifications reach the list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The wrapped adapter's notifyDataSetChanged must reach the list's observer.
        mWrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return mWrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mWrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mWrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mWrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mWrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mWrappedAdapter.getChildId(groupPosition, childPosition);
    }

    /**
     * Stable-id behaviour follows the wrapped adapter, so the ids reported by the two getters
     * above keep the meaning it gives them.
     */
    @Override
    public boolean hasStableIds() {
        return mWrappedAdapter.hasStableIds();
    }

    /**
     * convertView and parent are passed through untouched, so view reuse works as the wrapped
     * adapter expects.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }
}
