/*
 * Shows a paged, label-filtered list of topics as an expandable list, with pull-to-refresh,
 * loading more pages on scroll, follow buttons and a local cache stored under the key "skin".
 * lazyLoad chooses between the network and the cache. Both getTopicList and loadLocalData leave
 * their result in topicList and send WHAT_UPDATE to handler, which merges it into mListData and
 * advances pageNum. Each successful network page is also written to the cache. A local broadcast
 * carrying a new labelName cancels the current request, empties the list and reloads from page 1.
 */
package com.draralor.freegoumall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.TopicLabelActivity;
import com.draralor.freegoumall.YoixiPageActivity;
import com.draralor.freegoumall.adapter.TopicAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.db.TopicDao;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ThreadPoolUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.floatelistview.FloatingGroupExpandableListView;
import com.draralor.freegoumall.view.floatelistview.WrapperExpandableListAdapter;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/***
 * 首页洁面
 * 
 */
public class HomeSkinFragment extends BaseViewPagerFragment implements SwipeRefreshLayout.OnRefreshListener {

	private FloatingGroupExpandableListView mExpandListview;
	/**
	 * Message codes for handler: WHAT_UPDATE merges topicList into the list, and WHAT_NET_TIPS
	 * shows the no-network toast when the cache is empty.
	 */
	private final int					WHAT_UPDATE	= 0;
	private final int					WHAT_NET_TIPS		= 1;

	/**
	 * Backing list handed to the adapter. After a first-page update it is the same object as that
	 * response's list, so clearing it also clears that list.
	 */
	private ArrayList<TopicList.Topic>	mListData			= new ArrayList<TopicList.Topic>();

	private Bundle						bundle;

