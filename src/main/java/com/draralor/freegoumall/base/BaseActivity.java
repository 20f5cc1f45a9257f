/*
 * Base for the app's activities, fixing the order of setup. onCreate makes the status bar
 * translucent on API 19 and above, tints it, and hides the keyboard when a swipe-back edge touch
 * starts. It then inflates the subclass layout, derives an analytics page name from it, registers
 * the activity with AppManager, and calls setupViews, setListener and initData in that order.
 * Clicks pass a CommonUtil.isEffeClick check before reaching onClickEffe. Navigation helpers add a
 * left-push transition, onResume and onPause report the page to Umeng and JPush, and onDestroy
 * hands the activity back to AppManager.
 */
package com.draralor.freegoumall.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.utils.AppManager;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.ToastUtil;
import com.draralor.freegoumall.view.swipeback.SwipeBackActivity;
import com.draralor.freegoumall.view.swipeback.SwipeBackLayout;
import com.readystatesoftware.systembartint.patched.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public abstract class BaseActivity extends SwipeBackActivity implements
        View.OnClickListener {
    protected ImageView iv_tb_left;
    private TextView tv_message_number_left;
    private TextView tv_message_number_right;
    protected TextView tv_tb_title;
    protected TextView tv_tb_right;
    protected ImageView iv_tb_logo;
    protected ImageView iv_tb_right;
    protected SystemBarTintManager tintManager;
    /**
     * Sent to MobclickAgent in onResume and onPause. onCreate trims it to the part of the layout
     * path from "activity" up to ".xml", or prefixes it with "error:" when that part is not found.
     */
    private String layoutName = "";    //layout的名称，用于统计
    private int layoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS is available from API level 19, so older devices skip
        // setTranslucentStatus and keep only the tint.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        //状态栏着色
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.base_color);

        tintManager.setStatusBarDarkMode(false, this);

        //左滑返回
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.addSwipeListener(
                new SwipeBackLayout.SwipeListener() {
                    @Override
                    public void onScrollStateChange(int state, float scrollPercent) {
                    }
                    @Override
                    public void onEdgeTouch(int edgeFlags) {
                        //滑动时 隐藏键盘
                        if (edgeFlags == 1) {
                            // Only an edge flag of exactly 1 hides the keyboard; any other edge
                            // value leaves it as it is.
                            InputFormatUtil.hideSoftInput(BaseActivity.this);
                        }
                    }

                    @Override
                    public void onScrollOverThreshold() {
                    }
                });

        // A zero id skips setContentView, so the subclass must set its own content. layoutName
        // then becomes "" and, since indexOf returns -1, ends up as "error:".
        layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        /*
            为了统计将layout的名称裁减一下
         */
        layoutName = layoutId != 0 ? getResources().getString(layoutId) : "";
        // Resources.getString on a layout id returns its file path. For
        // "res/layout/activity_main.xml", s points at "activity" and e at ".xml", giving
        // "activity_main". For "res/layout/dialog_x.xml", s is -1, giving
        // "error:res/layout/dialog_x.xml".
        int s = layoutName.indexOf("activity");
        int e = layoutName.indexOf(".xml");
        if (s >= 0 && e >= 0 && s < e) {
            layoutName = layoutName.substring(s, e);
        } else {
            layoutName = "error:" + layoutName;
        }
        //加入应用集合内
        AppManager.getAppManager().addActivity(this);

        // Runs last so that setupViews can find views in the layout inflated above.
        preliminary();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent bit and AND-NOT clears only that bit, so other window flags
            // are kept. setAttributes is what makes the window apply the change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * Subclasses may override this, but the default order matters. Views are looked up first,
     * listeners are attached to them next, and data is filled in last.
     */
    protected void preliminary() {
        setupViews();
        setListener();
        initData();
    }

    protected abstract void setupViews();

    protected abstract void setListener();

    protected abstract int getLayoutId();

    /**
     * 初始化Activity的数据
     */
    protected abstract void initData();

    /**
     * onClickEffe is called only when CommonUtil.isEffeClick returns true; otherwise the click is
     * dropped. Subclasses register this activity as the listener and put their handling in
     * onClickEffe.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtil.isEffeClick())
            onClickEffe(v);
    }

    public abstract void onClickEffe(View v);

    public BaseActivity() {
        super();
    }

    protected void showToast(String msg) {
        ToastUtil.showLongToast(getApplicationContext(), msg);
    }

    protected void showToast(int msgId) {
        ToastUtil.showLongToast(getApplicationContext(), msgId);
    }

    protected void showShortToast(int msgId) {
        ToastUtil.showShortToast(getApplicationContext(), msgId);
    }

    protected void showShortToast(String message) {
        ToastUtil.showShortToast(getApplicationContext(), message);
    }

    /**
     * Activity之间切换（带动画）
     *
     * @param cls
     */
    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * Activity之间切换（带动画）
     *
     * @param cls
     * @param bundle
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // overridePendingTransition must follow startActivity directly to replace the default
        // animation. Each navigation helper below calls animTransition in the same way.
        animTransition();
    }

    /**
     * Activity之间切换（带动画）
     *
     * @param action
     */
    public void startActivity(String action) {
        startActivity(action, null);
    }

    /**
     * Activity之间切换（带动画）
     *
     * @param action
     * @param bundle
     */
    public void startActivity(String action, Bundle bundle) {
        Intent intent = new Intent();
        // An action-only intent is resolved through intent filters, and startActivity throws
        // ActivityNotFoundException when nothing matches.
        intent.setAction(action);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        animTransition();
    }

    /**
     * Activity之间切换（带动画）
     *
     * @param cls
     * @param bundle
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle,
                                       int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The requestCode comes back in onActivityResult, so callers use it to tell apart results
        // from different screens.
        startActivityForResult(intent, requestCode);
        animTransition();
    }

    /**
     * Activity之间切换（带动画）
     *
     * @param cls
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
        animTransition();

    }

    /**
     * 关闭Activity（带动画）
     *
     */
    public void animFinish() {
        // Finishes with a right-push exit animation; a plain finish() keeps the system default.
        super.finish();
        // 返回的动画实现
        overridePendingTransition(R.anim.push_right_in_stay,
                R.anim.push_right_out);
    }

    private void animTransition() {
        // 切换的动画实现
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out_stay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same layoutName, so Umeng can pair
        // them into a single page visit.
        MobclickAgent.onPageStart(layoutName);
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(layoutName);
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    /**
     * 设置标题栏左边的按钮
     *
     * @param res_drawable drawable id
     * @param listener   点击监听器
     */
    protected void setTitleBarLeft(int res_drawable, View.OnClickListener listener) {
        // Like the other title bar setters, this looks the view up in the current layout. It must
        // be called after setContentView, with a layout that contains the id.
        iv_tb_left = (ImageView) findViewById(R.id.iv_tb_left);
        iv_tb_left.setImageResource(res_drawable);
        iv_tb_left.setVisibility(View.VISIBLE);
        iv_tb_left.setOnClickListener(listener);
    }

    /**
     * 设置左侧按钮的右上角的数字(通知信息)
     *
     * @param message_count 数量
     */
    protected void setLeftMessage(int message_count) {
        // Both include_left and include_right contain a view with the id tv_message_number, so the
        // search starts inside the left include to reach its badge. A count of 0 or less hides the
        // badge, while 5 shows "5".
        tv_message_number_left = (TextView) findViewById(R.id.include_left)
                .findViewById(R.id.tv_message_number);
        if (message_count <= 0) {
            tv_message_number_left.setVisibility(View.GONE);
        } else {
            tv_message_number_left.setVisibility(View.VISIBLE);
            tv_message_number_left.setText(message_count + "");
        }

    }

    /**
     * 设置标题栏的标题
     *
     * @param res_title
     */
    protected void setTitleBarTitle(int res_title) {
        tv_tb_title = (TextView) findViewById(R.id.tv_tb_title);
        tv_tb_title.setVisibility(View.VISIBLE);
        tv_tb_title.setText(getResources().getString(res_title));
    }

    /**
     * 设置标题栏的标题
     *
     * @param res_title
     */
    protected void setTitleBarTitle(String res_title) {
        tv_tb_title = (TextView) findViewById(R.id.tv_tb_title);
        tv_tb_title.setVisibility(View.VISIBLE);
        tv_tb_title.setText(res_title);
    }

    /**
     * 设置标题栏的Logo
     *
     * @param res_drawable
     */
    protected void setTitleBarLogo(int res_drawable) {
        iv_tb_logo = (ImageView) findViewById(R.id.iv_tb_logo);
        iv_tb_logo.setImageDrawable(this.getResources().getDrawable(
                res_drawable));
        iv_tb_logo.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏右边按钮
     *
     * @param res_drawable
     * @param listener
     */
    protected void setTitleBarRight(int res_drawable, View.OnClickListener listener) {
        iv_tb_right = (ImageView) findViewById(R.id.iv_tb_right);
        iv_tb_right.setImageResource(res_drawable);
        iv_tb_right.setVisibility(View.VISIBLE);
        iv_tb_right.setOnClickListener(listener);
    }

    /**
     * 设置标题栏右边按钮
     *
     */
    protected void setTitleBarRight(String text, View.OnClickListener listener) {

        tv_tb_right = (TextView) findViewById(R.id.tv_tb_right);
        tv_tb_right.setText(text);
        tv_tb_right.setVisibility(View.VISIBLE);
        tv_tb_right.setOnClickListener(listener);
    }

    /**
     * 设置右侧按钮的右上角的数字(通知信息)
     *
     * @param message_count 数量
     */
    protected void setRightMessage(int message_count) {
        // Searches inside include_right for the same reason as setLeftMessage, so the right badge
        // is updated rather than the left one.
        tv_message_number_right = (TextView) findViewById(R.id.include_right)
                .findViewById(R.id.tv_message_number);
        if (message_count <= 0) {
            tv_message_number_right.setVisibility(View.GONE);
        } else {
            tv_message_number_right.setVisibility(View.VISIBLE);
            tv_message_number_right.setText(message_count + "");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //从应用集合内移除
        AppManager.getAppManager().finishActivity(this);
    }
}
