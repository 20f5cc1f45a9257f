/*
 * Builds time-stamped image file paths in app storage and deletes files by path.
 */
package com.draralor.freegoumall.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.draralor.freegoumall.app.DraraLorApp;

import java.io.File;

/**
 * @ClassName: FileUtil
 * @Description: 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 生成一个新的图片保存路径（选图/剪裁结果），位于应用的外部图片目录，外部存储不可用时位于应用缓存目录
     *
     * @return 图片文件的绝对路径（文件尚未创建）
     */
    public static String getSaveImgPaht() {
        File dir = DraraLorApp.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to the cache directory.
        if (dir == null) {
            dir = DraraLorApp.app.getCacheDir();
        }
        // The name uses the current millisecond, so two calls in the same millisecond return the
        // same path.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
