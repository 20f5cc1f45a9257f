/*
 * Starts Alipay and WeChat payments for one Activity. aliPay builds an order string, runs PayTask
 * on a new thread, maps the result code to a message and posts onPayResult to the main thread.
 * weixinPay needs the app id saved by an earlier regToWx call. It reports only when WeChat is
 * missing or the request fails to send. The listener is optional, and results are dropped while it
 * is unset.
 */
package com.draralor.freegoumall.utils.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @ClassName: YoixiPay
 * @Description: 支付宝、微信支付。结果在主线程通过YoixiPayListener回调
 */
public class YoixiPay {

    /** 支付宝：支付成功 */
    private static final String ALIPAY_SUCCESS = "9000";
    /** 支付宝：支付结果确认中 */
    private static final String ALIPAY_CONFIRMING = "8000";
    /** 支付宝：用户取消 */
    private static final String ALIPAY_CANCEL = "6001";

    /** 微信AppId，在启动页通过regToWx注册 */
    private static String wxAppId;

    private Activity mActivity;
    private YoixiPayListener mListener;
    /**
     * Bound to the main looper, so results from the payment thread reach the listener on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface YoixiPayListener {
        void onCheckResult(boolean isSuccess, String mes);

        /**
         * @param isSuccess    是否支付成功
         * @param mes          提示信息
         * @param resultStatus 支付宝结果码（微信为空）
         * @param notifyParam  订单号
         */
        void onPayResult(boolean isSuccess, String mes, String resultStatus, String notifyParam);
    }

    public YoixiPay(Activity activity) {
        this.mActivity = activity;
    }

    public void setOnYoixiPayListener(YoixiPayListener listener) {
        this.mListener = listener;
    }

    /**
     * 将应用注册到微信
     */
    public void regToWx(String appId) {
        // Stored in a static field, so every instance's weixinPay uses the last id registered.
        wxAppId = appId;
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId);
        api.registerApp(appId);
    }

    /**
     * 支付宝支付：在子线程中调起支付，结果回到主线程
     *
     * @param orderNum 订单号
     * @param subject  商品名称
     * @param body     商品详情
     * @param price    金额
     */
    public void aliPay(final String orderNum, String subject, String body, String price) {
        // Values are wrapped in double quotes in key="value" pairs joined by &.
        final String orderInfo = "out_trade_no=\"" + orderNum + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\"";
        // The payment call runs on a new thread so the UI thread is not held while the payment
        // screen is open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                String result = payTask.pay(orderInfo, true);
                // A null or unparsable result becomes "", which falls through to the failure
                // message.
                final String resultStatus = getResultStatus(result);
                final String mes;
                if (ALIPAY_SUCCESS.equals(resultStatus)) {
                    mes = "支付成功";
                } else if (ALIPAY_CONFIRMING.equals(resultStatus)) {
                    mes = "支付结果确认中";
                } else if (ALIPAY_CANCEL.equals(resultStatus)) {
                    mes = "支付已取消";
                } else {
                    mes = "支付失败";
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 9000 counts as success; 8000 and 6001 arrive as not successful with
                        // their own messages.
                        onPayResult(ALIPAY_SUCCESS.equals(resultStatus), mes, resultStatus, orderNum);
                    }
                });
            }
        }).start();
    }

    /**
     * 微信支付：调起微信，支付结果由微信回调；未安装微信或调起失败时回调失败
     *
     * @param orderNum 订单号
     * @param subject  商品名称
     * @param body     商品详情
     * @param price    金额
     */
    public void weixinPay(String orderNum, String subject, String body, String price) {
        // Uses the static wxAppId; before any regToWx call it is null.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, wxAppId);
        if (!api.isWXAppInstalled()) {
            onPayResult(false, "未安装微信，无法使用微信支付", "", orderNum);
            return;
        }
        PayReq req = new PayReq();
        req.appId = wxAppId;
        // 没有预支付下单接口，订单号即支付单号
        req.prepayId = orderNum;
        // nanoTime gives a nonce for this request, and the timestamp is in whole seconds.
        req.nonceStr = String.valueOf(System.nanoTime());
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // If sendReq succeeds, nothing is reported from here.
        if (!api.sendReq(req)) {
            onPayResult(false, "微信支付调起失败", "", orderNum);
        }
    }

    private void onPayResult(boolean isSuccess, String mes, String resultStatus, String notifyParam) {
        if (mListener != null) {
            mListener.onPayResult(isSuccess, mes, resultStatus, notifyParam);
        }
    }

    /**
     * 从支付宝结果串 resultStatus={9000};memo={...};result={...} 中取resultStatus
     */
    private static String getResultStatus(String result) {
        // Null is treated as having no status.
        if (result == null) {
            return "";
        }
        // For "resultStatus={9000};memo={};result={}" the first item matches, and its value
        // "{9000}" is cut between the first '{' and the last '}', giving "9000".
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus=")) {
                String value = item.substring("resultStatus=".length());
                return value.substring(value.indexOf("{") + 1, value.lastIndexOf("}"));
            }
        }
        return "";
    }
}
