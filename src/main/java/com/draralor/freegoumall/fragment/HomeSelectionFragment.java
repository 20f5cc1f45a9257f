/*
 * Shows the "selection" topic feed as a paged expandable list with pull-to-refresh and load-more
 * at the list end, and keeps fetched pages in a local table so they can be shown offline.
 * lazyLoad, onRefresh and the scroll listener call getTopicList. Its success callback stores the
 * response in the shared topicList field and sends WHAT_UPDATE. The handler then replaces or
 * extends mListData, expands every group and advances pageNum. Offline, loadLocalData reads cached
 * rows on a pool thread and goes through the same handler path, while adapter clicks arrive in
 * onClickEffe.
 */
package com.draralor.freegoumall.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 首页-精选
 */
public class HomeSelectionFragment extends BaseViewPagerFragment implements SwipeRefreshLayout.OnRefreshListener{
	private FloatingGroupExpandableListView mExpandListview;
	private TopicAdapter adapter;
	private TopicList topicList;
	/**
	 * Message codes for the handler: WHAT_UPDATE applies topicList to the list, and WHAT_NET_TIPS
	 * shows the no-network toast.
	 */
	private final int WHAT_UPDATE = 0, WHAT_NET_TIPS = 1;
	private ArrayList<TopicList.Topic> mListData = new ArrayList<TopicList.Topic>();
	private int totalPage = 0;
	/**
	 * Next page to request; it is reset to 1 on refresh and advanced only after a non-empty page
	 * is applied.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Set while a page request is pending so the scroll listener does not start a second
	 * load-more.
	 */
	private boolean isloading = false;
	/**
	 * True from initView until the first successful network page, so lazyLoad fetches only until
	 * data has arrived once.
	 */
	private boolean isInit = false;
	
	/**
	 * onScroll stores first+visible in listViewLastItem and the total item count in
	 * listViewFirstItem, and onScrollStateChanged compares the two.
	 */
	private int listViewLastItem, listViewFirstItem;	//listview滚动到尽头

	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Latest page request; callbacks compare their own handle with it and drop stale responses.
	 */
	private RequestHandle reqHandle;
	/**
	 * One Bundle reused for every navigation; it is cleared before each use so no extra keeps
	 * carry over.
	 */
	private Bundle bundle;