	/**
	 * Latest result from the network or the cache. handler reads it when WHAT_UPDATE arrives, so
	 * it must be assigned before that message is sent.
	 */
	private TopicList topicList;
	private TopicAdapter adapter;
	/**
	 * Sent as labelName with every list request and replaced by the broadcast receiver. An empty
	 * value makes onRefresh stop without sending a request.
	 */
	private String labelName = "洁面";
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * pageNum is the next page to ask for: handler increments it after each non-empty page and
	 * onRefresh resets it to 1. totalPage comes from the latest result.
	 */
	private int totalPage = 0;
	private int pageNum = 1;
	private int pageSize = 10;
	private boolean isloading = false;
	/**
	 * Despite the names, listViewLastItem holds the first visible index plus the visible count,
	 * and listViewFirstItem holds the total item count. The two are equal when the last row is on
	 * screen.
	 */
	private int listViewLastItem;
	private int listViewFirstItem;
	/**
	 * Set in initView and cleared after the first successful network page. While it stays true,
	 * for example after a cache-only load, lazyLoad fetches again each time its other checks pass.
	 */
	private boolean isInit  = false;
	/**
	 * Handle of the most recent list request. Callbacks compare their own handle against it to
	 * drop replies from requests that a later one replaced.
	 */
	private RequestHandle reqHandle;
	private BroadcastReceiver mLabelReceiver;
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_home_skin;
	}
	
	@Override
	protected void initView(LayoutInflater inflater) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01,R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);
		
		mExpandListview = (FloatingGroupExpandableListView) rootView.findViewById(R.id.float_lv_topic);
		adapter = new TopicAdapter(getActivity());
		mExpandListview.setAdapter(new WrapperExpandableListAdapter(adapter));

		registerBoradcastReceiver();
		
		isInit = true;

	}
	
	@Override
	protected void lazyLoad() {
		if (!isPrePared || !isVisible || !isInit) {
			return;
		}
		
		if(NetUtil.isConnected(context)){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
			getTopicList();
		}else{
			loadLocalData();
		}
	}

	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		// Runs on the thread pool: it reads every cached "skin" topic, wraps them in a new
		// TopicList and hands that to handler. With no cached rows it only triggers the no-network
		// toast.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				int totalCounts = topicDao.getTotalCount("skin");
				if(totalCounts > 0){
					ArrayList<TopicList.Topic> list = topicDao.queryAll("skin");
					TopicList topicList = new TopicList();
					topicList.list = list;
					HomeSkinFragment.this.topicList = topicList;
					handler.sendEmptyMessage(WHAT_UPDATE);
				}else{
					handler.sendEmptyMessage(WHAT_NET_TIPS);
				}
			}
		};
		ThreadPoolUtil.getInstance().execute(r);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		mSwipeRefreshLayout.setOnRefreshListener(this);
		adapter.setListener(this);
		adapter.setOnTopicLabelClickListener(new TopicAdapter.OnTopicLabelClickListener() {
			@Override
			public void onTopicLabelClick(String labelName) {
				// The shared bundle is reused for every launch and cleared first, so a key left by
				// an earlier launch is not carried along.
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("label", labelName);	
				startActivity(TopicLabelActivity.class, bundle);
			}

			@Override
			public void onOutSideClick(String id) {
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("topicId", id);	
				startActivity(TopicDetailUserActivity.class, bundle);
			}
		});
		
		mExpandListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle scroll state. More is loaded only once scrolling stops at the
				// bottom, no request is in flight and pageNum has not passed totalPage. With
				// totalPage 3, pages 2 and 3 load; once pageNum becomes 4, loading stops.
				if (scrollState == 0) {
					if (listViewFirstItem == listViewLastItem // 滚到底部
							&& !isloading && pageNum <= totalPage) {
						mSwipeRefreshLayout.setRefreshing(true);
						getTopicList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listViewLastItem = firstVisibleItem + visibleItemCount;
				listViewFirstItem = totalItemCount;
			}
		});
	}
	
	public void updataList(){
		// Jumps to the top, then reloads from page 1 through onRefresh.
		mExpandListview.setSelection(0);
		onRefresh();
	}
	
	private void getTopicList() {
		// isloading blocks the scroll listener from starting a second request until a reply or
		// onInvisible clears it.
		isloading = true;
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		params.put("labelName", labelName);
		params.put("isAttention", 0);
		params.put("type", 1);
		ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(TopicList.class);
		// The handle is kept both locally and in reqHandle. If a later request replaces reqHandle,
		// this request's callbacks return at once without touching the spinner or isloading.
		final RequestHandle handle = reqHandle = FGHttpClient.doGet(Config.getTopicList(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				if (handle != reqHandle) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				if (data != null) {
					topicList = ((TopicList) data);
					// Status 4000 or 5000 is handled as a failed login: user info is cleared and
					// sign-in is opened, and the page is neither shown nor cached.
					if (topicList.status == 4000 || topicList.status == 5000) {
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						// savaDataToDB receives pageNum as an argument at this call, so a first
						// page (1) makes it replace the cached rows.
						handler.sendEmptyMessage(WHAT_UPDATE);
						isInit = false;
						/*保存到数据库 */
						savaDataToDB(topicList, pageNum);
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				if (handle != reqHandle) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				showShortToast(R.string.http_default);
			}

		});
	}
	
	/**
	 * 保存数据到本地数据库
	 */
	protected void savaDataToDB(final TopicList topicList, final int page) {
		// Runs on the thread pool. Example: a refresh saves page 1, which deletes the existing
		// "skin" rows and then adds its own; page 2 then adds its rows next to them.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				if(topicDao.getTotalCount("skin") > 0){
					// The cache is wiped only for a first page. Otherwise rows are appended to the
					// cache.
					if (page == 1) {
						topicDao.deleteAll("skin");
					}
				}
				topicDao.add("skin", topicList);
			}
		};
		ThreadPoolUtil.getInstance().execute(r);
	}
	
	@Override
	public void onClickEffe(View v) {
		// Every branch reads v.getTag() as a string, so the adapter must tag these views with a
		// topic id or customer id.
		switch (v.getId()) {
		case R.id.ll_topic_child:
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("topicId", v.getTag().toString());	
			startActivity(TopicDetailUserActivity.class, bundle);
			break;
		case R.id.rl_topic_group:
			// Opening a user page needs a login; without one the user is sent to sign-in instead.
			if (!UserInfoUtil.getUserLoginState(getActivity())) {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
				break;
			}
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("customer_id", v.getTag().toString());	
			startActivity(YoixiPageActivity.class, bundle);
			break;
		case R.id.tbt_topic_follow:
			addAttention(v.getTag().toString());
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Sends a follow request for one customer. Unlike the list request it is not stored in
	 * reqHandle, so onInvisible and label broadcasts do not cancel it. On success the adapter
	 * updates that customer's follow state from infos.isAttention.
	 */
	private void addAttention(final String customer_id) {
		if (!UserInfoUtil.getUserLoginState(getActivity())) {
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
		} else {
			mSwipeRefreshLayout.setRefreshing(true);
			RequestParams params = new RequestParams();
			params.put("customerId", customer_id);
			params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
			ReqNetCallBack<AddAttention> netCallBack = new ReqNetCallBack<AddAttention>(AddAttention.class);
			FGHttpClient.doGet(Config.getAttentionUrl(), params, netCallBack);
			netCallBack.setNetCallBackListener(new INetCallBackListener() {

				@Override
				public <T> void onSuccessResp(T data) {
					mSwipeRefreshLayout.setRefreshing(false);
					if (data == null) {
						showShortToast(R.string.fans_concern_fail);
					} else {
						AddAttention attention = (AddAttention) data;
						if (attention.status == 4000 || attention.status == 5000) {
							UserInfoUtil.cleanUserInfo(getActivity());
							showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);
						} else {
							if (attention.success) {
								adapter.setAttention(customer_id,attention.infos.isAttention);
							}
						}
					}
				}

				@Override
				public <T> void onFailResp(T data) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Checks in order: an empty label, then no network (with a toast). Otherwise pageNum
		// resets to 1 so that handler replaces mListData instead of appending to it.
		if(labelName.equals("")){
			mSwipeRefreshLayout.setRefreshing(false);
		}else if(!NetUtil.isConnected(context)){
			mSwipeRefreshLayout.setRefreshing(false);
			showShortToast(R.string.not_net_tip);
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
			pageNum = 1;
			getTopicList();
		}
	}
	
	public void registerBoradcastReceiver() {
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.draralor.freegoumall.HOME_SKIN");
		mLabelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String mylabelName = intent.getStringExtra("labelName");
				// Acts only when the broadcast carries a labelName that differs from the current
				// one. It cancels the in-flight list request, switches labelName, empties the
				// shown list and reloads page 1. The same label is ignored.
				if(!mylabelName.equals(labelName)){
					if(reqHandle != null){
						mSwipeRefreshLayout.setRefreshing(false);
						FGHttpClient.canel(reqHandle, true);
					}
					labelName = mylabelName;
					if (action.equals("com.draralor.freegoumall.HOME_SKIN")) {
						mListData.clear();
						adapter.setList(mListData);
						mExpandListview.setSelection(0);
						onRefresh();
					}
				}
			}
		};
		// Registered with the activity's LocalBroadcastManager here and removed in onDestroyView,
		// so each initView is paired with one unregister.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLabelReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		if (mLabelReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLabelReceiver);
			mLabelReceiver = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onInvisible() {
		// Cancels the pending list request when the page leaves view. It also clears isloading so
		// that scrolling can start a new request later.
		if(reqHandle != null){
			mSwipeRefreshLayout.setRefreshing(false);
			isloading = false;
			FGHttpClient.canel(reqHandle, true);
		}
	}

	Handler handler = new MyHandler(context) {
		@Override
		public void handleMessage(Message msg) {
			// Runs for both network and cache results. Example: with pageNum 1, a page of 10
			// replaces mListData and pageNum becomes 2; a later page 2 is appended and pageNum
			// becomes 3. An empty or null list leaves the data and pageNum as they were, but
			// totalPage is still updated.
			if (msg.what == WHAT_UPDATE) {
				totalPage = topicList.totalPage;
				if(topicList.list != null && !topicList.list.isEmpty()){
					if (pageNum == 1) {
						mListData = topicList.list;
					} else {
						mListData.addAll(topicList.list);
					}
					adapter.setList(mListData);
					// Every group is expanded again after each update, so child rows stay visible.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						mExpandListview.expandGroup(i);
					}
					pageNum++;
				}
			}else if(msg.what == WHAT_NET_TIPS){
				showToast(R.string.not_net_tip);
			}
		}
	};
}
