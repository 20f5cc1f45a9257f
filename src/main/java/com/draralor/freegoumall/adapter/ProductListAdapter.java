/*
 * Binds the products found by a search to grid cells showing image, name and price. FGBaseAdapter
 * holds the list and answers count, item and id from it. getView fills one cell per item and
 * reuses recycled cells through a ViewHolder stored as the view's tag.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.SearProd;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Grid cells for the products found by a search.
 */
public class ProductListAdapter extends FGBaseAdapter<SearProd.SearProdItem, GridView> {

    private Context mContext;
    private Resources resources;

    public ProductListAdapter(Context context, ArrayList<SearProd.SearProdItem> list) {
        super(context, list);
        mContext = context;
        // Resources are fetched once here so that each getView call can read the price format
        // string without fetching them again.
        resources = mContext.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // Only a new cell is inflated and has its three views found; a recycled cell gets its
        // holder back from the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_aty_product_list, null);
            holder = new ViewHolder();
            holder.iv_product_img = (ImageView) view.findViewById(R.id.iv_product_img);
            holder.tv_product_title = (TextView) view.findViewById(R.id.tv_product_title);
            holder.tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SearProd.SearProdItem product = list.get(position);
        // The image URL is mainImage plus the getImageWidthSize(2) suffix, and placeholder_image2
        // shows until it has loaded.
        ImageLoaderUtil.displayImage(product.mainImage + ImageLoaderUtil.getImageWidthSize(2), holder.iv_product_img, R.drawable.placeholder_image2);
        holder.tv_product_title.setText(product.productName);
        // salesPrice is inserted into the price_china format string.
        holder.tv_product_price.setText(String.format(resources.getString(R.string.price_china), product.salesPrice));
        return view;
    }

    class ViewHolder {
        ImageView iv_product_img;
        TextView tv_product_title;
        TextView tv_product_price;
    }
}
