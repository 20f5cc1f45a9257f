/*
 * Shows the topics under one label as pages of a ViewPager driven by a sliding tab strip, with the
 * label from the "label" extra as the title. intView binds the title bar, pager and tab strip, and
 * initData then builds the pager adapter for that label and wires the pager through initDisplay.
 * Without extras, no adapter is set and the title stays empty.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.TopicLabelTabPagerAdapter;
import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.view.widget.PagerSlidingTab;

/**
 * 话题标签页
 */
public class TopicLabelActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView ivTbLeft;
	private TextView tvTbTitle;
	private ViewPager mViewPager;
	private Bundle bundle;
	private String label;
	private TopicLabelTabPagerAdapter mPagerAdapter;
	private PagerSlidingTab slidingTab;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_label;
	}

	@Override
	protected void intView() {
		ivTbLeft = (ImageView) findViewById(R.id.iv_tb_left);
		ivTbLeft.setImageDrawable(getResources().getDrawable(R.drawable.selector_bt_drawable_back));
		ivTbLeft.setVisibility(View.VISIBLE);
		tvTbTitle = (TextView) findViewById(R.id.tv_tb_title);
		tvTbTitle.setVisibility(View.VISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
		slidingTab = (PagerSlidingTab) findViewById(R.id.pager_sliding_tab);
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			label = bundle.getString("label");
			tvTbTitle.setText(label);
			FragmentManager fragmentManager = getSupportFragmentManager();
			mPagerAdapter = new TopicLabelTabPagerAdapter(fragmentManager, label);
			initDisplay();
		}
	}

	/**
	 * The adapter is set before the tab strip is handed the pager, so the strip receives a pager
	 * whose adapter is already in place.
	 */
	private void initDisplay() {
		mViewPager.setCurrentItem(0);
		// Keeps one page on each side of the current page loaded.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(mPagerAdapter);
		slidingTab.setViewPager(mViewPager);
		mViewPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListener() {
		ivTbLeft.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener in setListener.
		switch (v.getId()) {
			case R.id.iv_tb_left:
				animFinish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

}
