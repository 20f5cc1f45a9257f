/*
 * Payment sheet for one order. It shows the price from the "price" extra, lets the user pick a
 * method from a radio group, and passes the order to YoixiPay. On a successful alipay result it
 * sets result 1 and closes. The weixin path sets result 1 before paying and closes on the next
 * resume without waiting for a callback.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.pay.YoixiPay;

/**
 * @Title: YoixiPayActivity.java
 * @Description: 付款
 */
public class YoixiPayActivity extends BaseActivity {
    /**
     * These values are compared with the radio buttons' tags; alipay is the default until another
     * button is checked.
     */
    private static final String PAYMENT_METHOD_ALIPAY = "alipay";//支付宝
    private static final String PAYMENT_METHOD_WEIXIN = "weixin";//微信

    private View view_yoixi_pay_close;
    private ImageView iv_yoixi_pay_close;
    private TextView tv_yoixi_pay_price;
    private RadioGroup radio_group_pay;
    private Button bt_yoixi_pay;

    private String orderNum, grandTotal;
    private Bundle bundle;
    private String paymentMethod = PAYMENT_METHOD_ALIPAY;
    /**
     * Set when weixin pay starts, so that onResume closes the sheet.
     */
    private boolean isWeixin = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yoixi_pay;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);
        tintManager.setStatusBarTintResource(R.color.transparency);
        view_yoixi_pay_close = findViewById(R.id.view_yoixi_pay_close);
        iv_yoixi_pay_close = (ImageView) findViewById(R.id.iv_yoixi_pay_close);
        tv_yoixi_pay_price = (TextView) findViewById(R.id.tv_yoixi_pay_price);
        radio_group_pay = (RadioGroup) findViewById(R.id.radio_group_pay);
        bt_yoixi_pay = (Button) findViewById(R.id.bt_yoixi_pay);
    }

    @Override
    protected void setListener() {
        view_yoixi_pay_close.setOnClickListener(this);
        iv_yoixi_pay_close.setOnClickListener(this);
        radio_group_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag, not its text, selects the method, so the tags must
                // equal one of the two constants.
                paymentMethod = findViewById(checkedId).getTag().toString();
            }
        });
        bt_yoixi_pay.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            orderNum = bundle.getString("orderNum");
            grandTotal = bundle.getString("price");
            // Formats the price string through the price_china resource; with no extras the text
            // keeps its layout value.
            tv_yoixi_pay_price.setText(String.format(getResources().getString(R.string.price_china), grandTotal));
        }
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.view_yoixi_pay_close:
            case R.id.iv_yoixi_pay_close:
                closeDialog();
                break;
            case R.id.bt_yoixi_pay:
                pay(paymentMethod);
                break;
        }
    }

    /**
     * 支付
     */
    private void pay(String payment_method) {
        YoixiPay yoixiPay = new YoixiPay(this);
        yoixiPay.setOnYoixiPayListener(new YoixiPay.YoixiPayListener() {
            @Override
            public void onCheckResult(boolean isSuccess, String message) {
            }

            @Override
            public void onPayResult(boolean isSuccess, String message, String resultStatus, String orderNum) {
                // The message is always shown, but only success sets result 1 and closes the
                // sheet.
                showShortToast(message);
                if (isSuccess) {
                    setResult(1);
                    closeDialog();
                }
            }
        });
        // Any paymentMethod that matches neither constant does nothing.
        if (payment_method.equals(PAYMENT_METHOD_ALIPAY)) {
            // The order number is passed as each of the first three arguments.
            yoixiPay.aliPay(orderNum, orderNum, orderNum, grandTotal);
        } else if (payment_method.equals(PAYMENT_METHOD_WEIXIN)) {
            isWeixin = true;
            // The result is set before payment starts, so the caller gets 1 even if the user
            // abandons the weixin payment.
            setResult(1);
            yoixiPay.weixinPay(orderNum, orderNum, orderNum, grandTotal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isWeixin is false on the first resume, so the sheet closes only on a resume after weixin
        // pay has started.
        if (isWeixin) {
            closeDialog();
        }
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    /**
     * Shared exit for the close views, Back, a successful payment and the weixin resume, each
     * using the slide-down animation.
     */
    public void closeDialog() {
        finish();
        overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
    }
}
