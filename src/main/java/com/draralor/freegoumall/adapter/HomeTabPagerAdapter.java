/*
 * Supplies the five home tabs to a ViewPager, with titles taken from TABS and one fragment type
 * per position. getItem caches each fragment it creates in a SparseArray. When the pager asks for
 * a position again, it gets the earlier instance back rather than a new one.
 */
package com.draralor.freegoumall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.draralor.freegoumall.fragment.HomeAllFragment;
import com.draralor.freegoumall.fragment.HomeAttentionFragment;
import com.draralor.freegoumall.fragment.HomeBeautyFragment;
import com.draralor.freegoumall.fragment.HomeSelectionFragment;
import com.draralor.freegoumall.fragment.HomeSkinFragment;

/** 
 * description  :  用ViewPager去加载五个Fragment
 */
public class HomeTabPagerAdapter extends FragmentStatePagerAdapter {

	private static final int HOME_ALL = 0;
	private static final int HOME_SELECTION = 1;
	private static final int HOME_ATTENTION = 2;
	private static final int HOME_BEAUTY = 3;
	private static final int HOME_SKIN = 4;
	/**
	 * The order must match the position constants above, since getPageTitle indexes this array by
	 * position and getCount is its length.
	 */
	private static final String[] TABS = { "全部", "精选", "关注", "美妆", "护肤" };

	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public HomeTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The cache is checked first, so each position builds its fragment at most once for the
		// life of this adapter.
		Fragment fragment = fragments.get(position);
		if (null == fragment) {
			switch (position) {
			case HOME_ALL:
				fragment = new HomeAllFragment();
				break;
			case HOME_SELECTION:
				fragment = new HomeSelectionFragment();
				break;
			case HOME_ATTENTION:
				fragment = new HomeAttentionFragment();
				break;
			case HOME_BEAUTY:
				fragment = new HomeBeautyFragment();
				break;
			case HOME_SKIN:
				fragment = new HomeSkinFragment();
				break;
			}
			// A position outside 0 to 4 matches no case, so null is both cached and returned.
			fragments.put(position, fragment);
		}
		return fragment;
	}


	@Override
	public int getCount() {
		return TABS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TABS[position];
	}

}
