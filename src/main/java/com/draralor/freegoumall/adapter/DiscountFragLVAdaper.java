/*
 * Renders the coupon list. Each row's background and text colours show whether the coupon is
 * greyed out. The value line uses the price format, the description states either no spending
 * threshold or the required amount, and the validity line joins the begin and end timestamps
 * formatted as yyyy.MM.dd.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.DiscountInfo;
import com.draralor.freegoumall.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券界面数据适配器
 *
 */
public class DiscountFragLVAdaper extends FGBaseAdapter<DiscountInfo.Discount, ListView> {

    private static final String TAG = "DiscountFragLVAdaper";
    private Context mContext;
    private Resources resources;
    /**
     * Reassigned on every getView call and holds the row most recently bound. It is read only
     * within that call.
     */
    private DiscountInfo.Discount discount;
    SimpleDateFormat dateFomat;// 格式化时间戳

    private static final String DISCOUNT_REQUIRE = "0"; // 是否有使用的金额限制(0:没有)
    /**
     * A row is drawn greyed when gstatus equals "0" and cstatus is anything other than "1". For
     * example, gstatus "0" with cstatus "2" is grey, while gstatus "0" with cstatus "1" uses the
     * normal red style.
     */
    private static final String DISCOUNT_CSTATUS = "1";
    private static final String DISCOUNT_GSTATUS = "0";

    public DiscountFragLVAdaper(Context context, List<DiscountInfo.Discount> list) {
        super(context, list);
        mContext = context;
        resources = mContext.getResources();
        if (dateFomat == null) {
            dateFomat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_fragment_discount_list, null);

            holder = new ViewHolder();
            holder.itemStyle = (ImageView) view.findViewById(R.id.item_fragment_discount_style_img);
            holder.itemValue = (TextView) view.findViewById(R.id.item_fragment_discount_value);
            holder.itemDesc = (TextView) view.findViewById(R.id.item_fragment_discount_desc);
            holder.itemDate = (TextView) view.findViewById(R.id.item_fragment_discount_date);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Unlike the other list adapters, this one has no position guard, so position must be
        // within the list.
        discount = list.get(position);
        // 设置优惠卷ui
        if(DISCOUNT_GSTATUS.equals(discount.gstatus) && !DISCOUNT_CSTATUS.equals(discount.cstatus)){
            holder.itemStyle.setBackgroundResource(R.drawable.bitmap_discount_03);
            holder.itemValue.setTextColor(resources.getColor(R.color.gray_hint));
            holder.itemDesc.setTextColor(resources.getColor(R.color.gray_hint));
            holder.itemDate.setTextColor(resources.getColor(R.color.gray_hint));
        }else{
            // The background and all three text colours are set in both branches so a recycled row
            // never keeps the previous coupon's style.
            holder.itemStyle.setBackgroundResource(R.drawable.bitmap_discount_01);
            holder.itemValue.setTextColor(resources.getColor(R.color.red));
            holder.itemDesc.setTextColor(resources.getColor(R.color.gray_title));
            holder.itemDate.setTextColor(resources.getColor(R.color.gray_title));
        }

        holder.itemValue.setText(String.format(resources.getString(R.string.price_china), discount.value));
        // A require of "0" shows the fixed no-threshold text. Any other value joins discount_key,
        // formatted with require, and discount_value, formatted with value.
        if(DISCOUNT_REQUIRE.equals(discount.require)){
            holder.itemDesc.setText(R.string.discount_desc);
        }else{

            holder.itemDesc.setText(String.format(resources.getString(R.string.discount_key), discount.require)
                    + String.format(resources.getString(R.string.discount_value), discount.value));
        }

        // 设置有效期时间格式
        holder.itemDate.setText(resources.getString(R.string.discount_effective_date) + formatDate(discount.begin)
                + resources.getString(R.string.discount_effective_date2) + formatDate(discount.end));

        return view;
    }

    class ViewHolder {
        ImageView itemStyle;
        TextView itemValue;
        TextView itemDesc;
        TextView itemDate;
    }

    /**
     * 格式化时间
     */
    private String formatDate(String params){
        // Returns an empty string when parsing fails, so the validity line then shows only its
        // label strings.
        String dateStr = "";

        try {
            // params must be a decimal string of epoch milliseconds, because Date(long) takes
            // milliseconds. Null or non-numeric input throws NumberFormatException, which the
            // catch logs before the empty string is returned. For example, "abc" yields "".
            long timestamp = Long.parseLong(params);
            dateStr = dateFomat.format(new Date(timestamp));
        } catch (Exception e) {
            LogUtil.e(TAG, "格式化时间戳异常");
        }

        return dateStr;
    }

}
