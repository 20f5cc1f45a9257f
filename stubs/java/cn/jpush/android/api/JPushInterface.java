package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK (a push service, not served by any registry): the members the
 * app calls, with no push connection behind them.
 */
public class JPushInterface {
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
