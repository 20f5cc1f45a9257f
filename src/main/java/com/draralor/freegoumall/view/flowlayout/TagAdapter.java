/*
 * Base adapter that supplies a flow layout with its items and tells it when they change.
 * Subclasses create each item view in getView, while the base keeps the data list, a set of
 * preselected positions and one change listener. setDataChanged, setSelectedList and
 * notifyDataChanged all call that listener's onChanged.
 */
package com.draralor.freegoumall.view.flowlayout;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 标签流布局的Adapter
 */
public abstract class TagAdapter<T> {

    /**
     * Public so subclasses can use it to inflate their item views.
     */
    public Context context;//上下文
    /**
     * The List constructor keeps the caller's list itself, while the array constructor copies the
     * elements into a new ArrayList.
     */
    private List<T> list;//数据集合

    //在流布局中可以预选中的集合，selected = true.
    private HashSet<Integer> mCheckedPosList = new HashSet<Integer>();

    /**
     * Only one listener is held; the package-private setter replaces any earlier one.
     */
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public TagAdapter(Context context, T[] list) {
        this.context = context;
        this.list = new ArrayList<>(Arrays.asList(list));
    }

    /**
     * 设置数据集合变化 并刷新列表
     *
     * @param list 数据列表
     */
    public void setDataChanged(List<T> list) {
        // The new list is kept by reference; null is allowed because getCount then reports 0.
        this.list = list;
        notifyDataChanged();
        if(mOnDataChangedListener!=null) {
            mOnDataChangedListener.onChanged();
        }
    }

    /**
     * 设置数据变化监听
     *
     * @param onDataChangedListener 数据监听事件
     */
    void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    /**
     * 设置预选中
     *
     * @param pos 位置
     */
    public void setSelectedList(int... pos) {
        // Positions go into a set, so duplicates collapse. Nothing here removes old positions or
        // checks them against getCount.
        for (int i = 0; i < pos.length; i++) {
            mCheckedPosList.add(pos[i]);
        }
        notifyDataChanged();
    }

    /**
     * 得到预选中列表
     *
     * @return 预选列表
     */
    HashSet<Integer> getPreCheckedList() {
        // Returns the live set, not a copy, so changes made by the caller affect this adapter's
        // preselection.
        return mCheckedPosList;
    }

    /**
     * 得到个数
     */
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * 得到子视图
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 刷新数据
     */
    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    /**
     * 得到此位置的数据项
     */
    public T getItem(int position) {
        // Delegates to List.get, so a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    /**
     * 数据变化结果
     */
    interface OnDataChangedListener {
        /**
         * Package-private, so only types in this package can register for change notices.
         */
        void onChanged();
    }
}
