/*
 * Shows the order summary after a payment succeeds. initData reads the order number and warehouse
 * name from the intent extras and, when the device is online, loads the order detail with the
 * user's token. The response callback fills the payment-method icon, amount, order number,
 * consignee, phone and address, unless the status marks the login as expired. The two buttons
 * reuse the same Bundle field to open the order detail page or to return to the home screen.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.OrderDetail;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;

public class YoixiPaySuccessActivity extends BaseActivity {
	private ImageView iv_ps_method;
	private TextView tv_ps_grand_total;
	private TextView tv_ps_ordernum;
	private TextView tv_ps_consignee;
	private TextView tv_ps_phone;
	private TextView tv_ps_address;
	private Button bt_ps_detail;
	private Button bt_ps_back;
	private Bundle bundle;
	private ProgressBarDialog mPD;
	private String orderNum;
	private String warehousName;
	private OrderDetail orderDetailData;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_yoixi_pay_success;
	}

	@Override
	protected void setupViews() {
		setTitleBarTitle(R.string.pay_success_title);

		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						animFinish();
					}
				});

		mPD = new ProgressBarDialog(this);
		iv_ps_method = (ImageView) findViewById(R.id.iv_ps_method);
		tv_ps_grand_total = (TextView) findViewById(R.id.tv_ps_grand_total);
		tv_ps_ordernum = (TextView) findViewById(R.id.tv_ps_ordernum);
		tv_ps_consignee = (TextView) findViewById(R.id.tv_ps_consignee);
		tv_ps_phone = (TextView) findViewById(R.id.tv_ps_phone);
		tv_ps_address = (TextView) findViewById(R.id.tv_ps_address);
		bt_ps_detail = (Button) findViewById(R.id.bt_ps_detail);
		bt_ps_back = (Button) findViewById(R.id.bt_ps_back);
	}

	@Override
	protected void setListener() {
		bt_ps_detail.setOnClickListener(this);
		bt_ps_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if (null != bundle) {
			// orderNum and warehousName stay null when the intent carries no extras; both are
			// later forwarded to OrderDetailActivity as they are.
			orderNum = bundle.getString("orderNum");
			warehousName = bundle.getString("warehousName");
		}
		// When offline no request is made, so the views keep whatever the layout defines.
		if (!NetUtil.isConnected(this)) {
			showToast(R.string.not_net_tip);
		} else {
			loadOrderDetailTask();
		}
	}

	private void loadOrderDetailTask() {
		// The progress dialog is dismissed in both callbacks, so each completed request closes it
		// exactly once.
		mPD.show();
		ReqNetCallBack<OrderDetail> netCallBack = new ReqNetCallBack<OrderDetail>(
				OrderDetail.class);
		FGHttpClient.doGet(Config.getOrderDetailUrl() + "?orderNum=" + orderNum
				+ "&freetoken=" + UserInfoUtil.getUserToken(this), netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();
				// A null payload is treated as a load failure; the views stay unfilled.
				if (null == data) {
					showShortToast(R.string.load_fail);
				} else {
					OrderDetail orderDetail = (OrderDetail) data;
					orderDetailData = orderDetail;
					// Status 4000 or 5000 is handled as a failed login: the stored user info is
					// wiped, a hint is toasted and the sign-in screen is opened instead of filling
					// the views.
					if (orderDetailData.status == 4000
							|| orderDetailData.status == 5000) {
						UserInfoUtil.cleanUserInfo(YoixiPaySuccessActivity.this);
						showShortToast(R.string.hint_login_failure);
						YoixiPaySuccessActivity.this
								.startActivity(SignInActivity.class);
					} else {
						// Only "alipay" and "weixin" change the icon; any other method leaves the
						// layout's image.
						if ("alipay".equals(orderDetail.paymentMethod)) {
							iv_ps_method.setImageResource(R.drawable.pay_alipay);
						} else if ("weixin"
								.equals(orderDetail.paymentMethod)) {
							iv_ps_method
									.setImageResource(R.drawable.pay_weixin);
						}
						// payAmount is inserted into the price_china format string.
						tv_ps_grand_total.setText(String.format(getResources()
								.getString(R.string.price_china),
								orderDetail.payAmount));
						tv_ps_ordernum.setText(orderDetail.orderNum);
						tv_ps_consignee.setText(orderDetail.addressee);
						tv_ps_phone.setText(orderDetail.telephone);
						// The address joins province, city and district directly, then a "."
						// before the street detail.
						tv_ps_address.setText(orderDetail.province
								+ orderDetail.city + orderDetail.district + "."
								+ orderDetail.detail);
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

	@Override
	public void onBackPressed() {
		// The hardware back key closes the screen with the same animFinish as the title-bar back
		// button.
		animFinish();
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.bt_ps_detail:
			// The Bundle may be the intent's extras or a new one; clear() drops earlier keys so
			// only the keys set below reach the next screen.
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("orderNum", orderNum);
			bundle.putString("warehousName", warehousName);
			startActivity(OrderDetailActivity.class, bundle);
			break;
		case R.id.bt_ps_back:
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			// HomeActivity receives index 2 in the "index" key.
			bundle.putInt("index", 2);
			startActivity(HomeActivity.class, bundle);
			break;
		default:
			break;
		}
	}

}
