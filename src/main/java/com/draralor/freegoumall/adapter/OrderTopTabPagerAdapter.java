/*
 * Supplies the five order-status pages of the order screen to a ViewPager: all, awaiting payment,
 * awaiting shipment, awaiting receipt and awaiting review. Each page fragment is created on first
 * request and then kept in a SparseArray, so later requests for that position get the same
 * instance back.
 */
package com.draralor.freegoumall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.draralor.freegoumall.fragment.OrderOfAllFragment;
import com.draralor.freegoumall.fragment.OrderOfWaitDiscussFragment;
import com.draralor.freegoumall.fragment.OrderOfWaitPayFragment;
import com.draralor.freegoumall.fragment.OrderOfWaitReceiverFragment;
import com.draralor.freegoumall.fragment.OrderOfWaitSendFragment;

/**
 * 订单fragment的中包含的pager适配器（包含5个子列表）
 */
public class OrderTopTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this, so the pager only asks for positions 0 to 4, which match the five
     * constants below.
     */
    private static final int FRAGMENT_COUNT = 5;
    private static final int ORDER_OF_ALL = 0;            // 所有订单
    private static final int ORDER_OF_WAIT_PAY = 1;        // 待付款
    private static final int ORDER_OF_WAIT_SEND = 2;    // 待发货
    private static final int ORDER_OF_WAIT_RECEIVER = 3;// 待收货
    private static final int ORDER_OF_WAIT_DISCUSS = 4;    // 待评论

    // 子fragment数组
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();


    public OrderTopTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The cache is looked up first, and a fragment is built only when that position has none
        // yet.
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // Each position maps to one fragment class through the constants above, e.g. position
            // 2 gives OrderOfWaitSendFragment.
            switch (position) {
                case ORDER_OF_ALL:
                    fragment = new OrderOfAllFragment();
                    break;
                case ORDER_OF_WAIT_PAY:
                    fragment = new OrderOfWaitPayFragment();
                    break;
                case ORDER_OF_WAIT_SEND:
                    fragment = new OrderOfWaitSendFragment();
                    break;
                case ORDER_OF_WAIT_RECEIVER:
                    fragment = new OrderOfWaitReceiverFragment();
                    break;
                case ORDER_OF_WAIT_DISCUSS:
                    fragment = new OrderOfWaitDiscussFragment();
                    break;
            }
            // The new fragment is stored so that later getItem calls for this position reuse it.
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

}
