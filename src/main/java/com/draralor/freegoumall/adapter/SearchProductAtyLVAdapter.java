/*
 * Lists products for the chosen brand on the search screen, showing the brand on every row beside
 * the product name. The first row's name is prefixed with an add prompt. Tapping a row reports the
 * brand and that row's product name to the OnSelectProdListener, if one is set.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.LabelProduct;

import java.util.List;

/** 搜索界面中，Product界面下的ListView下的适配器 */
public class SearchProductAtyLVAdapter extends
		FGBaseAdapter<LabelProduct.Product, ListView> {

	/**
	 * Shown on every row and passed to the listener; replaced by setDataChanged.
	 */
	private String mBrand;// 品牌名
	private OnSelectProdListener selectProdListener;

	public SearchProductAtyLVAdapter(Context context, List<LabelProduct.Product> list,
			String brand) {
		super(context, list);
		this.mBrand = brand;
	}

	/**
	 * 设置数据和品牌
	 * 
	 * @param list
	 * @param brand
	 */
	public void setDataChanged(List<LabelProduct.Product> list, String brand) {
		// mBrand is updated after the list, and the notify that follows makes rows rebind with
		// both the new list and the new brand.
		super.setDataChanged(list);
		this.mBrand = brand;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder;

		// Only a RelativeLayout is taken as a recycled row; any other view is ignored and a fresh
		// row is inflated.
		if (convertView != null && convertView instanceof RelativeLayout) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context,
					R.layout.item_aty_search_product_list, null);
			holder = new ViewHolder();

			holder.itemRL = (RelativeLayout) view
					.findViewById(R.id.item_aty_search_product_rl);
			holder.itemEname = (TextView) view
					.findViewById(R.id.item_aty_search_product_ename);
			holder.itemName = (TextView) view
					.findViewById(R.id.item_aty_search_product_name);

			view.setTag(holder);
		}

		final LabelProduct.Product product = list.get(position);

		// Position 0 gets the prompt prefix, e.g. name "A" shows "点击添加：A"; other rows show the
		// bare name.
		if (position == 0) {
			holder.itemEname.setText(mBrand);
			holder.itemName.setText("点击添加：" + product.name);
		} else {
			holder.itemEname.setText(mBrand);
			holder.itemName.setText(product.name);
		}

		holder.itemRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the list at click time, so after a list swap the click reports whatever
				// now sits at this position.
				LabelProduct.Product p = list.get(position);
				// Without a listener, taps do nothing.
				if (selectProdListener != null) {
					selectProdListener.OnSelectProd(mBrand, p.name);
				}
			}
		});

		return view;
	}

	class ViewHolder {
		RelativeLayout itemRL;
		TextView itemEname;
		TextView itemName;
	}

	/** 选择产品的监听 */
	public void setOnSelectProdListener(OnSelectProdListener mListener) {
		this.selectProdListener = mListener;
	}

	/** 选择产品的监听 */
	public interface OnSelectProdListener {
		public void OnSelectProd(String brand, String product);
	}

}
