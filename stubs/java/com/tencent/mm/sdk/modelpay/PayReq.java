package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat SDK's pay request (billing: WeChat can't be had here).
 */
public class PayReq {
    public String appId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
