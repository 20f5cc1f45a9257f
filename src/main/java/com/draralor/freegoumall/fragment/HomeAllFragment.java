/*
 * Shows a paged, expandable list of topics with pull-to-refresh and load-more on scroll, fetching
 * pages over HTTP and caching them in a local table under the key "all" for offline display.
 * lazyLoad starts the first fetch once the page is prepared, visible and built. getTopicList sends
 * the request, and its success callback stores the response in topicList and posts WHAT_UPDATE.
 * The handler then merges that page into mListData and advances pageNum. A local broadcast can
 * change the label filter and restart from page one, and reqHandle tracks the latest request so
 * that responses to superseded requests are dropped.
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

public class HomeAllFragment extends BaseViewPagerFragment implements SwipeRefreshLayout.OnRefreshListener {
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private FloatingGroupExpandableListView mExpandListview;
	private TopicAdapter adapter;
	/**
	 * Message codes for the handler: WHAT_UPDATE applies topicList to the list, and WHAT_NET_TIPS
	 * shows the no-network toast.
	 */
	private final int WHAT_UPDATE = 0;
	private final int WHAT_NET_TIPS = 1;
	private ArrayList<TopicList.Topic> mListData = new ArrayList<>();
	private TopicList topicList;
	// 当前标签
	private String labelName = "";

	private LocalBroadcastManager broadcastManager;
	/**
	 * totalPage comes from each response and stays 0 until one arrives, which blocks load-more.
	 * pageNum is the next page to request: it starts at 1 and the handler increments it after each
	 * non-empty page.
	 */
	private int totalPage = 0;
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * listViewFirstItem holds the adapter's total item count, and listViewLastItem holds the
	 * position just past the last visible row; the scroll listener treats equal values as the end
	 * of the list.
	 */
	private int listViewFirstItem;
	private int listViewLastItem;
	/**
	 * Set while a topic-list request is pending so scrolling cannot start a second one.
	 */
	private boolean isloading = false;

	/**
	 * When true, labelName is sent as a filter with each topic-list request.
	 */
	private boolean onlyLabel = false;
	
	/**
	 * Set once the views exist and cleared after the first successful update, so lazyLoad fetches
	 * only until a page has loaded.
	 */
	private boolean isInit = false;
	
	/**
	 * Reused for every activity launch and cleared each time, so keys from an earlier launch do
	 * not carry over.
	 */
	private Bundle bundle;

	private RequestHandle reqHandle;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_home_all;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);
		mExpandListview = (FloatingGroupExpandableListView) rootView.findViewById(R.id.float_lv_topic);
		adapter = new TopicAdapter(getActivity());
		mExpandListview.setAdapter(new WrapperExpandableListAdapter(adapter));
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Registered here and unregistered in onDetach.
		broadcastManager.registerReceiver(receiver, new IntentFilter("com.draralor.freegoumall.HOME_All"));
		isInit = true;
	}

	@Override
	protected void lazyLoad() {
		// All three flags must hold; isInit turns false after the first successful load, which
		// makes later calls return here.
		if(!isPrePared || !isVisible || !isInit){
            return;
        } 
		if(NetUtil.isConnected(context)){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
			// pageNum is not reset here, so the first call requests page 1 from its initial value.
			getTopicList();
		}else{
			loadLocalData();
		}
	}

	/**
	 * Reads the cached "all" topics on a pool thread and hands them to the handler, or posts the
	 * no-network tip if the cache is empty.
	 */
	private void loadLocalData() {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				if(topicDao.getTotalCount("all") > 0){
					ArrayList<TopicList.Topic> topics = topicDao.queryAll("all");
					TopicList topicList = new TopicList();
					topicList.list = topics;
					// Writes the shared field that the handler reads when it processes
					// WHAT_UPDATE.
					HomeAllFragment.this.topicList = topicList;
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
				// Example: with 10 items, first visible 6 and 4 visible, both values are 10, so if
				// pageNum is 2 and totalPage is 3, page 2 is requested once scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listViewFirstItem == listViewLastItem
						&& !isloading && pageNum <= totalPage) {
					mSwipeRefreshLayout.setRefreshing(true);
					getTopicList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listViewLastItem = firstVisibleItem + visibleItemCount;
				listViewFirstItem = totalItemCount;
			}
		});
	}
	
	/**
	 * Scrolls to the top and reloads from page 1.
	 */
	public void updataList(){
		mExpandListview.setSelection(0);
		onRefresh();
	}

	private void getTopicList() {
		isloading = true;
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		// Without onlyLabel no label is sent, whatever labelName holds.
		if(onlyLabel){
			params.put("labelName", labelName);	
		}
		params.put("isAttention", 0);
		params.put("type", 1);
		ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(TopicList.class);
		final RequestHandle handle = FGHttpClient.doGet(Config.getTopicList(), params, netCallBack);
		// Each request replaces reqHandle, so callbacks of an older request compare unequal below
		// and return without touching the list.
		reqHandle = handle;
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				if (handle != reqHandle) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				if (data != null) {
					topicList = (TopicList) data;
					// Status 4000 or 5000 clears the stored login and sends the user to sign in;
					// the list is left unchanged.
					if (topicList.status == 4000 || topicList.status == 5000) {
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					}else{
						handler.sendEmptyMessage(WHAT_UPDATE);
						isInit = false;
						// pageNum still holds the requested page here, because the handler
						// increments it only after it processes WHAT_UPDATE.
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
	 * 保存到数据库
	 */
	protected void savaDataToDB(final TopicList topicList, final int page) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				if(topicDao.getTotalCount("all") > 0){
					// The first page replaces the cached "all" list and later pages are added to it.
					if(page == 1){
						topicDao.deleteAll("all");
					}
				}
				// The page is added in every case, including when the cache was empty.
				topicDao.add("all", topicList);
			}
		};
		ThreadPoolUtil.getInstance().execute(r);
		
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_topic_group:// 用户信息
			if (!UserInfoUtil.getUserLoginState(getActivity())) {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			} else {
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.clear();
				// The clicked view's tag carries the customer id.
				bundle.putString("customer_id", v.getTag().toString());
				startActivity(YoixiPageActivity.class, bundle);
			}
			break;
		case R.id.ll_topic_child:// 进入内容
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("topicId",v.getTag().toString());
			startActivity(TopicDetailUserActivity.class,bundle);
			break;
		case R.id.tbt_topic_follow:// 关注
			addAttention(v.getTag().toString());
			break;
		}
	}

	/**
	 * Requires a login; on a successful response it updates the follow state for that customer in
	 * the adapter, and it hides the spinner on both success and failure.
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
						AddAttention addAttention = (AddAttention) data;
						if (addAttention.status == 4000 || addAttention.status == 5000) {
							UserInfoUtil.cleanUserInfo(getActivity());
							showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);
						} else {
							if (addAttention.success) {
								// Only a response with success set changes the shown follow state.
								adapter.setAttention(customer_id,addAttention.infos.isAttention);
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

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.draralor.freegoumall.HOME_All")) {
				labelName = intent.getStringExtra("labelName");
				// A missing onlyLabel extra keeps the current value, while a missing labelName
				// extra is read as null.
				onlyLabel = intent.getBooleanExtra("onlyLabel", onlyLabel);
				mExpandListview.setSelection(0);
				onRefresh();
			}
		}
	};

	@Override
	public void onRefresh() {
		// When offline, a refresh leaves the list and pageNum untouched and only shows a toast.
		if(!NetUtil.isConnected(context)){
			mSwipeRefreshLayout.setRefreshing(false);
			showShortToast(R.string.not_net_tip);
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
			// A refresh always restarts from page 1, so the handler replaces mListData instead of
			// appending.
			pageNum = 1;
			getTopicList();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		broadcastManager.unregisterReceiver(receiver);
	}
	
	/**
	 * Applies whatever topicList holds when the message arrives, whether a network page or the
	 * cached list.
	 */
	Handler handler = new MyHandler(context){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WHAT_UPDATE){
				// totalPage is taken even from an empty page, so an empty result can also stop
				// load-more.
				totalPage = topicList.totalPage;
				if(topicList.list == null || topicList.list.isEmpty()){
					// An empty first page (a label no topic carries) empties the shown list.
					if (pageNum == 1) {
						mListData = new ArrayList<>();
						adapter.setList(mListData);
					}
					// Returns without incrementing pageNum, so the same page is requested again on
					// the next load-more.
					return;
				}
				if (pageNum == 1) {
					// Page 1 takes the response's list itself; later pages are appended to it.
					mListData = topicList.list;
				} else {
					mListData.addAll(topicList.list);
				}
				adapter.setList(mListData);
				// Every group is expanded so each topic's child row shows without a tap.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					mExpandListview.expandGroup(i);
				}
				pageNum++;
			}else if(msg.what == WHAT_NET_TIPS){
				showToast(R.string.not_net_tip);
			}
		}
	};

	@Override
	public void onInvisible() {
		if(reqHandle != null){
			mSwipeRefreshLayout.setRefreshing(false);
			isloading = false;
			// Clearing isloading lets scrolling request again once the page returns; the cancelled
			// request's handle stays in reqHandle.
			FGHttpClient.canel(reqHandle, true);
		}
	}
}
