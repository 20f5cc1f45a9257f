package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for UMeng social's share service (a sharing SDK, not served by any registry). The share
 * board is the platform's own share sheet; no UMeng account or SSO is behind it.
 */
public interface UMSocialService {

    SocializeConfig getConfig();

    void setShareContent(String title, String content);

    void openShare(Activity activity, boolean forceLogin);
}
