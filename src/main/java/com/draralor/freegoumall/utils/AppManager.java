/*
 * Tracks the app's activities on a static stack so they can be finished together when the app
 * exits. It also offers static helpers to clear the image caches and read the app's version.
 * Activities must be registered with addActivity; finishActivity removes one, and AppExit finishes
 * every one still on the stack before ending the process.
 */
package com.draralor.freegoumall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Stack;

/**
 * @ClassName: AppManager
 * @Description: 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

    /**
     * Created on the first addActivity call; until then every method treats it as empty.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity，并从堆栈中移除
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (activityStack != null) {
                activityStack.remove(activity);
            }
            // The activity is removed from the stack either way, but finish is not called again on
            // one that is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    private void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // finish does not touch the stack here, so the size stays valid for the loop, and the
        // stack is emptied once afterwards.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序：结束所有Activity后结束本进程
     */
    public void AppExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 清除图片缓存（内存和磁盘）
     *
     * @return 是否清除成功
     */
    public static boolean clearCache() {
        try {
            ImageLoader.getInstance().clearMemoryCache();
            // If the memory clear succeeds and this call throws, the result is still false.
            ImageLoader.getInstance().clearDiskCache();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package name is not found; getVersionName gives an empty string
            // in the same case.
            return 0;
        }
    }

    /**
     * 获取当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
