/*
 * Fills the product rows on the order detail screen. Each row shows the first image of the
 * product, its title, subtitle, price and order date. Rows are recycled through a ViewHolder kept
 * in the view's tag.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.OrderProduct;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 订单详情界面，商品List的适配器
 */
public class OrderProductLVAdapter extends FGBaseAdapter<OrderProduct.Product, ListView> {

    /**
     * Holds the same context passed to the base class, and is used here for inflating rows and
     * reading string resources.
     */
    private Context mContext;

    public OrderProductLVAdapter(Context context, List<OrderProduct.Product> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no bounds or null check here, so position must be a valid index and the product
        // at it must be non-null.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_aty_order_product_list, null);
            holder = new ViewHolder();
            holder.itemPrdtImg = (ImageView) convertView.findViewById(R.id.item_order_product_list_img);
            holder.itemPrdtTitle = (TextView) convertView.findViewById(R.id.item_order_product_list_title);
            holder.itemPrdtDesc = (TextView) convertView.findViewById(R.id.item_order_product_list_desc);
            holder.itemPrdtPrice = (TextView) convertView.findViewById(R.id.item_order_product_list_price);
            holder.itemPrdtData = (TextView) convertView.findViewById(R.id.item_order_product_list_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 赋值
        OrderProduct.Product data = list.get(position);

        // main_image may hold several comma-separated URLs and only the first is used, e.g.
        // "a.jpg,b.jpg" gives "a.jpg". When it is null or empty the URL stays empty, and only the
        // width suffix is appended below.
        String imgUrl = "";
        if (!TextUtils.isEmpty(data.main_image)) {
            imgUrl = data.main_image.split(",")[0];
        }
        // The width suffix from getImageWidthSize(1) is appended to whichever URL was chosen.
        imgUrl = new StringBuilder().append(imgUrl).append(
                ImageLoaderUtil.getImageWidthSize(1)).toString();
        // 图片
        ImageLoaderUtil.displayImage(imgUrl, holder.itemPrdtImg);
        // 标题、子标题、价格和时间
        holder.itemPrdtTitle.setText(data.product_name);
        holder.itemPrdtDesc.setText(data.subtitle);
        // The sales price is put into the price_china format string.
        holder.itemPrdtPrice.setText(String.format(mContext.getResources().getString(R.string.price_china), data.sales_price));
        // The created value is shown as a yyyy-MM-dd date through CommonUtil.formatDate.
        holder.itemPrdtData.setText(CommonUtil.formatDate("yyyy-MM-dd", data.created));
        return convertView;
    }

    class ViewHolder {
        ImageView itemPrdtImg;        // 商品大图
        TextView itemPrdtTitle;        // 商品标题
        TextView itemPrdtDesc;        // 商品描述
        TextView itemPrdtPrice;        // 商品价格
        TextView itemPrdtData;        // 下单时间
    }
}
