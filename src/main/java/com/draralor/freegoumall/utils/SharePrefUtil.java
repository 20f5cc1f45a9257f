/*
 * Saves and reads booleans, ints, longs and strings in one private SharedPreferences file. Each
 * call looks the file up again from the given context.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: SharePrefUtil
 * @Description: SharedPreferences存取，所有键值存于同一个文件
 */
public class SharePrefUtil {

    /**
     * Every key in the app shares this file, so keys must be unique across all callers.
     */
    private static final String SP_NAME = "config";

    private SharePrefUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit writes to disk before returning and blocks the calling thread; its boolean result
        // is ignored here.
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return getSp(context).getBoolean(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }
}
