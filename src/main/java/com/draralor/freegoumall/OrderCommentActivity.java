/*
 * Lists the products of one order so each can be reviewed, and opens the review screen for the
 * product the user picks. initData reads the order number and a product list from the launching
 * intent's extras and gives the list to the adapter. The adapter calls back onOrderComment with
 * one product's sku, image and name, which go with the order number to DiscussOrderActivity.
 * Without extras no adapter is set and the list stays empty.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;

import com.draralor.freegoumall.adapter.OrderResultAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.view.NoScrollListView;

import java.util.ArrayList;

public class OrderCommentActivity extends BaseActivity implements OrderResultAdapter.OnOrderResultListener {
	/**
	 * Holds the launch extras after initData, then is reused, cleared, as the extras for the
	 * review screen.
	 */
	private Bundle bundle;
	private NoScrollListView listview;
	private OrderResultAdapter adapter; 
	/** 订单编号 */
	private String orderNum;
	private ArrayList<OrderInfo.Products> products; 
	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_comment;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});
		setTitleBarTitle(R.string.order_comment_title);
		
		listview = (NoScrollListView) findViewById(R.id.lv_order_comment);
	}
	
	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if(bundle != null ){
			orderNum = bundle.getString("orderNum");
			// Unchecked cast: the caller must put an ArrayList of OrderInfo.Products under
			// "orderProducts".
			products = (ArrayList<OrderInfo.Products>) bundle.getSerializable("orderProducts");
			adapter = new OrderResultAdapter(this, products);
			// Registers this activity so each item's review action comes back to onOrderComment.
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
		if(bundle == null){
			bundle = new Bundle();
		}else{
			// Clearing drops the launch extras, so only the four keys below reach
			// DiscussOrderActivity.
			bundle.clear();
		}
		bundle.putString("orderNum", orderNum);
		bundle.putString("sku", sku);
		bundle.putString("productImg", img);
		bundle.putString("ProductNAME", name);
		startActivity(DiscussOrderActivity.class, bundle);
	}

	
}
