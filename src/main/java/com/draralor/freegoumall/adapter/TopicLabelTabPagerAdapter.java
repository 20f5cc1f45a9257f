/*
 * Provides a two-tab pager for one topic label: position 0 is a UserSharedFragment and position 1
 * a NewsPagerFragment, and each receives the constructor's label under the "label" argument.
 * Created fragments are cached by position, so later getItem calls return the same instance. Tab
 * titles come from TABS, and its length sets the page count.
 */
package com.draralor.freegoumall.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.fragment.NewsPagerFragment;
import com.draralor.freegoumall.fragment.UserSharedFragment;

/**
 * 话题系统Adapter<br>
 * 
 */
public class TopicLabelTabPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Titles are read from the application's resources when the class loads, so DraraLorApp.app
	 * must already be set by then.
	 */
	private static final String TITLE_USER_SHARED = DraraLorApp.app.getString(R.string.topic_label_user_shared);
	private static final String TITLE_NEWS_PAGER = DraraLorApp.app.getString(R.string.topic_label_news_pager);

	private static final int USER_SHARED = 0;
	private static final int NEWS_PAPER = 1;
	
	private static final String[] TABS = { TITLE_USER_SHARED, TITLE_NEWS_PAGER };

	/**
	 * Cache keyed by position; an entry is created only on the first getItem for that position.
	 */
	private SparseArray<Fragment> frags = new SparseArray<Fragment>();

	private String mLabel;

	public TopicLabelTabPagerAdapter(FragmentManager fm, String label) {
		super(fm);
		mLabel = label;
	}

	@Override
	public Fragment getItem(int positon) {
		Fragment fragment = frags.get(positon);
		if (fragment == null) {
			// getCount returns 2, which keeps positions to the two cases handled here.
			switch (positon) {
			case USER_SHARED:
				fragment = new UserSharedFragment();
				break;
			case NEWS_PAPER:
				fragment = new NewsPagerFragment();
				break;
			}
			// Both fragments read the label from the "label" key.
			Bundle bundle = new Bundle();
			bundle.putString("label", mLabel);
			fragment.setArguments(bundle);
			frags.put(positon, fragment);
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
