/*
 * Supplies the three coupon tabs: usable, used and expired. Each fragment is created on its first
 * getItem request and cached by position in a SparseArray, so later requests for that position
 * return the same instance.
 */
package com.draralor.freegoumall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.draralor.freegoumall.fragment.DiscountEnableFragment;
import com.draralor.freegoumall.fragment.DiscountExpiredFragment;
import com.draralor.freegoumall.fragment.DiscountUsedFragment;

/**
 * 优惠券顶部Tab添加的fragment
 *
 */
public class DisCountTopTabPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> frags = new SparseArray<Fragment>();
    private static final int FRAGMENT_COUNT = 3;
    /**
     * These constants are the pager positions, so the tab order is usable at 0, used at 1 and
     * expired at 2.
     */
    private static final int DISCOUNT_ENABLE = 0;
    private static final int DISCOUNT_USED = 1;
    private static final int DISCOUNT_EXPIRED = 2;

    public DisCountTopTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int positon) {
        Fragment fragment = frags.get(positon);
        if (fragment == null) {
            switch (positon) {
                case DISCOUNT_ENABLE:
                    fragment = new DiscountEnableFragment();
                    break;
                case DISCOUNT_USED:
                    fragment = new DiscountUsedFragment();
                    break;
                case DISCOUNT_EXPIRED:
                    fragment = new DiscountExpiredFragment();
                    break;
                default:
                    break;
            }
            // A position outside 0 to 2 caches and returns null.
            frags.put(positon, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }
}
