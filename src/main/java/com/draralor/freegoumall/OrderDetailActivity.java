/*
 * Loads one order from the server by order number and user token, then shows its state, latest
 * logistics entry, payment, address, products and fees. The single bottom button changes meaning
 * with the order status: pay, track, confirm receipt or comment. Cancelled and unknown orders hide
 * it. When there is no token, login runs first and loading resumes once it returns result 1. After
 * confirm-receipt the detail is reloaded, and a pay result of 1 starts a pay-status check that
 * opens the success screen. The shared bundle field is cleared and reused for every screen
 * launched from here.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.OrderDetailAtyLVAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.OrderDetail;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.OperaOrderNetCallBack;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
	private TextView orderState;
	private TextView orderNo;
	private TextView orderTime;
	private TextView logisticsInfo;
	private RelativeLayout logisticsRL;
	private TextView payAmount;
	private TextView consignees;
	private TextView address;
	private TextView phoneNum;
	/**
	 * Routes of the last loaded order, stored in reverse of the server's order so that index 0 is
	 * the entry the server sent last.
	 */
	private ArrayList<OrderDetail.Routes> routesList;
	private TextView warehouse;
	private ListView lsitView;
	private TextView tariffs;
	private TextView freight;
	private TextView privileges;
	private TextView actualPayment;
	private ProgressBarDialog mPD;
	private OrderDetailAtyLVAdapter orderDetaildapter;
	/**
	 * grandTotal is copied from payAmount in setControlValue and is sent as "price" to the pay
	 * screen.
	 */
	private String token, orderNum, warehousName, grandTotal;
	private OrderDetail orderDetailData;
	private TextView tv_logistics_info_time;
	private RelativeLayout rl_order_detail_bottom;
	private Button bt_order_detail;

	/**
	 * Compared against OrderDetail.status; any code not listed here falls to the default branch in
	 * setControlValue.
	 */
	private static final int ORDER_STATE_CANCEL = 90;
	private static final int ORDER_STATE_DEAL = 10;
	private static final int ORDER_STATE_PAID = 20;
	private static final int ORDER_STATE_DISTR = 30;
	private static final int ORDER_STATE_DONE = 40;
	private static final int ORDER_STATE_OTHER = 100;
	/**
	 * Status of the last shown order; the bottom button acts on it. Before the first load it is 0,
	 * which matches no case.
	 */
	private int status;

	private static final int REQUEST_CODE_LOGIN = 0;
	private static final int REQUEST_CODE_PAY = 1;

	private Resources resources;

	/**
	 * Shared by every launch from this screen and cleared before reuse, so keys from one launch
	 * never reach another.
	 */
	private Bundle bundle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_detail;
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
		setTitleBarTitle(R.string.order_detail_title);
		orderState = (TextView) findViewById(R.id.aty_order_detail_pay_state);
		orderNo = (TextView) findViewById(R.id.aty_order_detail_no);
		orderTime = (TextView) findViewById(R.id.aty_order_detail_time);
		logisticsInfo = (TextView) findViewById(R.id.aty_order_detail_logistics_info);
		tv_logistics_info_time = (TextView) findViewById(R.id.tv_logistics_info_time);
		payAmount = (TextView) findViewById(R.id.aty_order_detail_pay_amount);
		consignees = (TextView) findViewById(R.id.aty_order_detail_consignees);
		address = (TextView) findViewById(R.id.aty_order_detail_addr);
		phoneNum = (TextView) findViewById(R.id.aty_order_detail_phone);
		warehouse = (TextView) findViewById(R.id.aty_order_detail_warehouse);
		lsitView = (ListView) findViewById(R.id.aty_order_detail_list);
		tariffs = (TextView) findViewById(R.id.aty_order_detail_tariffs);
		freight = (TextView) findViewById(R.id.aty_order_detail_freight);
		privileges = (TextView) findViewById(R.id.aty_order_detail_privileges);
		actualPayment = (TextView) findViewById(R.id.aty_order_detail_actual_payment);
		rl_order_detail_bottom = (RelativeLayout) findViewById(R.id.rl_order_detail_bottom);
		bt_order_detail = (Button) findViewById(R.id.bt_order_detail);
		logisticsRL = (RelativeLayout) findViewById(R.id.rl_order_detail_logistics);
		resources = getResources();
		mPD = new ProgressBarDialog(this);
	}

	@Override
	protected void initData() {

		// This local bundle shadows the field, so the field stays null until a launch builds it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderNum = bundle.getString("orderNum");
			warehousName = bundle.getString("warehousName");
		}

		// When offline there is only a toast, and nothing requests the detail later.
		if (!NetUtil.isConnected(this)) {
			showToast(R.string.not_net_tip);
		} else {
			token = UserInfoUtil.getUserToken(OrderDetailActivity.this);
			if (TextUtils.isEmpty(token)) {
				// Loading resumes in onActivityResult once login returns.
				startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
			} else {
				mPD.show();
				loadOrderDetailTask();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			if (resultCode == 1) {
				token = UserInfoUtil.getUserToken(OrderDetailActivity.this);
				// Reloads with the new token; any other result code leaves the screen unfilled and
				// shows a login hint.
				loadOrderDetailTask();
			} else {
				showToast(R.string.hint_login);
			}
			break;
		case REQUEST_CODE_PAY:
			// Result 1 from the pay screen starts the server-side pay-status check.
			if (resultCode == 1) {
				orderPayStatus();
			}
			break;
		}
	}

	private void loadOrderDetailTask() {
		ReqNetCallBack<OrderDetail> netCallBack = new ReqNetCallBack<OrderDetail>(
				OrderDetail.class);
		StringBuilder sb = new StringBuilder();
		// Builds, for example, "<detail url>?orderNum=A123&freetoken=abc" from the stored order
		// number and token.
		sb.append(Config.getOrderDetailUrl()).append("?")
				.append("orderNum").append('=')
				.append(orderNum).append('&')
				.append("freetoken").append('=').append(token);

		FGHttpClient.doGet(sb.toString(), netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();
				if (data == null) {
					showShortToast(R.string.load_fail);
				} else {
					OrderDetail orderDetail = (OrderDetail) data;
					orderDetailData = orderDetail;
					// 4000 / 5000: token or signature no longer valid
					if (orderDetailData.status == 4000
							|| orderDetailData.status == 5000) {
						UserInfoUtil.cleanUserInfo(OrderDetailActivity.this);// 清除用户缓存信息

						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						routesList = orderDetail.routesList;
						if (routesList != null && routesList.size() > 0) {
							// The list is reversed in place, so routesList and
							// orderDetail.routesList are the same reversed list.
							Collections.reverse(routesList);
						}
						// Only a valid response reaches the views; a null body or a failed request
						// only shows a toast.
						setControlValue(orderDetail);
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				mPD.dismiss();
				showShortToast(R.string.load_fail);
			}
		});
	}

	/**
	 * 设置控件上要显示的数据
	 * 
	 * @param orderDetail
	 */
	protected void setControlValue(OrderDetail orderDetail) {

		// Stored so the bottom button's click knows which action the shown text stands for.
		status = orderDetail.status;

		switch (status) {
		case ORDER_STATE_DEAL:
			orderState.setText(R.string.order_status_wait_deal);
			rl_order_detail_bottom.setVisibility(View.VISIBLE);
			bt_order_detail.setText(R.string.order_button_pay);
			break;
		case ORDER_STATE_PAID:
			orderState.setText(R.string.order_status_paid);
			rl_order_detail_bottom.setVisibility(View.VISIBLE);
			bt_order_detail.setText(R.string.order_button_tracking);
			break;
		case ORDER_STATE_DISTR:
			orderState.setText(R.string.order_status_distribution);
			rl_order_detail_bottom.setVisibility(View.VISIBLE);
			bt_order_detail.setText(R.string.order_button_confirm_receive);
			break;
		case ORDER_STATE_DONE:
			orderState.setText(R.string.order_status_completed);
			rl_order_detail_bottom.setVisibility(View.VISIBLE);
			bt_order_detail.setText(R.string.order_button_discuss);
			break;
		case ORDER_STATE_CANCEL:
			orderState.setText(R.string.order_status_canceled);
			rl_order_detail_bottom.setVisibility(View.GONE);
			break;
		case ORDER_STATE_OTHER:
			orderState.setText(R.string.order_status_unknown);
			rl_order_detail_bottom.setVisibility(View.GONE);
			break;
		// Any other code leaves the state text and the bottom bar as they were before.
		default:
			break;
		}

		orderNo.setText(orderDetail.orderNum);
		orderTime.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm:ss",
				orderDetail.created));
		if (routesList != null && routesList.size() > 0) {
			tv_logistics_info_time.setVisibility(View.VISIBLE);
			tv_logistics_info_time.setText(routesList.get(0).ftime);
			logisticsInfo.setText(routesList.get(0).context);
		} else {
			tv_logistics_info_time.setVisibility(View.GONE);
			logisticsInfo.setText(R.string.no_logistics_info);
		}
		// Only "alipay" and "weixin" fill the amount view; any other method leaves it as laid out.
		if ("alipay".equals(orderDetail.paymentMethod)) {
			payAmount.setText(new StringBuilder()
					.append(orderDetail.payAmount)
					.append(resources.getString(R.string.order_detail_ali_pay))
					.toString());
		} else if ("weixin".equals(orderDetail.paymentMethod)) {
			payAmount.setText(new StringBuilder()
					.append(orderDetail.payAmount)
					.append(resources
							.getString(R.string.order_detail_weixin_pay))
					.toString());
		}
		consignees.setText(new StringBuilder()
				.append(resources.getString(R.string.order_detail_consignees))
				.append(orderDetail.addressee).toString());
		phoneNum.setText(orderDetail.telephone);
		// Parts are joined with no separators except a dot before the detail, e.g.
		// "GuangdongShenzhenNanshan.Road 1".
		address.setText(new StringBuilder().append(orderDetail.province)
				.append(orderDetail.city).append(orderDetail.district)
				.append(".").append(orderDetail.detail).toString());
		warehouse.setText(warehousName);
		// The adapter is created on the first load and later loads swap its data. A null or empty
		// product list leaves any earlier rows in place.
		if (orderDetail.products != null && orderDetail.products.size() > 0) {
			if (orderDetaildapter == null) {
				orderDetaildapter = new OrderDetailAtyLVAdapter(
						OrderDetailActivity.this, orderDetail.products);
				lsitView.setAdapter(orderDetaildapter);
			} else {
				orderDetaildapter.setDataChanged(orderDetail.products);
			}
		}
		tariffs.setText(String.format(resources.getString(R.string.price_china),
				orderDetail.tariff));
		freight.setText(String.format(resources.getString(R.string.price_china),
				orderDetail.costFreight));
		// A minus sign is put before the formatted discount, so it reads as a reduction.
		privileges.setText("-"
				+ String.format(resources.getString(R.string.price_china),
						orderDetail.discountAmount));
		grandTotal = orderDetail.payAmount;
		actualPayment.setText(String.format(
				resources.getString(R.string.price_china), grandTotal));
	}

	@Override
	protected void setListener() {
		bt_order_detail.setOnClickListener(this);
		logisticsRL.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_order_detail_logistics:
			checkLogisticsInfo();
			break;

		case R.id.bt_order_detail:
			// Uses the status from the last successful load.
			diffOperaAccordToState(status);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据状态做不同的操作
	 * 
	 * @param status
	 *            订单状态
	 */
	private void diffOperaAccordToState(int status) {
		switch (status) {
		case ORDER_STATE_DEAL:
			Intent intent = new Intent(OrderDetailActivity.this,
					YoixiPayActivity.class);
			// Reused and cleared so that no keys from an earlier tracking or comment launch are
			// sent along.
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				bundle.clear();
			}
			bundle.putString("orderNum", orderNum);
			bundle.putString("price", grandTotal);
			intent.putExtras(bundle);
			// The pay screen's result code comes back to onActivityResult under REQUEST_CODE_PAY.
			startActivityForResult(intent, REQUEST_CODE_PAY);
			break;

		case ORDER_STATE_PAID:
			checkLogisticsInfo();
			break;

		case ORDER_STATE_DISTR:
			// Confirming receipt needs the network; the dialog shown here is passed to the
			// callback below.
			if (!NetUtil.isConnected(this)) {
				showToast(R.string.not_net_tip);
			} else {
				mPD.show();
				loadConfirmOrderTask();
			}
			break;

		case ORDER_STATE_DONE:
			ArrayList<OrderInfo.Products> products = new ArrayList<OrderInfo.Products>();
			// Only image, name and SKU are copied into OrderInfo.Products for the comment screen.
			for (OrderDetail.ProDuct product : orderDetailData.products) {
				OrderInfo.Products orderProducts = new OrderInfo.Products();
				orderProducts.image_url = product.image_url;
				orderProducts.product_name = product.product_name;
				orderProducts.sku = product.sku;
				products.add(orderProducts);
			}
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				bundle.clear();
			}
			bundle.putString("orderNum", orderNum);
			bundle.putSerializable("orderProducts", products);
			startActivity(OrderCommentActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 确认收货
	 */
	protected void loadConfirmOrderTask() {
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("orderNum", orderNum);
		// After confirmation the listener reloads the detail, so the new status and button text
		// are shown.
		final OperaOrderNetCallBack confirmOrderNetCB = new OperaOrderNetCallBack(
				1, mPD);
		FGHttpClient.doPost(Config.getConfirmOrderUrl(), params,
				confirmOrderNetCB);
		confirmOrderNetCB
				.setOnLoadOrderListener(new OperaOrderNetCallBack.OnLoadOrderListener() {
					@Override
					public void onLoadOrder() {
						loadOrderDetailTask();
					}
				});
	}

	/**
	 * 查看物流信息
	 */
	private void checkLogisticsInfo() {
		// Tracking opens only when routes exist, and it gets them newest-first as reversed after
		// loading. Otherwise a toast is shown.
		if (routesList != null && routesList.size() > 0) {
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				bundle.clear();
			}
			bundle.putString("provider", orderDetailData.provider);
			bundle.putString("trackingNo", orderDetailData.trackingNo);
			bundle.putSerializable("routesList", routesList);
			startActivity(LogisticsTracingActivity.class, bundle);
		} else {
			showShortToast(R.string.order_detail_no_logistics_info);
		}
	}

	@Override
	public void onBackPressed() {
		// Back skips the default handling and goes through animFinish, like the title-bar button.
		animFinish();
	}

	private void orderPayStatus() {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("orderNum", orderNum);
		// Checks with the server whether the order is now paid, tagging the request with device
		// "android".
		params.put("device", "android");
		FGHttpClient.doGet(Config.orderPayStatus(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						try {
							// The body is decoded with the platform default charset before being
							// parsed as JSON.
							String result = new String(arg2);
							BaseBean baseBean = GsonTools.changeGsonToBean(result, BaseBean.class);
							// When paid, this screen closes and the success screen opens with the
							// order number and warehouse name. If the order is unpaid or parsing
							// fails, the dialog is dismissed and the screen stays open.
							if (baseBean.success) {
								animFinish();
								if (bundle == null) {
									bundle = new Bundle();
								}
								bundle.clear();
								bundle.putString("orderNum", orderNum);
								bundle.putString("warehousName", warehousName);
								startActivity(YoixiPaySuccessActivity.class,
										bundle);
								return;
							}
							
						} catch (Exception e) {
							// Parse errors land here, including a null bean from an unparsable
							// body.
							if (mPD.isShowing()) {
								mPD.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
					}
				});
	}

}
