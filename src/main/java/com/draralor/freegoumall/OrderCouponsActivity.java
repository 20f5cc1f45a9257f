/*
 * Shows the coupons handed over by the caller and returns the tapped one. initData reads the
 * serialized coupon list and the currently chosen coupon id from the launching intent and gives
 * both to the adapter. Tapping a row puts that coupon's id and description into a result intent
 * with result code 1 and closes the screen.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draralor.freegoumall.adapter.CouponsAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AccApp;

import java.util.ArrayList;

/**
 * 结算优惠劵列表
 */
public class OrderCouponsActivity extends BaseActivity{
	private ListView lv_order_coupons;
	private CouponsAdapter adapter;
	private ArrayList<AccApp.Coupons> list;
	private String couponsId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_coupons;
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

		setTitleBarTitle(R.string.order_cm_coupons_title);
		lv_order_coupons = (ListView) findViewById(R.id.lv_order_coupons);
	}

	@Override
	protected void setListener() {
		lv_order_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position indexes the same list the adapter was built from; without extras no
				// adapter is set, so no row can be tapped.
				bundle.putString("couponId", list.get(position).id);
				bundle.putString("couponName", list.get(position).description);
				intent.putExtras(bundle);
				// Result code 1 marks a chosen coupon; the back key and title-bar back close
				// without setting any result.
				setResult(1, intent);
				animFinish();
			}
		});
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Unchecked cast: the "coupons" extra must hold an ArrayList of AccApp.Coupons.
			list = (ArrayList<AccApp.Coupons>) bundle.getSerializable("coupons");
			couponsId = bundle.getString("couponId");
			adapter = new CouponsAdapter(OrderCouponsActivity.this, list,
					couponsId);
			lv_order_coupons.setAdapter(adapter);
		}
	}

	@Override
	public void onClickEffe(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animFinish();
	}
}
