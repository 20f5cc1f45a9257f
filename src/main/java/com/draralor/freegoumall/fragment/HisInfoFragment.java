/*
 * Shows a paged grid of topics published by the user whose customId arrives in the arguments.
 * initData requests page 1 only after initView has run, the device is online and a login token
 * exists. getTopicList sends a GET with the page parameters, and a successful response goes
 * through dealData, which appends the topics to one shared list behind the grid adapter.
 * loadMoreHisInfo advances pageNum, and reLoadHisInfo starts over for another user. Both go
 * through the same request path, where requestSeq makes sure only the newest request's callback
 * changes state.
 */
package com.draralor.freegoumall.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.adapter.UserTopicAdapter;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.HisInfoNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 功能描述：   达人详情  最新发布
 */
public class HisInfoFragment extends BaseFragment {
	/**
	 * Holds topics from every page loaded so far, and onClick looks topics up in it by grid
	 * position.
	 */
	private ArrayList<TopicList.Topic> list_gridview = new ArrayList<TopicList.Topic>();
	private GridView mGridView;

	/**
	 * Comes from the latest successful response, and loadMoreHisInfo compares pageNum against it.
	 */
	private int totalPage = 0;// 总页数
	private int pageNum = 1;// 页数，默认为1
	private int pageSize = 18;
	private boolean isloading = false;// 判断当前是否处于等待刷新数据
	/**
	 * Each request increments this and captures the new value. If seq 1 replies after
	 * reLoadHisInfo has sent seq 2, the stale reply is ignored.
	 */
	private int requestSeq = 0;

	private UserTopicAdapter gv_adapter;

	private ProgressBarDialog mPD;
	private Bundle bundle;
	private String customId;

	/**
	 * initView sets this and the first successful response clears it, so initData fetches only
	 * while it is still set.
	 */
	private boolean isInit = false;// 判断p获取数据是否成功
	private LinearLayout nodataPage;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_his_info;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mGridView = (GridView) rootView.findViewById(R.id.gv_yoixi);
		mGridView.setFocusable(false);
		nodataPage = (LinearLayout) rootView
				.findViewById(R.id.ll_his_info_nodata);
		nodataPage.setVisibility(View.GONE);

		mPD = new ProgressBarDialog(context);
		isInit = true;
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		bundle = getArguments();
		if (bundle != null) {
			customId = bundle.getString("customId");
		}
		if(isInit){
			if (NetUtil.isConnected(context)) {
				String token = UserInfoUtil.getUserToken(context);
				if (!TextUtils.isEmpty(token)) {
					getTopicList();
				}
			}
		}
	}

	public void getTopicList() {
		mPD.show();
		isloading = true;
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		params.put("type", 1);
		params.put("userId", customId);
		HisInfoNetCallBack hisInfoNetCB = new HisInfoNetCallBack(mPD);
		FGHttpClient.doGet(Config.getTopicList(), params, hisInfoNetCB);
		hisInfoNetCB.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				if (seq != requestSeq) {
					return;
				}
				isloading = false;
				dealData((TopicList) data);
				isInit = false;
			}
			@Override
			public <T> void onFailResp(T data) {
				if (seq != requestSeq) {
					return;
				}
				isloading = false;
				// This rolls back the increment made by loadMoreHisInfo, so the next load-more
				// asks for the same page again. Page 1 is never decremented.
				if (pageNum > 1) {
					pageNum--;
				}
				showShortToast(R.string.http_default);
			}
		});
	}

	protected void dealData(TopicList topic) {
		// Status 4000 or 5000 is treated as an expired login. The user info is cleared and the
		// sign-in screen opens, and the list is left untouched.
		if(topic.status==4000||topic.status==5000){
			UserInfoUtil
			.cleanUserInfo(HisInfoFragment.this.getActivity());
	showShortToast(R.string.hint_login_failure);
	startActivity(SignInActivity.class);
	}else{
		totalPage = topic.totalPage;
		// The adapter is created on the first non-empty page, and later pages only notify it of
		// the grown list.
		if (null != topic.list && topic.list.size() > 0) {
			list_gridview.addAll(topic.list);
			if(gv_adapter==null){
				gv_adapter = new UserTopicAdapter(context, list_gridview);
				mGridView.setAdapter(gv_adapter);
			}else{
				gv_adapter.setDataChanged(list_gridview);
			}
			// The adapter receives this fragment as its listener, so image clicks come back to
			// onClick.
			gv_adapter.setListener(this);
		} else {
			nodataPage.setVisibility(View.VISIBLE);
			mGridView.setEmptyView(nodataPage);
		}
	}
	}

	// 这个方法被点的就是一个tag
	@Override
	public void onClick(View v) {
		// The clicked view's tag carries its grid position as text, which indexes list_gridview.
		int position = Integer.parseInt(v.getTag().toString());
		TopicList.Topic topic = list_gridview.get(position);
		switch (v.getId()) {
		case R.id.iv_topic_image:// 点热门图片跳转至对应页面
			// A fresh bundle is used so the detail screen receives only topicId.
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				bundle = new Bundle();
			}
			bundle.putString("topicId", topic.id);
			startActivity(TopicDetailUserActivity.class,
					bundle);
			break;
		default:
			break;
		}
	}

	// 加载更多文章列表
	public void loadMoreHisInfo() {
		// With pageNum 2 and totalPage 3, page 3 is fetched. After that, 3 < 3 fails and loading
		// stops.
		if (!isloading
				&& pageNum < totalPage) {
			pageNum++;
			getTopicList();
		}
	}

	/**
	 * This does not check isloading. Any older request still in flight is ignored through
	 * requestSeq.
	 */
	public void reLoadHisInfo(String customId) {
		this.customId = customId;
		list_gridview.clear();
		pageNum = 1;
		getTopicList();
	}

}
