/*
 * Reports whether external storage is mounted, by comparing Environment's storage state with
 * MEDIA_MOUNTED.
 */
package com.draralor.freegoumall.utils;

import android.os.Environment;

/**
 * @ClassName: SDCardUtil
 * @Description: SD卡（外部存储）工具
 */
public class SDCardUtil {

    private SDCardUtil() {
    }

    /**
     * 外部存储是否已挂载可用
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
