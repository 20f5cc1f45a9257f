/*
 * Lists the products of an order on the screen where each one can be reviewed, and reports which
 * product the user tapped. Each bind writes the row's position into the tags of the row layout and
 * the comment button, and registers the adapter itself as their click listener. onClick reads that
 * position back and sends the product's sku, image URL and name to the OnOrderResultListener, if
 * one has been set.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 发表评论适配器
 */
public class OrderResultAdapter extends FGBaseAdapter<OrderInfo.Products, ListView> implements View.OnClickListener {

    private Context mContext;
    /**
     * This stays null until setOnOrderResultListener is called, and while it is null, taps do
     * nothing.
     */
    private OnOrderResultListener listener;

    public OrderResultAdapter(Context context, List<OrderInfo.Products> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_aty_order_result, null);
            holder = new ViewHolder();
            holder.rl_order_result = (RelativeLayout) convertView.findViewById(R.id.rl_order_result);
            holder.iv_order_result_img = (ImageView) convertView.findViewById(R.id.iv_order_result_img);
            holder.tv_order_result_name = (TextView) convertView.findViewById(R.id.tv_order_result_name);
            holder.bt_order_result_comment = (Button) convertView.findViewById(R.id.bt_order_result_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //用Tag记录位置，点击时取出
        holder.rl_order_result.setTag(position);
        // The position is written again on every bind because a recycled row may now show a
        // different product, and onClick trusts this tag to find the clicked item.
        holder.bt_order_result_comment.setTag(position);
        // One listener, this adapter, serves the row and the button in every row, so the view id
        // and the tag are what tell the clicks apart.
        holder.rl_order_result.setOnClickListener(this);
        holder.bt_order_result_comment.setOnClickListener(this);
        //商品图片
        String imgUrl = new StringBuilder().append(list.get(position).image_url)
                .append(ImageLoaderUtil.getImageWidthSize(1)).toString();
        ImageLoaderUtil.displayImage(imgUrl, holder.iv_order_result_img);
        //商品名称
        holder.tv_order_result_name.setText(list.get(position).product_name);
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_order_result;
        ImageView iv_order_result_img;
        TextView tv_order_result_name;
        Button bt_order_result_comment;
    }

    /**
     * 设置监听
     */
    public void setOnOrderResultListener(OnOrderResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the whole row and a tap on the comment button go to the same callback.
            case R.id.rl_order_result:
            case R.id.bt_order_result_comment:
                // The tag is the Integer set in getView, read back through toString; a view
                // reaching here without that tag would fail.
                int position = Integer.valueOf(v.getTag().toString());
                if (listener != null) {
                    // The sku, image_url and product_name of the clicked product are passed on, in
                    // that order.
                    listener.onOrderComment(list.get(position).sku, list.get(position).image_url,
                            list.get(position).product_name);
                }
                break;
        }
    }

    /**
     * 评论点击的监听
     */
    public interface OnOrderResultListener {
        /**
         * This receives the identifying data of the product the user chose to comment on.
         */
        void onOrderComment(String sku, String imgUrl, String name);

    }

}
