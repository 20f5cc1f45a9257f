/*
 * Static helpers: a click debounce check, a simple alert dialog, MD5 hashing to uppercase hex,
 * date formatting and parsing, bitmap loading from assets, and conversion of durations and past
 * timestamps into readable strings. The only shared state is the last click time, which
 * isEffeClick reads and writes under the class lock. Most helpers catch their own exceptions and
 * return a fallback such as an empty string, 0, null or the input itself.
 */
package com.draralor.freegoumall.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Minimum gap in milliseconds between two calls for isEffeClick to accept the second one.
     */
    private static final int CLICK_SPACE_TIME = 500;
    private static long lastClickTime;

    /**
     * The class cannot be instantiated from outside; all of its members are static.
     */
    private CommonUtil() {
    }

    /**
     * Returns true only when at least 500 ms passed since the previous call, and records the
     * current time either way. Steady rapid taps therefore keep being rejected until a 500 ms
     * pause. Example: after an accepted call at t, calls at t+300, t+700 and t+1300 ms give false,
     * false and true, since each is measured from the call just before it.
     */
    public synchronized static boolean isEffeClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= CLICK_SPACE_TIME) {
            lastClickTime = currentTime;
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Shows msg with the default title and button label, and a button that only closes the dialog.
     */
    public static void showInfoDialog(Context context, String msg) {
        showInfoDialog(context, msg, "提示", "确定", null);
    }

    public static void showInfoDialog(Context context, String msg,
                                      String titleStr, String positiveStr,
                                      DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(titleStr);
        dlg.setMessage(msg);
        // A null listener is replaced by an empty one; the button closes the dialog either way.
        dlg.setPositiveButton(positiveStr,
                onClickListener == null ? new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        } : onClickListener);
        dlg.show();
    }

    /**
     * md5加密
     *
     * @return
     */
    public static String md5(String string) {
        // Starts as the input, so on any failure, a null input included, the input itself is
        // returned unchanged.
        String md5 = string;
        try {
            // 加密实现
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            digest.update(string.getBytes());
            // A 16-byte MD5 digest becomes 32 uppercase hex characters.
            md5 = byteToHexString(digest.digest());
        } catch (Exception e) {
        }
        return md5;
    }

    /**
     * byte转16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String byteToHexString(byte bytes[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF drops sign extension: byte -1 gives "ff" rather than "ffffffff".
            // Byte 10 gives "a", which is padded below to "0a" and uppercased to "0A".
            String s = Integer.toHexString(0xFF & bytes[i]);
            if (s.length() == 1) {
                s = '0' + s;
            }
            sb.append(s.toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    /**
     * 【功能简述】 获取当前时间 <br>
     * 【参数说明】 <br>
     * 【返回结果】 String 当前时间 <br>
     *
     * @return 当前时间
     */
    public static String getCurrentDate() {
        String dateTime = "";
        try {
            Date currentTime = new Date();
            // 格式化自动获取时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.US);
            dateTime = formatter.format(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "格式化日期异常");
        }
        return dateTime;
    }

    /**
     * parseDate:将字符串转换为日期类型. <br/>
     *
     * @param str
     * @param dataFormat 日期格式化方式
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String str, String dataFormat) {
        // Stays null when the pattern is invalid or the text cannot be parsed. The pattern is
        // applied with the device's default locale.
        Date parse = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(dataFormat);
            Date date = dateFormat.parse(str);
            parse = new Date(date.getTime());
        } catch (Exception e) {
        }
        return parse;
    }

    /**
     * 【功能简述】 <br>
     * 日期格式化方法
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        String dateTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.US);
            // Formats as yyyy-MM-dd HH:mm:ss in the default time zone; any exception leaves the
            // empty string.
            dateTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "格式化日期异常");
        }
        return dateTime;
    }

    /**
     * 【功能简述】 <br>
     * 格式化时间
     *
     * @param str
     * @param millisecond
     * @return
     */
    public static String formatDate(String str, long millisecond) {
        String dateTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(str, Locale.US);
            // millisecond is epoch time in ms, formatted with pattern str; an invalid pattern
            // leaves the empty string.
            dateTime = sdf.format(new Date(millisecond));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "格式化日期异常");
        }
        return dateTime;
    }

    /**
     * 【功能简述】 <br>
     * 格式化时间
     *
     * @param str
     * @param millisecond
     * @return
     */
    public static String formatDate(String str, String millisecond) {
        String dateTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(str, Locale.US);
            // A non-numeric millisecond string throws NumberFormatException, which is caught here,
            // so the result is the empty string.
            dateTime = sdf.format(new Date(Long.parseLong(millisecond)));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "格式化日期异常");
        }
        return dateTime;
    }

    /**
     * 【功能简述】 <br>
     * 将yyyy-MM-dd格式的日期转换为毫秒数,解析失败返回0
     *
     * @param date
     * @return
     */
    public static long formatDate(String date) {
        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US);
            // Parsed in the default time zone, so the result is local midnight of that day in
            // epoch ms.
            Date d = sdf.parse(date);
            time = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 【功能简述】 <br>
     * 从assets文件获取图片
     *
     * @param mContext
     * @param fileName
     * @return
     */
    public static Bitmap getImageFromAssetsFile(Context mContext, String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getAssets();
        try {
            InputStream is = am.open(fileName);
            // image stays null when the asset cannot be opened or cannot be decoded as a bitmap.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 毫秒转换为时分秒
     *
     * @param allTime 毫秒数
     * @return time
     */
    public static String calculatTime(long allTime) {
        // Splits the duration into hours, minutes and seconds and pads each to two digits. The
        // hours part is dropped when it is 0. Example: 3,725,000 ms gives h=1, m=2, s=5 and
        // "01:02:05"; 65,000 ms gives "01:05". Hours have no upper limit, so 10 or more hours
        // print without padding.
        String time = null;
        String sh = null;
        String sm = null;
        String ss = null;
        long h = allTime / (3600 * 1000);  //小时
        long m = (allTime - h * 3600 * 1000) / (60 * 1000); //分钟
        long s = (allTime - h * 3600 * 1000 - m * 60 * 1000) / 1000; //秒
        if (s >= 60) {
            s = s % 60;
            m = m + s / 60;
        }
        if (m >= 60) {
            m = m % 60;
            h = h + m / 60;
        }
        if (h < 10) {
            sh = "0" + String.valueOf(h);
        } else {
            sh = String.valueOf(h);
        }
        if (m < 10) {
            sm = "0" + String.valueOf(m);
        } else {
            sm = String.valueOf(m);
        }
        if (s < 10) {
            ss = "0" + String.valueOf(s);
        } else {
            ss = String.valueOf(s);
        }

        if (h > 0) {
            time = sh + ":" + sm + ":" + ss;
        } else {
            time = sm + ":" + ss;
        }
        return time;
    }

    /**
     * Builds a compound age string from the seconds elapsed since time. A month counts as 30 days,
     * each non-zero unit is appended from months down to seconds, and "前" goes last. Example:
     * 90,061 s gives days 1, hours 25 % 24 = 1, minutes 1501 % 60 = 1 and seconds 1, so
     * "1天1小时1分钟1秒前". Zero or negative elapsed time gives just "前".
     */
    public static String getUploadtime(long time) {
        StringBuffer when = new StringBuffer();
        long curTime = System.currentTimeMillis();
        long elapsed = (curTime - time) / 1000;
        // 月
        int difference_months = (int) (elapsed / 2592000);
        if (difference_months > 0)
            when.append(difference_months + "月");
        // 天
        int difference_days = (int) (elapsed / 86400 % 30);
        if (difference_days > 0)
            when.append(difference_days + "天");
        // 小时
        int difference_hours = (int) (elapsed / 3600 % 24);
        if (difference_hours > 0)
            when.append(difference_hours + "小时");
        // 分钟
        int difference_minutes = (int) (elapsed / 60 % 60);
        if (difference_minutes > 0)
            when.append(difference_minutes + "分钟");
        // 秒
        int difference_seconds = (int) (elapsed % 60);
        if (difference_seconds > 0)
            when.append(difference_seconds + "秒");
        when.append("前");
        return when.toString();
    }

    /**
     * Returns only the largest whole unit of the time since time, using 365-day years and 30-day
     * months. Example: 10,800 s ago gives 0 days and 3 hours, so "3小时前". Three or more years, or
     * less than one second, gives the empty string.
     */
    public static String getTimeInterval(long time) {
        StringBuffer when = new StringBuffer();
        long curTime = System.currentTimeMillis();
        int difference_years = (int) ((curTime - time)
                / 1000 / 31536000);
        if (difference_years > 2)
            return "";
        else if (difference_years > 0)
            return when.append(difference_years + "年前").toString();

        int difference_months = (int) ((curTime - time)
                / 1000 / 2592000);
        if (difference_months > 0)
            return when.append(difference_months + "月前").toString();

        int difference_days = (int) ((curTime - time)
                / 1000 / 86400);
        if (difference_days > 0)
            return when.append(difference_days + "天前").toString();

        int difference_hours = (int) ((curTime - time)
                / 1000 / 3600);
        if (difference_hours > 0)
            return when.append(difference_hours + "小时前").toString();

        int difference_minutes = (int) ((curTime - time)
                / 1000 / 60);
        if (difference_minutes > 0)
            return when.append(difference_minutes + "分钟前").toString();

        // This line is also reached for future times, so the difference is divided before it is
        // cast to int.
        int difference_seconds = (int) ((curTime - time) / 1000);
        if (difference_seconds > 0)
            return when.append(difference_seconds + "秒前").toString();
        else
            return "";
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone to epoch ms; a ParseException leaves 0.
     */
    public static long getTime(String time) {
        long result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            Date d = sdf.parse(time);
            result = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same format as getTime but returns the Date itself, or null when parsing fails.
     */
    public static Date toDate(String time) {
        Date result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            result = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
