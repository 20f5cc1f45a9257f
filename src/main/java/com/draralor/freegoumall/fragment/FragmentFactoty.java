/*
 * Maps a tab position from 0 to 3 either to a new fragment instance or to a short name string,
 * with both methods using the same position order.
 */
package com.draralor.freegoumall.fragment;

import android.support.v4.app.Fragment;

import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.utils.LogUtil;

/**
 * <p>TITLE：创建Fragment</p>
 * <p>DESCRIPTION：Fragment工厂 </p>
 */
public class FragmentFactoty {
	
	private FragmentFactoty(){
		
	}

	private final static String TAG = "FragentFactoty";

	/**
	 * <p>TITLE：创建fragment的方法</p>
	 * <p>DESCRIPTION：根据position来创建fragment </p>
	 * @param position 根据不同的position创建不同的fragment
	 * @return	返回不同的fragment
	 */
	public static Fragment createFragment(int position) {
		// Each call builds a new instance; any position outside 0 to 3 logs a warning and returns
		// null, so callers must handle null.
		BaseFragment fragment;
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new OfficialFragment();
			break;
		case 2:
			fragment = new ShoppingFragment();
			break;
		case 3:
			fragment = new MyCenterFragment();
			break;
		default:
			fragment = null;
			LogUtil.w(TAG, "没有匹配的position");
			break;
		}
		return fragment;
	}
	
	public static String getFragmentName(int position) {
		String fragmentName;
		// Uses the same order as createFragment, so one position yields a matching fragment and
		// name; other positions give null.
		switch (position) {
		case 0:
			fragmentName = "home";
			break;
		case 1:
			fragmentName = "official";
			break;
		case 2:
			fragmentName = "shopping";
			break;
		case 3:
			fragmentName = "center";
			break;
		default:
			fragmentName = null;
			LogUtil.w(TAG, "没有匹配的position");
			break;
		}
		return fragmentName;
	}
	
}
