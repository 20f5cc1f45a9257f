/*
 * A discount screen with three tabs, labelled by the enable, used and invalid strings, whose pages
 * come from DisCountTopTabPagerAdapter through the support FragmentManager. The TopIndicator and
 * LazyViewPager are kept in sync both ways. Tapping a tab moves the pager to the same index, and
 * selecting a page, by swipe or otherwise, updates the tab highlight. The shared index means title
 * i must describe the adapter's page i.
 */
package com.draralor.freegoumall;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.DisCountTopTabPagerAdapter;
import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.view.LazyViewPager;
import com.draralor.freegoumall.view.TopIndicator;

public class DiscountActivity extends BaseFragmentActivity implements
		TopIndicator.OnTopIndicatorListener, LazyViewPager.OnPageChangeListener {

	private ImageView ivTbLeft;
	private TextView tvTbTitle;
	private TopIndicator mTopIndicator;
	private LazyViewPager mViewPager;
	private DisCountTopTabPagerAdapter mPagerAdapter;
	
	/**
	 * Resources come from the application object because the activity's own context is not
	 * attached yet during field initialisation. DraraLorApp.app must be set before this activity is
	 * created.
	 */
	private Resources resources = DraraLorApp.app.getResources();
    /**
     * Order matters: each title's array index is the page position exchanged between indicator and
     * pager.
     */
    private CharSequence titles[] = {resources.getString(R.string.discount_enable),
    								 resources.getString(R.string.discount_used),
    								 resources.getString(R.string.discount_invalid)};
    
	@Override
	protected int getLayoutId() {
		return R.layout.activity_discount;
	}

	@Override
	protected void intView() {
		ivTbLeft = (ImageView) findViewById(R.id.iv_tb_left);
		ivTbLeft.setImageDrawable(getResources().getDrawable(R.drawable.selector_bt_drawable_back));
		ivTbLeft.setVisibility(View.VISIBLE);
		tvTbTitle = (TextView) findViewById(R.id.tv_tb_title);
		tvTbTitle.setVisibility(View.VISIBLE);
		tvTbTitle.setText(R.string.discount_title);

		mTopIndicator = (TopIndicator) findViewById(R.id.activity_discount_top_indicator);	
        mTopIndicator.setTopIndicatorTitle(titles);

		mViewPager = (LazyViewPager) findViewById(R.id.activity_discount_view_pager);
		mPagerAdapter = new DisCountTopTabPagerAdapter(getSupportFragmentManager());
		
		// The pager is configured here once its view and adapter exist, before setListener wires
		// callbacks.
		initDisplay();
	}

	private void initDisplay() {
		mViewPager.setCurrentItem(0);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListener() {
		ivTbLeft.setOnClickListener(this);
		mTopIndicator.setOnTopIndicatorListener(this);
		// Without this listener a swipe would change the page but leave the old tab highlighted.
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.iv_tb_left:
			animFinish();
			break;
		default:
			break;
		}
	}

	// 物理返回键
	@Override
	public void onBackPressed() {
		animFinish();
	}

	/**
	 * Indicator indices map one-to-one onto pager positions, so tab 2 opens page 2.
	 */
	@Override
	public void onIndicatorSelected(int index) {
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// mContext comes from the base class, and position picks which of the three tabs is drawn
		// as selected.
		mTopIndicator.setTabsDisplay(mContext, position);
	}
}
