/*
 * Supplies the four tab pages of the personal center pager. Each fragment is created on its first
 * getItem request and cached by position in a SparseArray, so later requests for that position
 * return the same instance.
 */
package com.draralor.freegoumall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.draralor.freegoumall.fragment.CenterLikeFragment;
import com.draralor.freegoumall.fragment.CenterLikedFragment;
import com.draralor.freegoumall.fragment.CenterRevertFragment;
import com.draralor.freegoumall.fragment.CenterTopicFragment;

/**
 * 个人中心顶部Tab添加的fragment
 *
 */
public class CenterTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the number of cases handled in getItem.
     */
    private static final int FRAGMENT_COUNT = 4;

    private SparseArray<Fragment> frags = new SparseArray<Fragment>();

    public CenterTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int positon) {
        Fragment fragment = frags.get(positon);
        // A position outside 0 to 3 falls to the default case, so null is cached and returned for
        // it.
        if (fragment == null) {
            switch (positon) {
                case 0:
                    fragment = new CenterTopicFragment(); // 我的话题
                    break;
                case 1:
                    fragment = new CenterLikedFragment();
                    break;
                case 2:
                    fragment = new CenterLikeFragment();
                    break;
                case 3:
                    fragment = new CenterRevertFragment();
                    break;

                default:
                    break;
            }
            frags.put(positon, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }
}
