/*
 * Fills the product cells of the grid nested inside each poster row, showing the image, name and
 * formatted sale price. Tapping a cell opens ProductDetailsActivity with that product's sku and a
 * slide-in animation. One Bundle field is shared by all cells: it is created on the first tap and
 * cleared on each later tap.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * FragShpPosterRecm 的ListView嵌套GridView
 */
public class ShpPosterNestGridAdapter extends FGBaseAdapter<BarMainPage.Product, GridView> {

    /**
     * Fetched once so getView can format prices without looking up resources again for each cell.
     */
    private Resources resources;
    /**
     * Reused for every tap; clearing it first ensures only the current sku is sent, and putExtras
     * copies its entries into the Intent.
     */
    private Bundle bundle;
    public ShpPosterNestGridAdapter(Context context, List<BarMainPage.Product> list) {
        super(context, list);
        resources = context.getResources();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_frag_shp_poster_nest_grid, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.shp_poster_nest_ll);
            viewHolder.itemImg = (ImageView) view.findViewById(R.id.shp_poster_nest_prod_image);
            viewHolder.itemDesc = (TextView) view.findViewById(R.id.shp_poster_nest_prod_desc);
            viewHolder.itemNowPrice = (TextView) view.findViewById(R.id.shp_poster_nest_prod_now_price);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The listener is set again on each bind, so a recycled cell opens the product at its
        // current position.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                if (bundle == null) {
                    bundle = new Bundle();
                } else {
                    bundle.clear();
                }
                bundle.putString("sku", list.get(position).sku);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out_stay);
            }
        });
        BarMainPage.Product product = list.get(position);
        //图片
        ImageLoaderUtil.displayImage(product.main_image + ImageLoaderUtil.getImageWidthSize(2), viewHolder.itemImg, R.drawable.placeholder_image2);

        //描述
        viewHolder.itemDesc.setText(product.product_name);
        //现价
        viewHolder.itemNowPrice.setText(String.format(resources.getString(R.string.price_china), String.valueOf(product.sales_price)));

        return view;
    }

    class ViewHolder {
        LinearLayout itemLayout;
        ImageView itemImg;
        TextView itemDesc;
        TextView itemNowPrice;
    }

}
