/*
 * Supplies the cells of the home screen's horizontal menu; each item is a map holding a drawable
 * id under "res" and a label under "name". getView inflates item_home_s_menu only when no recycled
 * view is given and caches its two views in a ViewHolder tag. setDataChanged swaps in a new list
 * and redraws.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页彩妆/护肤横向菜单：图标("res")与名称("name")
 */
public class HomeSMenuAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> mList;

    public HomeSMenuAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    /**刷新数据*/
    public void setDataChanged(ArrayList<HashMap<String, Object>> list) {
        // The list is kept by reference, so getCount and getView read whichever list was passed
        // last.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_home_s_menu, null);
            holder = new ViewHolder();
            holder.iv_s_menu = (ImageView) convertView.findViewById(R.id.iv_s_menu);
            holder.tv_s_menu = (TextView) convertView.findViewById(R.id.tv_s_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = mList.get(position);
        // The "res" value must be an Integer drawable id or the cast throws, and "name" is shown
        // through toString, so it must not be null.
        holder.iv_s_menu.setImageResource((Integer) item.get("res"));
        holder.tv_s_menu.setText(item.get("name").toString());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_s_menu;
        TextView tv_s_menu;
    }
}
