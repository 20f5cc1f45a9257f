/*
 * Fills the product recommendation grid in a topic's detail view. Each cell shows the first image,
 * the name, a reference price and a sales price, and rows are recycled through a ViewHolder.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.TopicDetail;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.view.NoScrollGridView;

import java.util.List;

/**
 * 话题详情中商品推荐的适配器
 */
public class RecommendGridAdapter extends FGBaseAdapter<TopicDetail.TopicProduct, NoScrollGridView> {

    /**
     * Holds the same context passed to the base class, and is used for inflating cells and reading
     * format strings.
     */
    private Context mContext;

    public RecommendGridAdapter(Context context, List<TopicDetail.TopicProduct> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_aty_topic_detail_grid, null);
            holder = new ViewHolder();
            holder.iv_topic_recommend_pic = (ImageView) convertView.findViewById(R.id.iv_topic_recommend_pic);
            holder.tv_topic_recommend_name = (TextView) convertView.findViewById(R.id.tv_topic_recommend_name);
            holder.tv_topic_recommend_ref_price = (TextView) convertView.findViewById(R.id.tv_topic_recommend_ref_price);
            holder.tv_topic_recommend_sale_price = (TextView) convertView.findViewById(R.id.tv_topic_recommend_sale_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions past the list size are left unbound. For valid positions, refPrice is shown
        // with the price_japan format and salesPrice with the price_china format.
        if (position < list.size()) {
            //商品图片
            if (list.get(position).mainImage != null) {
                //取图片链接第一个
                String currentImage = list.get(position).mainImage.split(",")[0];
                // Only the first of the comma-separated image URLs is shown, e.g. "x.jpg,y.jpg"
                // gives "x.jpg".
                ImageLoaderUtil.displayImage(currentImage, holder.iv_topic_recommend_pic);
            } else {
                // A missing image is handed to the loader as a null URL rather than leaving the
                // recycled cell's old image.
                ImageLoaderUtil.displayImage(null, holder.iv_topic_recommend_pic);
            }
            //商品名称
            holder.tv_topic_recommend_name.setText(list.get(position).productName);
            //原价
            holder.tv_topic_recommend_ref_price.setText(String.format(mContext.getResources().getString(R.string.price_japan), list.get(position).refPrice));
            //售价
            holder.tv_topic_recommend_sale_price.setText(String.format(mContext.getResources().getString(R.string.price_china), list.get(position).salesPrice));
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_topic_recommend_pic;
        TextView tv_topic_recommend_name, tv_topic_recommend_ref_price, tv_topic_recommend_sale_price;
    }
}