	/**
	 * Reads topicList when the message is handled, so it applies whatever the last callback or
	 * cache read stored. For example, page 1 with 10 items replaces the list, page 2 with 10 more
	 * gives 20 items, and pageNum becomes 3. An empty or null list leaves pageNum unchanged, so
	 * the next load-more asks for the same page.
	 */
	Handler handler = new MyHandler(context) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WHAT_UPDATE) {
				totalPage = topicList.totalPage;
				if(topicList.list != null && !topicList.list.isEmpty()) {
					if (pageNum == 1) {
						// Page one adopts the response's list object itself, and later pages are
						// added to that same list.
						mListData = topicList.list;
					} else {
						mListData.addAll(topicList.list);
					}
					adapter.setList(mListData);
					// Expands every group so the child rows of each topic are shown without a tap.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						mExpandListview.expandGroup(i);
					}
					pageNum += 1;
				} 
			} else if(msg.what == WHAT_NET_TIPS) {
				// 网络故障
				showToast(R.string.not_net_tip);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.frag_home_selection;
	}
	
	@Override
	protected void initView(LayoutInflater inflater) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		// 设置下拉进度的主题颜色
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01,
				R.color.swipe_refresh_02);
		// 设置手指在屏幕下拉多少距离会触发下拉刷新
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);

		mExpandListview = (FloatingGroupExpandableListView)rootView.findViewById(R.id.float_lv_topic);
		adapter = new TopicAdapter(getActivity());
		mExpandListview.setAdapter(new WrapperExpandableListAdapter(adapter));
		isInit = true;
	}

	@Override
	protected void lazyLoad() {
		// isPrePared and isVisible come from the base class; all three must hold before anything
		// is loaded.
		if (this.isPrePared && this.isVisible && isInit) {
			if(NetUtil.isConnected(context)) {
				// 开启动画
				handler.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				});
				pageNum = 1;
				getTopicList();
			} else {
				loadLocalData();
			}
		}
	}
	/**
	 * 获取本地数据
	 */
	private void loadLocalData() {
		// The database is read off the calling thread, and the result reaches the UI only through
		// the topicList field and a handler message.
		Runnable r = new Runnable() {
			@Override
			public void run() {
					TopicDao topicDao = new TopicDao(context);
					if(topicDao.getTotalCount("selection") > 0) {
						ArrayList<TopicList.Topic> topics = topicDao.queryAll("selection");
						TopicList topicList = new TopicList();
						topicList.list = topics;
						HomeSelectionFragment.this.topicList = topicList;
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
				// 传递数据至话题标签页
				if(bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("label", labelName);
				startActivity(TopicLabelActivity.class, bundle);
			}
			@Override
			public void onOutSideClick(String id) {
				// 传递数据至话题详情页
				if(bundle == null) {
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
				if (scrollState == SCROLL_STATE_IDLE) {
					// The end of the list is reached when first+visible equals the total count,
					// e.g. first 15, visible 5, total 20.
					if (listViewFirstItem == listViewLastItem) {
						// With totalPage 3, pages 2 and 3 still load; after page 3 pageNum is 4
						// and load-more stops.
						if(!isloading && pageNum <= totalPage) {
							mSwipeRefreshLayout.setRefreshing(true);
							getTopicList();
						}
					}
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
	
	/**回到顶部*/
	public void updataList() {
		// Jumps to the first row and then reloads from page one.
		mExpandListview.setSelection(0);
		onRefresh();
	}
	/**
	 * 获取数据
	 */
	private void getTopicList(){
		isloading = true;
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		params.put("type", 1);//1：精选
		ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(TopicList.class);
		// Each call overwrites reqHandle, so the callback of an older request sees a different
		// handle and returns early.
		final RequestHandle handle = reqHandle = FGHttpClient.doGet(Config.getTopicSelected(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				if (handle != reqHandle) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				if (data != null) {
					topicList = (TopicList)data;
					// Status 4000 or 5000 is treated as an expired login: user info is cleared and
					// sign-in is opened, and the list stays unchanged.
					if(topicList.status == 4000L || topicList.status == 5000L) {
						// 过期
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						handler.sendEmptyMessage(WHAT_UPDATE);
						// From here on, lazyLoad no longer refetches when the fragment becomes
						// visible again.
						isInit = false;
						// Gets the page number at call time, so only a first page replaces the
						// cache.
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
	 * 保存数据到数据库
	 * @param topicList
	 */
	protected void savaDataToDB(final TopicList topicList, final int page) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. If the cache is empty, the page is added whatever its
				// number.
				TopicDao topicDao = new TopicDao(context);
				// 删除
				if (topicDao.getTotalCount("selection") > 0) {
					// Page one replaces the cached "selection" rows, and later pages are added to
					// them.
					if(page == 1) {
						// 删除
						topicDao.deleteAll("selection");
					}
				}
				topicDao.add("selection", topicList);
			}
		};
		ThreadPoolUtil.getInstance().execute(r);
	}
	
	@Override
	public void onClickEffe(View v) {
		// Each clickable view carries its id in the tag, either a topic id or a customer id, and
		// it is read with toString.
		switch (v.getId()) {
		case R.id.ll_topic_child:
			// 进入话题详情
			if(bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("topicId", v.getTag().toString());
			startActivity(TopicDetailUserActivity.class, bundle);
			break;
		case R.id.rl_topic_group:
			// 进入主页
			if(!UserInfoUtil.getUserLoginState(getActivity())) {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			} else {
				// 传递数据至主页
				if(bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("customer_id", v.getTag().toString());
				startActivity(YoixiPageActivity.class, bundle);
			}
			break;
		case R.id.tbt_topic_follow:
			// 添加关注
			String customer_id = v.getTag().toString();
			addAttention(customer_id);
			break;
		default:
			break;
		}
	}
	/**
	 * 添加、取消关注
	 */
	private void addAttention(final String customer_id) {
		// Following requires a login. The refresh spinner is used as the busy indicator for the
		// follow request.
		if(!UserInfoUtil.getUserLoginState(getActivity())) {
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
		} else {
			mSwipeRefreshLayout.setRefreshing(true);
			RequestParams params = new RequestParams();
			params.put("customerId", customer_id);
			params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
			ReqNetCallBack<AddAttention> netCallBack = new ReqNetCallBack<AddAttention>(AddAttention.class);
			// This request is not stored in reqHandle, so onInvisible does not cancel it and its
			// callback does no stale check.
			FGHttpClient.doGet(Config.getAttentionUrl(), params, netCallBack);
			netCallBack.setNetCallBackListener(new INetCallBackListener() {

				@Override
				public <T> void onSuccessResp(T data) {
					mSwipeRefreshLayout.setRefreshing(false);
					if (data == null) {
						showShortToast(R.string.fans_concern_fail);
					} else {
						AddAttention addAttention = (AddAttention)data;
						if(addAttention.status == 4000L || addAttention.status == 5000L) {
							// 过期
							UserInfoUtil.cleanUserInfo(getActivity());
							showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);
						} else {
							if(addAttention.success) {
								// The adapter gets the follow state reported by the server for
								// this customer, not a locally toggled value.
								adapter.setAttention(customer_id, addAttention.infos.isAttention);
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
		// When offline, the spinner is stopped and the current list is kept.
		if(!NetUtil.isConnected(context)) {
			mSwipeRefreshLayout.setRefreshing(false);
			showShortToast(R.string.not_net_tip);
		} else {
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
	
	@Override
	public void onInvisible() {
		// Cancels the last page request only if one was made, and clears isloading so load-more
		// can start again later.
		if(reqHandle != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			isloading = false;
			FGHttpClient.canel(reqHandle, true);
		}
	}
}
