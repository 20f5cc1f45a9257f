/*
 * Shows a paged list of either fans (typeFlag 0) or followed users (any other value) for the
 * customerId passed in the extras. A token is required; without one the sign-in screen opens, and
 * loading starts after it returns result code 1. loadFansTask requests page pageNum, and the
 * scroll callbacks ask for the next page when the last row shows while idle. loadSeq lets only the
 * newest request's response be applied. dealData replaces the rows for page 1 and appends them for
 * later pages, and shows the error view when a page comes back empty.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.FansConcernLVAdapter;
import com.draralor.freegoumall.adapter.FansConcernLVAdapter.OnAttentionListener;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.FansAttention;
import com.draralor.freegoumall.bean.FansAttention.FansAtt;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝、关注列表页面
 * 
 */
public class FansConcernActivity extends BaseActivity implements
		OnScrollListener, OnAttentionListener {
	protected static final String TAG = "FansConcernActivity";
	private ImageView ivTbLeft;
	private FansConcernLVAdapter fansConcernAdapter;
	private List<FansAtt> mDataList;
	private final int REQUEST_CODE_SIGNIN = 0;
	private ProgressBarDialog mPD;
	private ListView mListView;
	private View listViewFooter;
	private Button errorButton;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private View errorPageView;

	/**
	 * 0 selects the fans endpoint and titles; any other value selects the followed-users ones.
	 */
	private int typeFlag;
	private String token;
	private String customerId;
	private Intent lastIntent;
	/**
	 * Despite the names, onScroll stores first visible index plus visible count here and the total
	 * item count in listViewFirstItem; they are equal when the last row, footer included, is on
	 * screen.
	 */
	private int listViewLastItem;
	private int listViewFirstItem;
	/**
	 * Raised before a next-page request and lowered again if that request fails.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private int totalPage;

	/**
	 * Set while a request is in flight so scrolling cannot start a second page load.
	 */
	private boolean isloading = false;
	/**
	 * Each request takes the incremented value, and callbacks carrying an older value are ignored.
	 * Example: page 3 loads with seq 4, then an unfollow reload takes seq 5, so the page 3
	 * response is dropped.
	 */
	private int loadSeq = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fans_concern;
	}

	@Override
	protected void setupViews() {
		ivTbLeft = (ImageView) findViewById(R.id.iv_tb_left);
		ivTbLeft.setImageDrawable(getResources().getDrawable(
				R.drawable.selector_bt_drawable_back));
		ivTbLeft.setVisibility(View.VISIBLE);
		errorPageView = findViewById(R.id.aty_fans_error_page);
		errorPageImage = (ImageView) errorPageView
				.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView
				.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);
		mListView = (ListView) findViewById(R.id.lv_aty_fans_concern);
		listViewFooter = View.inflate(this, R.layout.pull_to_load_more_normal,
				null);
		// The footer is added as not selectable, and dealData removes it once the last page is
		// reached.
		mListView.addFooterView(listViewFooter, null, false);
		mPD = new ProgressBarDialog(this);
		lastIntent = getIntent();
	}

	@Override
	protected void initData() {
		// 得到粉丝 关注页面的类型
		Bundle bundle = lastIntent.getExtras();
		if (bundle != null) {
			typeFlag = bundle.getInt("typeFlag", 0);
			customerId = bundle.getString("customerId");
		} else {
			finish();
			return;
		}
		// Both branches use the same image and button; only the title and empty-page text differ.
		if (typeFlag == 0) {
			setTitleBarTitle(R.string.fans_concern_fans);
			
			errorPageImage.setBackgroundResource(R.drawable.no_attention);
			errorPageText.setText(getResources().getString(
					R.string.fans_concern_no_fans));
			errorButton.setVisibility(View.VISIBLE);
			errorButton.setText(getResources().getString(R.string.casual_stroll));
		} else {
			setTitleBarTitle(R.string.fans_concern_attention);
			
			errorPageImage.setBackgroundResource(R.drawable.no_attention);
			errorPageText.setText(getResources().getString(
					R.string.fans_concern_no_attention));
			errorButton.setVisibility(View.VISIBLE);
			errorButton.setText(getResources().getString(R.string.casual_stroll));
		}
		if (!NetUtil.isConnected(this)) {
			showToast(R.string.not_net_tip);
		} else {
			token = UserInfoUtil.getUserToken(this);
			if (TextUtils.isEmpty(token)) {
				startActivityForResult(SignInActivity.class,
						REQUEST_CODE_SIGNIN);
			} else {
				mDataList = new ArrayList<FansAttention.FansAtt>();
				mPD.show();
				loadFansTask();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SIGNIN:
			// 来自登录
			if (resultCode == 1) {
				token = UserInfoUtil.getUserToken(this);
				mDataList = new ArrayList<FansAttention.FansAtt>();
				mPD.show();
				loadFansTask();
			} else {
				// 用户取消登录
				showToast(R.string.hint_login);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void loadFansTask() {
		isloading = true;
		final int seq = ++loadSeq;
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("customerId", customerId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		ReqNetCallBack<FansAttention> netCallBack = new ReqNetCallBack<FansAttention>(
				FansAttention.class);
		if (typeFlag == 0) {
			// 加载粉丝数据
			FGHttpClient.doGet(Config.getAttentionDetailUrl(), params,
					netCallBack);
		} else {
			// 加载关注数据
			FGHttpClient.doGet(Config.getmyAttentionDetailUrl(), params,
					netCallBack);
		}
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				if (seq != loadSeq) {
					return;
				}
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				isloading = false;
				dealData((FansAttention) data);
			}

			@Override
			public <T> void onFailResp(T data) {
				if (seq != loadSeq) {
					return;
				}
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				isloading = false;
				// Rolls the page back so the next scroll retries it. Example: loading page 3
				// fails, pageNum returns to 2, and the next idle scroll asks for 3 again.
				if (pageNum > 1) {
					pageNum--;
				}
				showShortToast(R.string.load_fail);
			}
		});
	}

	/**
	 * 处理返回数据
	 * 
	 * @param fansAtt
	 */
	private void dealData(FansAttention fansAtt) {
		ArrayList<FansAtt> list = fansAtt.list;
		// A null list leaves the screen unchanged, including the footer and the empty view.
		if (list != null) {
			totalPage = fansAtt.totalPage;
			// The loading footer is removed once the current page equals the server's totalPage.
			if (totalPage == pageNum) {
				mListView.removeFooterView(listViewFooter);
			}
			if (!list.isEmpty()) {
				// 准备好数据，通知更新界面
				if (pageNum == 1) {
					mDataList = list;
				} else {
					mDataList.addAll(list);
				}
				if (fansConcernAdapter == null) {
					fansConcernAdapter = new FansConcernLVAdapter(this,
							mDataList);
					// The unfollow callback is wired only when the viewed customer is the
					// signed-in user and the list shows followed users.
					if (customerId.equals(UserInfoUtil.getUserId(this))
							&& typeFlag != 0) {
						fansConcernAdapter.setOnAttentionListener(this);
					}
					mListView.setAdapter(fansConcernAdapter);
				} else {
					fansConcernAdapter.setDataChanged(mDataList);
				}
			} else {
				// An empty first page with an existing adapter clears the rows already shown
				// before the error view is set as the empty view.
				if (pageNum == 1 && fansConcernAdapter != null) {
					mDataList = list;
					fansConcernAdapter.setDataChanged(mDataList);
				}
				mListView.setEmptyView(errorPageView);
			}
		}
	}

	@Override
	protected void setListener() {
		ivTbLeft.setOnClickListener(this);
		errorButton.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.iv_tb_left:
			animFinish();
			break;

		case R.id.error_page_button:
			animFinish();
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when scrolling stops at the end, no load is running, and
		// pages remain.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& listViewFirstItem == listViewLastItem && !isloading
				&& pageNum < totalPage) {
			pageNum++;
			loadFansTask();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listViewLastItem = firstVisibleItem + visibleItemCount;
		listViewFirstItem = totalItemCount;
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

	// 取消关注别人时刷新页面回调方法
	@Override
	public void onAttention() {
		// Reloads from the first page so the unfollowed user drops out of the list.
		pageNum = 1;
		loadFansTask();
		showShortToast(R.string.qx_attention);
	}
}
