package com.draralor.freegoumall.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager中的Fragment基类（懒加载）
 * <p>
 * The pager tells each page whether it is shown through setUserVisibleHint. lazyLoad() runs when
 * the page becomes visible and once more when its view is ready; subclasses load only when both
 * isPrePared and isVisible are true. onInvisible() runs when the page is left.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    /**
     * The view has been built (initView, setListener and initData have run) and not destroyed.
     */
    protected boolean isPrePared;
    /**
     * The page is the one the user sees.
     */
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isPrePared = true;
        lazyLoad();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager drops the view of a far page: it loads again once its view is made.
        isPrePared = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 懒加载: called on every visibility change to visible and after the view is built.
     */
    protected abstract void lazyLoad();

    /**
     * 不可见时调用, e.g. to cancel requests
     */
    protected void onInvisible() {
    }

    /**
     * Activity之间切换（带动画）, the result comes back to this fragment's onActivityResult
     *
     * @param cls
     * @param bundle
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        animTransition();
    }
}
