/*
 * Shows a paged, expandable list of topics for one label and keeps it in step with the network and
 * a local cache. Each page comes from an HTTP GET in getTopicList, and its callback stores the
 * result in the shared topicList field. It then queues WHAT_UPDATE so the handler merges the page
 * into mListData, expands every group and advances pageNum. The result is also written to the
 * database under "beauty", which loadLocalData reads back when there is no connection. A local
 * broadcast swaps the label, cancels the request in flight and reloads from page one.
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

public class HomeBeautyFragment extends BaseViewPagerFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Message codes for handler: WHAT_UPDATE merges the current topicList into the list, and
	 * WHAT_NET_TIPS shows the no-network toast.
	 */
	private final int WHAT_UPDATE = 0;
	private final int WHAT_NET_TIPS = 1;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private FloatingGroupExpandableListView mExpandListview;
	private ArrayList<TopicList.Topic> mListData = new ArrayList<TopicList.Topic>();
	private TopicAdapter adapter;
	private String labelName = "妆前隔离";
	/**
	 * pageNum is the next page to request, and starts at 1. totalPage comes from the last
	 * response, and the scroll listener stops loading once pageNum exceeds it.
	 */
	private int totalPage = 0, pageNum = 1, pageSize = 10, listViewFirstItem,
			listViewLastItem;
	/**
	 * isloading blocks a second scroll-triggered request while one is pending. isInit gates
	 * lazyLoad: it is set once the views exist and cleared after the first successful load, so
	 * becoming visible again does not refetch.
	 */
	private boolean isloading = false, isInit = false;
	/**
	 * Handle of the most recent topic-list request. Callbacks compare against it to drop responses
	 * from requests that were replaced.
	 */
	private RequestHandle reqHandle;
	private TopicList topicList;
	/**
	 * Runs on the main looper, so list and adapter changes made here stay on the UI thread even
	 * when topicList was filled by a pool thread.
	 */
	Handler handler = new MyHandler(context) {

		public void handleMessage(Message msg) {
			if (msg.what == WHAT_UPDATE) {
				totalPage = topicList.totalPage;
				if (topicList.list != null && !topicList.list.isEmpty()) {
					// On page 1 mListData becomes the response's own list object, and later pages
					// are appended into that same list.
					if (pageNum == 1) {
						mListData = topicList.list;
					} else {
						mListData.addAll(topicList.list);
					}
					adapter.setList(mListData);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						mExpandListview.expandGroup(i);
					}
					// Advanced only when a page actually had items, so an empty page leaves
					// pageNum unchanged and the same page can be requested again.
					pageNum++;
				}
			} else if (msg.what == WHAT_NET_TIPS) {
				showToast(R.string.not_net_tip);
			}

		};
	};
	private Bundle bundle;
	private BroadcastReceiver mReceiver;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_home_beauty;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01,
				R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);
		mExpandListview = (FloatingGroupExpandableListView) rootView
				.findViewById(R.id.float_lv_topic);
		adapter = new TopicAdapter(getActivity());
		mExpandListview.setAdapter(new WrapperExpandableListAdapter(adapter));
		registerBoradcastReceiver();
		// Marks the views as ready. lazyLoad does nothing until this is true.
		isInit = true;
	}

	@Override
	protected void lazyLoad() {
		// isPrePared and isVisible are maintained by the base class, so the load only happens once
		// the fragment is both created and shown.
		if (isPrePared && isVisible && isInit) {
			if (NetUtil.isConnected(context)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				});
				getTopicList();
			} else {
				// Offline, the cached rows are shown instead, or a no-network toast if the cache
				// is empty.
				loadLocalData();
			}
		}
	}

	/**
	 * 无网络时从数据库读取缓存数据
	 */
	private void loadLocalData() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				// Runs on a pool thread, then hands the result to handler. pageNum is not reset
				// here, so the cached rows replace the list only when pageNum is still 1.
				if (topicDao.getTotalCount("beauty") > 0) {
					ArrayList<TopicList.Topic> topics = topicDao
							.queryAll("beauty");
					TopicList localList = new TopicList();
					localList.list = topics;
					topicList = localList;
					handler.sendEmptyMessage(WHAT_UPDATE);
				} else {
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
				if (bundle == null) {
					bundle = new Bundle();
				}
				// The single Bundle is reused for every navigation, so it is cleared first to keep
				// extras from a previous screen from leaking into this one.
				bundle.clear();
				bundle.putString("label", labelName);
				startActivity(TopicLabelActivity.class, bundle);
			}

			@Override
			public void onOutSideClick(String id) {
				if (bundle == null) {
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
				// Loads the next page when scrolling stops at the end of the list. onScroll stores
				// the total item count in listViewFirstItem and the index past the last visible
				// row in listViewLastItem. For example, with first 5, visible 5 and total 10, both
				// are 10 and a load starts. With totalPage 3, after three pages pageNum is 4 and
				// no load starts.
				if (scrollState == SCROLL_STATE_IDLE
						&& listViewFirstItem == listViewLastItem
						&& isloading == false && pageNum <= totalPage) {

					mSwipeRefreshLayout.setRefreshing(true);
					getTopicList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listViewLastItem = firstVisibleItem + visibleItemCount;
				listViewFirstItem = totalItemCount;
			}
		});
	}

	/**
	 * Scrolls to the top and reloads from page 1.
	 */
	public void updataList() {
		mExpandListview.setSelection(0);
		onRefresh();
	}

	private void getTopicList() {
		isloading = true;
		RequestParams params = new RequestParams();
		// 页码
		params.put("pageNum", pageNum);
		// 每页条数
		params.put("pageSize", pageSize);
		// pageNum and pageSize select the page, labelName selects the topics, and the token
		// identifies the user. The other two values are fixed.
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		params.put("labelName", labelName);
		params.put("isAttention", 0);
		params.put("type", 1);
		ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(
				TopicList.class);
		final RequestHandle handle = reqHandle = FGHttpClient.doGet(Config.getTopicList(), params,
				netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				// A refresh or label change replaces reqHandle, so a late answer from an older
				// request is ignored rather than mixed into the new list.
				if (handle != reqHandle) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				if (data != null) {
					topicList = (TopicList) data;
					// Status 4000 or 5000 is handled as an expired login: stored user info is
					// cleared and the sign-in screen opens.
					if (topicList.status != 4000l
							&& topicList.status != 5000l) {
						handler.sendEmptyMessage(WHAT_UPDATE);
						// Clearing isInit stops lazyLoad from refetching on later visibility
						// changes.
						isInit = false;
						// sendEmptyMessage only queues the update, and the handler is what
						// increments pageNum, so the page number saved here is the page just
						// requested.
						savaDataToDB(topicList, pageNum);
					} else {
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);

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
	 * 保存数据至数据库
	 * 
	 * @param topicList
	 */
	protected void savaDataToDB(final TopicList topicList, final int page) {
		// Database writes run on the thread pool, off the UI thread.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				// The first page replaces the cached "beauty" rows; later pages are appended.
				if (topicDao.getTotalCount("beauty") > 0 && page == 1) {
					topicDao.deleteAll("beauty");
				}
				topicDao.add("beauty",topicList);
			}
		};
		ThreadPoolUtil.getInstance().execute(r);

	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.tbt_topic_follow:
			// The clicked view's tag carries the id each branch needs: a customer id for follow
			// and the group row, and a topic id for a child row.
			addAttention(v.getTag().toString());
			break;
		case R.id.rl_topic_group:
			// Opening a user page requires login. Otherwise a toast shows and the sign-in screen
			// opens.
			if (!UserInfoUtil.getUserLoginState(getActivity())) {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			} else {
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("customer_id", v.getTag().toString());
				startActivity(YoixiPageActivity.class, bundle);
			}
			break;
		case R.id.ll_topic_child:
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("topicId", v.getTag().toString());
			startActivity(TopicDetailUserActivity.class, bundle);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends a follow request for the customer. On success, the adapter updates that customer's
	 * follow state from infos.isAttention. This request is not tracked in reqHandle, so it is
	 * neither cancelled nor guarded against newer requests. A failure only stops the spinner.
	 */
	private void addAttention(final String customer_id) {
		if (!UserInfoUtil.getUserLoginState(getActivity())) {
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
		} else {
			mSwipeRefreshLayout.setRefreshing(true);
			// 加关注
			RequestParams params = new RequestParams();
			// 用户ID
			params.put("customerId", customer_id);
			// 临时标识:登陆成功后的凭证
			params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
			// 数据解析类
			ReqNetCallBack<AddAttention> netCallBack = new ReqNetCallBack<AddAttention>(
					AddAttention.class);
			FGHttpClient.doGet(Config.getAttentionUrl(), params, netCallBack);
			netCallBack.setNetCallBackListener(new INetCallBackListener() {
				@Override
				public <T> void onSuccessResp(T data) {
					mSwipeRefreshLayout.setRefreshing(false);
					if (data == null) {
						showShortToast(R.string.fans_concern_fail);
					} else {
						AddAttention bean = (AddAttention) data;
						if (bean.status != 4000l && bean.status != 5000l) {
							if (bean.success) {
								adapter.setAttention(customer_id,
										bean.infos.isAttention);
							}
						} else {
							UserInfoUtil.cleanUserInfo(getActivity());
							showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);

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
		// An empty label stops the spinner without loading anything.
		if (labelName.equals("")) {
			mSwipeRefreshLayout.setRefreshing(false);
		} else if (!NetUtil.isConnected(context)) {
			mSwipeRefreshLayout.setRefreshing(false);
			showShortToast(R.string.not_net_tip);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
			// A refresh always restarts at page 1. The new request replaces reqHandle, so any
			// answer still pending for the old one is dropped.
			pageNum = 1;
			getTopicList();
		}
	}

	public void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.draralor.freegoumall.HOME_BEAUTY");
		// Unregisters an earlier receiver first, so calling this again never leaves two receivers
		// reacting to the same broadcast.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mReceiver);
		}
		mReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						String mylabelName = intent.getStringExtra("labelName");
						// A broadcast for the label already shown is ignored, which avoids
						// clearing and reloading the same data.
						if (mylabelName.equals(labelName)) {
							return;
						}
						if (reqHandle != null) {
							mSwipeRefreshLayout.setRefreshing(false);
							// Cancels the pending request for the old label before switching.
							FGHttpClient.canel(reqHandle, true);
						}
						// The label is updated before the action is checked, so the next request
						// uses the new label.
						labelName = mylabelName;
						if (action.equals("com.draralor.freegoumall.HOME_BEAUTY")) {
							mListData.clear();
							adapter.setList(mListData);
							mExpandListview.setSelection(0);
							onRefresh();

						}
					}
				};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, myIntentFilter);

	}

	@Override
	public void onDestroy() {
		// getActivity() can be null once the fragment is detached, and the receiver is then left
		// registered.
		if (mReceiver != null && getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onInvisible() {
		// Cancels the pending request when the fragment is hidden. Resetting isloading lets a
		// later scroll start a new page load.
		if (reqHandle != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			isloading = false;
			FGHttpClient.canel(reqHandle, true);
		}
	}

}
