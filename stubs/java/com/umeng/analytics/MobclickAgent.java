package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the UMeng analytics SDK (an analytics service, not served by any registry): the
 * members the app calls; nothing is recorded or sent.
 */
public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
