/*
 * Builds the Intent that opens ImagesGridActivity in crop mode, with the save path and output
 * width passed as extras.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;
import android.content.Intent;

import com.draralor.freegoumall.ImagesGridActivity;

/**
 * 常用的Intent
 */
public class IntentUtil {

    private IntentUtil() {
    }

    /**
     * 打开自己的图库选择器：选图后剪裁，保存到savePath
     *
     * @param savePath 剪裁后图片的保存路径
     * @param saveSize 剪裁后图片的宽
     */
    public static Intent getPickPhotoIntent(Context context, String savePath, int saveSize) {
        Intent intent = new Intent(context, ImagesGridActivity.class);
        // The extras are found by these exact key strings, so the receiving screen must read the
        // same names.
        intent.putExtra("isCrop", true);
        intent.putExtra("key_pic_save_path", savePath);
        intent.putExtra("saveSize", saveSize);
        return intent;
    }
}
