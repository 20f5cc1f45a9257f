/*
 * Lists the products of an order from the extras "orderNum" and "orderProducts" in a
 * NoScrollListView. When a row asks to comment on a product, it opens DiscussOrderActivity with
 * the order number and that product's sku, image and name.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;

import com.draralor.freegoumall.adapter.OrderResultAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.view.NoScrollListView;

import java.util.ArrayList;

public class OrderResultActivity extends BaseActivity implements OrderResultAdapter.OnOrderResultListener {

	/**
	 * The intent extras, kept so that onOrderComment can reuse the object. If there were no
	 * extras, onOrderComment creates a new one.
	 */
	private Bundle bundle;
	/** 订单id号 */
	private String orderNum;
	private NoScrollListView listview;
	private OrderResultAdapter adapter;
	private ArrayList<OrderInfo.Products> products;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_result;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animFinish();
					}

				});
		setTitleBarTitle(R.string.order_result_title);

		listview = (NoScrollListView) findViewById(R.id.lv_order_result);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		// Without extras no adapter is set and the list stays empty. If "orderProducts" is absent,
		// the adapter receives null.
		if (bundle != null) {
			orderNum = bundle.getString("orderNum");
			products = (ArrayList<OrderInfo.Products>) bundle.getSerializable("orderProducts");
			
			adapter = new OrderResultAdapter(this, products);
			adapter.setOnOrderResultListener(this);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void onClickEffe(View v) {

	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

	@Override
	public void onOrderComment(String sku,String img,String name) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		// Clearing drops "orderProducts" and any other extras, so the next screen gets only the
		// four keys below, with orderNum taken again from the field.
		bundle.clear();
		bundle.putString("orderNum", this.orderNum);
		bundle.putString("sku", sku);
		bundle.putString("productImg", img);
		// The key is spelled "ProductNAME" exactly, and the receiving screen must read that same
		// spelling.
		bundle.putString("ProductNAME", name);
		
		startActivity(DiscussOrderActivity.class, bundle);
	}
}
