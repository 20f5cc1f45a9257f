package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task (billing: no payment gateway can be had here). Every
 * payment is answered as not paid (resultStatus 6001); only a Cashier that a test installs can
 * answer otherwise.
 */
public class PayTask {

    /** Answers one payment with an Alipay result string. */
    public interface Cashier {
        String pay(String orderInfo);
    }

    public static Cashier cashier = new Cashier() {
        @Override
        public String pay(String orderInfo) {
            return "resultStatus={6001};memo={支付未完成};result={}";
        }
    };

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return cashier.pay(orderInfo);
    }
}
