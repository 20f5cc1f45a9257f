package com.readystatesoftware.systembartint.patched;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Stand-in for the patched SystemBarTintManager the app was written against: the served
 * systembartint 1.0.3 lacks setStatusBarDarkMode, so this subclass adds it and hands everything
 * else on to the served library.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }

    /**
     * Dark status bar icons when darkmode is true (for light title bars), light ones otherwise.
     */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkmode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
