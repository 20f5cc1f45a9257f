/*
 * Binds each product of one order into a row of the small list nested inside an order list item.
 * getView reuses a recycled row through the ViewHolder kept in the view's tag, then fills the
 * image, name, quantity and price from the product at that position.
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
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 订单列表页,嵌套的LV适配器
 */
public class OrderFragLVNestLVAdapter extends FGBaseAdapter<OrderInfo.Products, ListView> {

    public OrderFragLVNestLVAdapter(Context context, List<OrderInfo.Products> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and searched for its four child views; a recycled row
        // already carries its holder in the tag set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_fragment_order_list_nest_list, null);
            holder = new ViewHolder();
            holder.itemImag = (ImageView) convertView.findViewById(R.id.item_frag_order_nest_list_img);
            holder.itemDesc = (TextView) convertView.findViewById(R.id.item_frag_order_nest_list_desc);
            holder.itemCount = (TextView) convertView.findViewById(R.id.item_frag_order_nest_list_count);
            holder.itemPrice = (TextView) convertView.findViewById(R.id.item_frag_order_nest_list_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the position is at or past the list size, or the product is null, nothing is bound,
        // so a recycled row keeps whatever it showed before.
        if (position < list.size()) {
            OrderInfo.Products data = list.get(position);
            if (data != null) {
                // 图片的URL
                String imgUrl = new StringBuilder().append(data.image_url)
                        .append(ImageLoaderUtil.getImageWidthSize(2)).toString();
                // The image URL is image_url with the suffix from getImageWidthSize(2) appended;
                // the other order adapters here pass 1 instead.
                ImageLoaderUtil.displayImage(imgUrl, holder.itemImag);
                holder.itemDesc.setText(data.product_name);
                // Quantity and sales price are put into the count and price_china format strings
                // from resources.
                holder.itemCount.setText(String.format(context.getString(R.string.count), data.quantity));
                holder.itemPrice.setText(String.format(context.getString(R.string.price_china), data.sales_price));
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView itemImag;
        TextView itemDesc;
        TextView itemCount;
        TextView itemPrice;
    }
}
