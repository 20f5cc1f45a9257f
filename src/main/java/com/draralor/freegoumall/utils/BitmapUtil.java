/*
 * Static helpers around photo files: reading the Exif rotation and rotating a bitmap to match,
 * resolving a Uri to a file path, saving a bitmap as JPEG, and asking the media scanner to index a
 * saved file.
 */
package com.draralor.freegoumall.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: BitmapUtil
 * @Description: 图片处理工具
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 将图片按照某个角度进行旋转。原图不回收（调用者可能仍在显示它）
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap with filtering on. For 90 or 270 degrees the sides swap, e.g.
        // 400x300 becomes 300x400.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * 读取图片的旋转角度（Exif）
     *
     * @param path 图片绝对路径
     * @return 0、90、180或270
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to a degree. Flipped or transposed orientations,
            // and a missing tag, give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file also yields 0, so callers cannot tell it apart from an upright
            // image.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 根据Uri获取图片的绝对路径（file:// 直接取路径，content:// 查询媒体库）
     *
     * @return 取不到时为null
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        // File Uris need no lookup; every other Uri is queried through the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A provider without a DATA column gives index -1, and the result stays null.
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 把图片以JPEG格式保存到指定路径
     *
     * @return 是否保存成功
     */
    public static boolean storeImage(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 90. A false return from compress is passed through as the result, and the
            // stream is closed in finally on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知媒体库扫描新图片，使其出现在相册中
     */
    public static void galleryAddPic(Context context, String path) {
        // Once the scanner indexes the file, the media store query in ImagesGridFragment's
        // LocalDataSource can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(mediaScanIntent);
    }
}
