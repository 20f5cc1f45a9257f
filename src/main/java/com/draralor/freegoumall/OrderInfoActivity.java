/*
 * Dialog-styled screen that shows the order number, payment method and total from the launching
 * intent and starts payment through YoixiPay. For Alipay, result 1 is set and the screen closes
 * only when the pay listener reports success. For WeChat, result 1 is set before payment starts
 * and isWeixin is marked, so the next onResume closes the screen. Every close path goes through
 * closeDialog, which finishes with a slide-out animation.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.pay.YoixiPay;

/**
 * 订单支付对话框
 */
public class OrderInfoActivity extends BaseActivity {
	private static final String PAYMENT_METHOD_ALIPAY = "alipay";
	private static final String PAYMENT_METHOD_WEIXIN = "weixin";

	private View view_order_info_close;
	private ImageView iv_order_pay_close;
	private TextView tv_order_num;
	private TextView tv_order_payway;
	private TextView tv_order_total;
	private ImageView iv_order_payway;
	private Button bt_order_pay;
	/**
	 * Overwritten from the "payment" extra whenever extras exist.
	 */
	private String payment_method = PAYMENT_METHOD_ALIPAY;
	private Bundle bundle;
	private String order_num;
	private String grand_total;
	/**
	 * Set only when WeChat payment starts; it makes the return to this screen close it.
	 */
	private boolean isWeixin = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_info;
	}

	@Override
	protected void setupViews() {
		// With swipe-back off, only the close view, the close icon, back or a finished payment
		// dismiss the screen.
		setSwipeBackEnable(false);
		tintManager.setStatusBarTintResource(R.color.transparency);
		view_order_info_close = findViewById(R.id.view_order_info_close);
		iv_order_pay_close = (ImageView) findViewById(R.id.iv_order_pay_close);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_payway = (TextView) findViewById(R.id.tv_order_payway);
		tv_order_total = (TextView) findViewById(R.id.tv_order_total);
		iv_order_payway = (ImageView) findViewById(R.id.iv_order_payway);
		bt_order_pay = (Button) findViewById(R.id.bt_order_pay);
	}

	@Override
	protected void setListener() {
		view_order_info_close.setOnClickListener(this);
		iv_order_pay_close.setOnClickListener(this);
		bt_order_pay.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			order_num = bundle.getString("orderNum");
			payment_method = bundle.getString("payment");
			grand_total = bundle.getString("price");
			tv_order_num.setText(order_num);
			// A value other than the two known methods leaves the layout's default icon and text.
			if (payment_method.equals(PAYMENT_METHOD_ALIPAY)) {
				iv_order_payway.setImageResource(R.drawable.pay_alipay);
				tv_order_payway.setText("支付宝支付");
			} else if (payment_method.equals(PAYMENT_METHOD_WEIXIN)) {
				iv_order_payway.setImageResource(R.drawable.pay_weixin);
				tv_order_payway.setText("微信支付");
			}
			tv_order_total.setText(String.format(
					getResources().getString(R.string.price_china), grand_total));
		}

	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		// The dim area outside the dialog and the close icon share the same close action.
		case R.id.view_order_info_close:
		case R.id.iv_order_pay_close:
			closeDialog();
			break;
		case R.id.bt_order_pay:
			pay(payment_method);
			break;
		}

	}

	private void pay(String payment_method) {
		YoixiPay yoixiPay = new YoixiPay(OrderInfoActivity.this);
		yoixiPay.setOnYoixiPayListener(new YoixiPay.YoixiPayListener() {
			@Override
			public void onPayResult(boolean isSuccess, String mes,
					String resultStatus, String notifyParam) {
				showShortToast(mes);
				if (isSuccess) {
					OrderInfoActivity.this.setResult(1);
					closeDialog();
				}
			}

			@Override
			public void onCheckResult(boolean isSuccess, String mes) {

			}
		});
		if (payment_method.equals(PAYMENT_METHOD_ALIPAY)) {
			// The order number fills all three leading arguments; the total is the amount.
			yoixiPay.aliPay(order_num, order_num, order_num, grand_total);
		} else if (payment_method.equals(PAYMENT_METHOD_WEIXIN)) {
			isWeixin = true;
			// Result 1 is set before the WeChat outcome is known, because the screen closes on
			// resume regardless of that outcome.
			OrderInfoActivity.this.setResult(1);
			yoixiPay.weixinPay(order_num, order_num, order_num, grand_total);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the user comes back from the WeChat payment flow and closes the dialog without
		// waiting for a listener callback.
		if (isWeixin) {
			closeDialog();
		}
	}

	@Override
	public void onBackPressed() {
		closeDialog();
	}

	public void closeDialog() {
		finish();
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}

}
