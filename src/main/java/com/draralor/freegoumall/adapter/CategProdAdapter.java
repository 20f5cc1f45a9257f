/*
 * Fills a product grid in which each cell shows an image, a title and a formatted price. Cell
 * views are recycled through a holder stored in the view's tag.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.CategProd;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

public class CategProdAdapter extends FGBaseAdapter<CategProd.Product, GridView> {

    private Context mContext;
    private Resources resources;

    public CategProdAdapter(Context context, List<CategProd.Product> list) {
        super(context, list);
        mContext = context;
        resources = mContext.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // The layout is inflated and its children looked up only for a new cell. A recycled view
        // gets its cached holder back from the tag.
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
        CategProd.Product product = list.get(position);
        // Uses mainImage when it is non-empty and otherwise falls back to imageUrl.
        String imgUrl = !TextUtils.isEmpty(product.mainImage) ? product.mainImage : product.imageUrl;
        // Appends the suffix returned by getImageWidthSize(2) to the chosen URL before loading,
        // and passes placeholder_image2 as the default drawable.
        ImageLoaderUtil.displayImage(imgUrl + ImageLoaderUtil.getImageWidthSize(2), holder.iv_product_img, R.drawable.placeholder_image2);
        holder.tv_product_title.setText(product.productName);
        // The price_china format string receives salesPrice as its argument.
        holder.tv_product_price.setText(String.format(resources.getString(R.string.price_china), product.salesPrice));
        return view;
    }

    class ViewHolder {
        ImageView iv_product_img;
        TextView tv_product_title;
        TextView tv_product_price;
    }
}
