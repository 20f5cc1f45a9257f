package com.draralor.freegoumall.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * @ClassName: ShareUtil
 * @Description: 友盟分享。分享面板只带文字：标题、内容和链接，图片不在其中
 */
public class ShareUtil {

    private static final String DESCRIPTOR = "com.umeng.share";

    private Activity mActivity;
    private UMSocialService mController;

    public ShareUtil(Activity activity) {
        this.mActivity = activity;
        mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    /**
     * 供Activity在onActivityResult中取SSO回调
     */
    public UMSocialService getUMSocialService() {
        return mController;
    }

    /**
     * 分享网页
     *
     * @param title 标题，可为null
     * @param text  内容，可为null
     * @param image 图片地址（分享面板不带图片）
     * @param url   网页地址
     */
    public void shareWebSite(String title, String text, String image, String url) {
        share(title, text, url);
    }

    /**
     * 分享网页
     *
     * @param title 标题，可为null
     * @param text  内容，可为null
     * @param image 图片资源id（分享面板不带图片）
     * @param url   网页地址
     */
    public void shareWebSite(String title, String text, int image, String url) {
        share(title, text, url);
    }

    /**
     * 内容与链接合成分享文字后打开分享面板
     */
    private void share(String title, String text, String url) {
        String content = TextUtils.isEmpty(text) ? url : text + " " + url;
        mController.setShareContent(title, content);
        mController.openShare(mActivity, false);
    }
}
