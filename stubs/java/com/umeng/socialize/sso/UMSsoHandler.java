package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for UMeng social's SSO handler (see UMSocialService): the type the app forwards
 * sign-in results to.
 */
public interface UMSsoHandler {

    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
