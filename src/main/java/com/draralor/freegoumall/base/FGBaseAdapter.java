package com.draralor.freegoumall.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.draralor.freegoumall.utils.ToastUtil;

import java.util.List;

/**
 * 列表Adapter基类
 *
 * @param <T> 数据项的类型
 * @param <V> 显示数据的列表控件 (ListView, GridView...)
 */
public abstract class FGBaseAdapter<T, V extends AbsListView> extends BaseAdapter {

    protected Context context;
    /**
     * Kept by reference, so outside changes show after notifyDataSetChanged.
     */
    protected List<T> list;

    public FGBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置数据集合 并刷新列表
     *
     * @param list 数据列表
     */
    public void setDataChanged(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void showShortToast(int msgId) {
        ToastUtil.showShortToast(context, msgId);
    }
}
