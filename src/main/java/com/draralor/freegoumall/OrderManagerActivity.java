/*
 * Shows a five-tab order screen: a row of tab headers sits above a LazyViewPager whose pages come
 * from OrderTopTabPagerAdapter, and an underline view slides under the selected tab. Tapping a
 * header only moves the pager. The pager's onPageSelected callback then updates the selected state
 * and the underline, so taps and swipes both end in selectedButton. initData uses the pager that
 * intView creates, may jump to a page given by an "index" extra, and then fetches notification
 * counts that appear as number badges for four of the tabs.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.OrderTopTabPagerAdapter;
import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.bean.CenterNotify;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.LazyViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 订单管理
 */
public class OrderManagerActivity extends BaseFragmentActivity implements
		LazyViewPager.OnPageChangeListener, View.OnClickListener {
	private ImageView ivTbLeft;
	private TextView tvTbTitle;
	/** 用于值显示动画的图片 */
	private View iv_tab_order_line;
	private OrderTopTabPagerAdapter mPagerAdapter;
	private LazyViewPager mViewPager;
	private CenterNotify centerNotify;
	/**
	 * Tab i is made of the layout rl_tabs[i] and the text tv_tabs[i]. A click on either one maps
	 * to pager page i.
	 */
	private int[] id_rl_tabs = { R.id.rl_tab_order_01, R.id.rl_tab_order_02,
			R.id.rl_tab_order_03, R.id.rl_tab_order_04, R.id.rl_tab_order_05 };
	/** 订单列表选择栏 */
	private RelativeLayout[] rl_tabs = new RelativeLayout[id_rl_tabs.length];
	private int[] id_tabs = { R.id.tv_tab_order_01, R.id.tv_tab_order_02,
			R.id.tv_tab_order_03, R.id.tv_tab_order_04, R.id.tv_tab_order_05 };
	private TextView[] tv_tabs = new TextView[id_tabs.length];
	/**
	 * There are only four badge ids. onClick pairs tab i with badge i - 1, so tab 0 never gets a
	 * badge.
	 */
	private int[] id_tab_msgs = { R.id.tv_tab_order_msg_01,
			R.id.tv_tab_order_msg_02, R.id.tv_tab_order_msg_03,
			R.id.tv_tab_order_msg_04 };
	private TextView[] tv_tab_msgs = new TextView[id_tab_msgs.length];
	/**
	 * Width of one tab in pixels, which is also the underline width and the step between underline
	 * positions. It is set in intView and stays 0 until then.
	 */
	private int tab_width = 0;
	/** 记录tab显示数量 */
	int[] order_notifys = new int[4];
	/** 前一次选中的item下标 */
	private int last_tab_index = 0;
	private int currIndex = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_manager;
	}

	@Override
	protected void intView() {
		ivTbLeft = (ImageView) findViewById(R.id.iv_tb_left);
		ivTbLeft.setImageDrawable(getResources().getDrawable(
				R.drawable.selector_bt_drawable_back));
		ivTbLeft.setVisibility(View.VISIBLE);

		tvTbTitle = (TextView) findViewById(R.id.tv_tb_title);
		tvTbTitle.setVisibility(View.VISIBLE);
		tvTbTitle.setText(R.string.order_title);

		// Integer division drops the remainder: a 1080 px or a 1081 px wide screen both give 216
		// px per tab.
		tab_width = ScreenUtil.getScreenWidth(this) / 5;
		iv_tab_order_line = findViewById(R.id.iv_tab_order_line);
		ViewGroup.LayoutParams params = iv_tab_order_line.getLayoutParams();
		params.width = tab_width;
		iv_tab_order_line.setLayoutParams(params);

		for (int i = 0; i < rl_tabs.length && i < tv_tabs.length; i++) {
			rl_tabs[i] = (RelativeLayout) findViewById(id_rl_tabs[i]);
			rl_tabs[i].setOnClickListener(this);
			tv_tabs[i] = (TextView) findViewById(id_tabs[i]);
			tv_tabs[i].setOnClickListener(this);
		}
		
		for (int i = 0; i < tv_tab_msgs.length; i++) {
			tv_tab_msgs[i] = (TextView) findViewById(id_tab_msgs[i]);
		}

		// last_tab_index is still 0 here, so this selects tab 0 and runs a 0 to 0 animation whose
		// fill-after places the underline under the first tab.
		selectedButton(currIndex);
		mViewPager = (LazyViewPager) findViewById(R.id.activity_order_view_pager);

		mPagerAdapter = new OrderTopTabPagerAdapter(getSupportFragmentManager());

		initDisplay();
	}

	/**
	 * Valid indexes are 0 to 4, because any other value overruns tv_tabs.
	 */
	private void selectedButton(int index) {

		// The old index is saved before it is overwritten because the animation's start offset
		// needs it.
		int from_index = last_tab_index;
		tv_tabs[last_tab_index].setSelected(false);
		last_tab_index = index;
		tv_tabs[last_tab_index].setSelected(true);

		// The underline slides from the previous tab to tab_width * index, for example
		// 2 * 216 = 432 px. FillAfter keeps it there.
		Animation animation = new TranslateAnimation(tab_width * from_index,
				tab_width * index, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_tab_order_line.startAnimation(animation);
	}

	private void initDisplay() {
		mViewPager.setCurrentItem(0);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * The pager from intView must already exist. A missing "index" extra defaults to 0.
	 */
	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int index = bundle.getInt("index", 0);
			// Calling onPageSelected directly updates the header and underline without relying on
			// the pager to fire its callback for this jump.
			onPageSelected(index);
			mViewPager.setCurrentItem(index);
		}
		
		getNotify();
	}
	
	/**
	 * Sends the user token and parses the reply into CenterNotify. The badges change only when
	 * success is true. The failure callback does nothing, and any parse or null-field exception
	 * only shows a toast.
	 */
	private void getNotify() {
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));

		FGHttpClient.doGet(Config.getNotify(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String result = new String(responseBody);
							centerNotify = GsonTools.changeGsonToBean(result,
									CenterNotify.class);

							if (centerNotify.success) {
								order_notifys[0] = centerNotify.infos.notify101;
								order_notifys[1] = centerNotify.infos.notify102;
								order_notifys[2] = centerNotify.infos.notify103;
								order_notifys[3] = centerNotify.infos.notify104;
								
								//显示订单消息列表
								for (int i = 0; i < order_notifys.length && i < tv_tab_msgs.length; i++) {
									// A positive count is shown as its number, so 3 shows "3". A
									// count of zero or less hides the badge with GONE.
									if (order_notifys[i] > 0) {
										tv_tab_msgs[i].setVisibility(View.VISIBLE);
										tv_tab_msgs[i].setText(order_notifys[i] + "");
									}else {
										tv_tab_msgs[i].setVisibility(View.GONE);
									}
								}
							}

						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}

	@Override
	protected void setListener() {
		ivTbLeft.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Only the back arrow is handled here. Tab clicks are matched in onClick.
	 */
	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.iv_tb_left:
			animFinish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Views that are not tabs, such as the back arrow, match no index and leave the loop
		// without action.
		for (int i = 0; i < rl_tabs.length && i < tv_tabs.length; i++) {

			if (v.getId() == id_rl_tabs[i] || v.getId() == id_tabs[i]) {
				
				//点击后隐藏对应的消息提示
				if (i > 0) {
					if (order_notifys[i - 1] > 0) {
						tv_tab_msgs[i - 1].setVisibility(View.GONE);
					}
				}
				
				
				// This only moves the pager. The header and underline follow through
				// onPageSelected, which setListener registers.
				mViewPager.setCurrentItem(i);
				break;

			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// currIndex mirrors the page index, and selectedButton then moves the highlight and
		// underline from last_tab_index.
		currIndex = position;
		selectedButton(currIndex);
	}

	@Override
	public void onBackPressed() {
		// The back key closes the screen the same way as the title bar arrow.
		animFinish();
	}
	
}
