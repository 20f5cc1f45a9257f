/*
 * Lets the user request after-sales service for one product of an order, identified by the
 * "orderNum" extra. getOrderInfo fetches the order's products, stores them in list and posts
 * message 0, whose handler builds the adapter that shows them. The user picks a product through
 * the adapter's checked position and a reason through the radio group. Submitting posts the
 * product, quantity and reason to the save endpoint. On success the screen sets result code 1 and
 * closes.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.draralor.freegoumall.adapter.AfterSaleAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.OrdersPro;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.NoScrollListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class AfterSaleActivity extends BaseActivity {

	private NoScrollListView listview;
	private Button bt_after_sale_submit;
	private AfterSaleAdapter adapter;
	private OrdersPro ordersPro;
	private String orderNum;
	private BaseBean baseBean;
	private ArrayList<OrdersPro.Products> list;
	private RadioGroup radio_group_after_sale_reason;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_after_sale;
	}

	protected void setupViews() {

		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});

		setTitleBarTitle(R.string.after_sale_title);
		bt_after_sale_submit = (Button) findViewById(R.id.bt_after_sale_submit);
		listview = (NoScrollListView) findViewById(R.id.lv_after_sale_product);
		radio_group_after_sale_reason = (RadioGroup) findViewById(R.id.radio_group_after_sale_reason);
	}

	@Override
	protected void setListener() {
		bt_after_sale_submit.setOnClickListener(this);
		radio_group_after_sale_reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button's tag must hold an integer string, because the tag is parsed
				// as the reason code sent to the server; a non-numeric tag throws here.
				afterSaleReason = Integer.parseInt(findViewById(checkedId).getTag().toString());
			}
		});
	}

	@Override
	protected void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			orderNum = bundle.getString("orderNum");
		}
		getOrderInfo();
	}

	/**
	 * 获取订单商品信息
	 */
	private void getOrderInfo() {
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("orderNum", orderNum);
		FGHttpClient.doGet(Config.customerOrdersProApp(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any parse problem, including a null bean that fails on the productList read,
				// lands in the catch and only shows a toast, so list stays null and submitting
				// does nothing.
				try {
					String result = new String(responseBody);
					ordersPro = GsonTools.changeGsonToBean(result, OrdersPro.class);
					list = ordersPro.productList;
					// The list is stored before the message is sent, so the handler finds it ready
					// when it builds the adapter.
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * 申请售后
	 */
	private void saveAfterSale() {
		// Submitting is ignored until the product list has loaded and the adapter exists.
		if (adapter == null || list == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("orderNum", orderNum);
		// Product id and quantity both come from the row the adapter reports as checked; that
		// position must be a valid index into list.
		params.put("productId", list.get(adapter.getCheckPosition()).orderProducts.productId);
		params.put("quantity", list.get(adapter.getCheckPosition()).orderProducts.quantity);
		params.put("reason", afterSaleReason);
		FGHttpClient.doPost(Config.saveAfterSale(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					baseBean = GsonTools.changeGsonToBean(result, BaseBean.class);
					// Only the bean's success flag decides the outcome; a 200 response with
					// success false still counts as a failed request.
					if (baseBean.success) {
						showShortToast("申请成功!");
						setResult(1);
						animFinish();
					} else {
						showShortToast("申请失败!");
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast(R.string.http_default);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is the only case: it creates a new adapter over the loaded list. Any other
			// what value is ignored.
			switch (msg.what) {
			case 0:
				adapter = new AfterSaleAdapter(AfterSaleActivity.this, list);
				listview.setAdapter(adapter);
				break;
			}
		};
	};

	/**
	 * Reason sent when the user never touches the radio group; a checked change overwrites it with
	 * the button's tag value.
	 */
	private int afterSaleReason = 1;

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.bt_after_sale_submit:
			saveAfterSale();
			break;
		default:
			break;
		}
	}

	/*** 物理返回键逻辑 **/
	public void onBackPressed() {
		animFinish();
	};
}
