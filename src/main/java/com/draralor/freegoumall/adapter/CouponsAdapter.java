/*
 * Lists the coupons available for an order and marks the row whose id equals the couponsId given
 * at construction as selected.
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
import com.draralor.freegoumall.bean.AccApp;

import java.util.List;

public class CouponsAdapter extends FGBaseAdapter<AccApp.Coupons, ListView> {

    private Context mContext;
    /**
     * getView calls equals on this value, so the constructor argument must not be null.
     */
    private String couponsId = "";

    public CouponsAdapter(Context context, List<AccApp.Coupons> list, String couponsId) {
        super(context, list);
        mContext = context;
        this.couponsId = couponsId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            view = View.inflate(mContext, R.layout.item_aty_order_coupons_list, null);
            holder = new ViewHolder();
            holder.tv_order_coupons_description_item = (TextView) view.findViewById(R.id.tv_order_coupons_description_item);
            holder.iv_order_coupons_checkbox_item = (ImageView) view.findViewById(R.id.iv_order_coupons_checkbox_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rows beyond the list size keep whatever text and selection the recycled view already
        // had.
        if (position < list.size()) {
            holder.tv_order_coupons_description_item.setText(list.get(position).description);


            // Selection is set in both branches so a recycled row never keeps the previous
            // coupon's check mark. A null id in the list simply compares unequal.
            if (couponsId.equals(list.get(position).id)) {
                holder.iv_order_coupons_checkbox_item.setSelected(true);
            } else {
                holder.iv_order_coupons_checkbox_item.setSelected(false);

            }
        }
        return view;
    }

    class ViewHolder {
        TextView tv_order_coupons_description_item;
        ImageView iv_order_coupons_checkbox_item;
    }

}
