package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for UMeng social's service factory (see UMSocialService): the service it hands out
 * shares text through the platform's share sheet.
 */
public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            private final SocializeConfig config = new SocializeConfig();
            private String title;
            private String content;

            @Override
            public SocializeConfig getConfig() {
                return config;
            }

            @Override
            public void setShareContent(String title, String content) {
                this.title = title;
                this.content = content;
            }

            @Override
            public void openShare(Activity activity, boolean forceLogin) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, content);
                activity.startActivity(Intent.createChooser(send, title));
            }
        };
    }
}
