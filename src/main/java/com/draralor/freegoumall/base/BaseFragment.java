package com.draralor.freegoumall.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ToastUtil;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;
    /**
     * The hosting activity, set in onCreateView.
     */
    protected Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Views are found first, then filled, then bound: HomeFragment finds its banner views in
        // initData and binds them in setListener.
        initView(inflater);
        initData(savedInstanceState);
        setListener();
        return rootView;
    }

    protected abstract int getLayoutId();

    /**
     * 初始化控件 (rootView is inflated already)
     */
    protected abstract void initView(LayoutInflater inflater);

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void setListener();

    /**
     * Clicks pass through CommonUtil.isEffeClick, so subclasses handle them in onClickEffe.
     * Overriding onClick skips that check.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtil.isEffeClick())
            onClickEffe(v);
    }

    public void onClickEffe(View v) {
    }

    protected void showToast(int msgId) {
        ToastUtil.showLongToast(context, msgId);
    }

    protected void showShortToast(int msgId) {
        ToastUtil.showShortToast(context, msgId);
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
        intent.setClass(getActivity(), cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        animTransition();
    }

    /**
     * Activity之间切换（带动画）, the result comes back to this fragment's onActivityResult
     *
     * @param cls
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode);
        animTransition();
    }

    protected void animTransition() {
        // 切换的动画实现
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out_stay);
    }
}
