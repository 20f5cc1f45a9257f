/*
 * Bridge object whose @JavascriptInterface methods a page's JavaScript can call once the object is
 * added to a WebView. Each method turns its arguments into a call on the OnProductDetailListener
 * set through setOnProductDetailListener, and while no listener is set the calls are dropped.
 * WebView runs these methods on its own background thread, not on the UI thread, so the listener
 * code runs there too.
 */
package com.draralor.freegoumall.impl;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.ShareData;
import com.draralor.freegoumall.utils.GsonTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与H5、JS交互接口
 */
public class JsInterface {

    /**
     * 打开商品详情页
     *
     * @param sku // {"sku":"3126979","pid":"9831024"} // {"sku":"3126979"}
     */
    @JavascriptInterface
    public void productDetail(final String sku) {
        JSONObject jsonObj;
        try {
            // Expects a JSON object string; malformed input or a missing "sku" key throws
            // JSONException, which is caught below, so no callback is made.
            jsonObj = new JSONObject(sku);
            if (productDetlListener != null) {
                // A "pid" key selects the two-argument overload; without it only the sku is
                // passed.
                if (jsonObj.has("pid")) {
                    productDetlListener.openProductDetail(jsonObj.getString("sku"), jsonObj.getString("pid"));
                } else {
                    productDetlListener.openProductDetail(jsonObj.getString("sku"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示App的分享窗口
     *
     * @param mShare JSON，含url、image、title
     */
    @JavascriptInterface
    public void showShare(final String mShare) {
        // Gson maps the JSON into ShareData, whose image, title and url fields are read below.
        ShareData share = GsonTools.changeGsonToBean(mShare, ShareData.class);
        // An empty or missing image falls back to the app icon resource through the int overload
        // of shareWebSite; both branches pass the same fixed content text.
        if (!TextUtils.isEmpty(share.image)) {
            if (productDetlListener != null) {
                productDetlListener.shareWebSite(share.title, "一起美美哒", share.image, share.url);
            }
        } else {
            if (productDetlListener != null)
                productDetlListener.shareWebSite(share.title, "一起美美哒", R.drawable.ic_launcher, share.url);
        }
    }

    /**
     * 显示登录窗口
     */
    @JavascriptInterface
    public void showLogin() {
        if (productDetlListener != null) {
            productDetlListener.openSignIn();
        }
    }

    /**
     * 回复主题
     */
    @JavascriptInterface
    public void addTopic() {
        if (productDetlListener != null) {
            productDetlListener.publishTopic();
        }
    }

    /**
     * 打开主题详情
     *
     * @param topicId 主题id
     */
    @JavascriptInterface
    public void infoDetail(final String topicId) {
        if (productDetlListener != null) {
            productDetlListener.openTopicDetail(topicId);
        }
    }

    /**
     * 打开官方活动详情
     * @param url
     */
    @JavascriptInterface
    public void officialDetail(String url) {
        if (productDetlListener != null) {
            productDetlListener.openOfficialDetail(url);
        }
    }

    /**
     * 商品详情，其他H5页交互接口
     */
    private OnProductDetailListener productDetlListener = null;

    /**
     * Replaces any earlier listener; passing null turns every bridge method into a no-op again.
     */
    public void setOnProductDetailListener(
            OnProductDetailListener productDetlListener) {
        this.productDetlListener = productDetlListener;
    }

    /**
     * 商品详情，其他H5页 回调接口
     */
    public interface OnProductDetailListener {
        void openProductDetail(String sku);

        void openProductDetail(String sku, String pid);

        /**
         * The two overloads differ only in the image argument: a URL string or a drawable resource
         * id.
         */
        void shareWebSite(String title, String content, String imgUrl, String url);

        void shareWebSite(String title, String content, int imgRes, String url);

        void openSignIn();

        void publishTopic();

        void openTopicDetail(String topicId);

        void openOfficialDetail(String url);
    }

}
