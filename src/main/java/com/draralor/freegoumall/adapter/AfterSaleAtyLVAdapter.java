/*
 * Lists after-sale records. Each row shows the warehouse name, the status text, the quantity
 * wrapped in two resource strings, and the first product image. It also shows the product name,
 * the unit price and the line total. The line total is the unit price times the quantity, computed
 * with BigDecimal. A null list entry leaves the row's views untouched.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.AfterSaleInfo;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.math.BigDecimal;
import java.util.List;

public class AfterSaleAtyLVAdapter extends
		FGBaseAdapter<AfterSaleInfo.AfterSales, ListView> {

	private Context mContext;
	/**
	 * Holds the record being bound; overwritten on every getView call.
	 */
	private AfterSaleInfo.AfterSales afterSales;
	private Resources resources;

	public AfterSaleAtyLVAdapter(Context context, List<AfterSaleInfo.AfterSales> list) {
		super(context, list);
		mContext = context;
		resources = context.getResources();
	}

	class ViewHolder {
		TextView itemStore, itemBusiness, itemCount, itemTotalPrice;
		ImageView itemImag;
		TextView itemDesc, itemCount2, itemPrice;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (null == convertView) {
			view = View.inflate(mContext, R.layout.item_aty_after_sale_list,
					null);
			holder = new ViewHolder();
			holder.itemStore = (TextView) view
					.findViewById(R.id.item_aty_after_sale_store);
			holder.itemBusiness = (TextView) view
					.findViewById(R.id.item_aty_after_sale_business);
			holder.itemCount = (TextView) view
					.findViewById(R.id.item_aty_after_sale_count);
			holder.itemTotalPrice = (TextView) view
					.findViewById(R.id.item_aty_after_sale_total_price);
			holder.itemImag = (ImageView) view
					.findViewById(R.id.item_aty_after_sale_img);
			holder.itemDesc = (TextView) view
					.findViewById(R.id.item_aty_after_sale_desc);
			holder.itemCount2 = (TextView) view
					.findViewById(R.id.item_aty_after_sale_count2);
			holder.itemPrice = (TextView) view
					.findViewById(R.id.item_aty_after_sale_price);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		afterSales = list.get(position);
		// A null entry skips binding, so a recycled view keeps the texts and image of the row it
		// last showed.
		if (null != afterSales) {
			holder.itemStore.setText(afterSales.warehouseName);
			holder.itemBusiness.setText(afterSales.statusStr);
			// The quantity is placed between two resource strings.
			holder.itemCount.setText(resources.getString(R.string.after_sale_mng_count_desc) +
					afterSales.afterSale.quantity +
					resources.getString(R.string.after_sale_mng_count_desc2));
			// BigDecimal multiplies the unit price by the quantity, e.g. price 20 and quantity 3
			// give "60"; toPlainString keeps the result out of exponent notation before it is
			// formatted.
			holder.itemTotalPrice.setText(String.format(
					resources.getString(R.string.price_china),
					new BigDecimal(afterSales.product.salesPrice).multiply(
							new BigDecimal(afterSales.afterSale.quantity)).toPlainString()));
			String imgUrl = "";
			// mainImage may list several comma-separated URLs and only the first is shown; when
			// empty, the URL is just the width suffix.
			if (!TextUtils.isEmpty(afterSales.product.mainImage)) {
				imgUrl = afterSales.product.mainImage.split(",")[0];
			}
			ImageLoaderUtil.displayImage(imgUrl
					+ ImageLoaderUtil.getImageWidthSize(1), holder.itemImag);
			holder.itemDesc.setText(afterSales.product.productName);
			// Quantity shown with an "X" prefix, e.g. 3 becomes "X3".
			holder.itemCount2.setText("X"+afterSales.afterSale.quantity);
			holder.itemPrice.setText(String.format(
					resources.getString(R.string.price_china),
					afterSales.product.salesPrice));
		}
		return view;
	}
}
