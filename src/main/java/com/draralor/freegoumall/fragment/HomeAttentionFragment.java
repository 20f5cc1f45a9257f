/*
 * Shows the followed-topics feed in a pull-to-refresh expandable list, paging through the server's
 * topic list and falling back to a local database copy when there is no network. lazyLoad starts
 * either a network fetch or a background database read; both set topicList and post WHAT_UPDATE to
 * the handler, which merges the page into mListData, expands every group and advances pageNum.
 * Network pages are also written to the database on a thread pool, where page one replaces the
 * stored "attention" rows. A scroll listener asks for the next page when scrolling stops at the
 * end of the list. Adapter clicks open label, detail, user or sign-in screens, or toggle following
 * a user.
 */
package com.draralor.freegoumall.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.TopicLabelActivity;
import com.draralor.freegoumall.YoixiPageActivity;
import com.draralor.freegoumall.adapter.TopicAdapter;
import com.draralor.freegoumall.adapter.TopicAdapter.OnTopicLabelClickListener;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.bean.TopicList.Topic;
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

public class HomeAttentionFragment extends BaseViewPagerFragment implements OnRefreshListener {

	/**
	 * Message codes for handler: WHAT_UPDATE shows topicList, WHAT_NET_TIPS shows the no-network
	 * toast.
	 */
	private final int WHAT_UPDATE = 0;
	private final int WHAT_NET_TIPS = 1;
	/**
	 * Most recent topic-list request; callbacks whose handle differs from it return early, and
	 * onInvisible cancels it.
	 */
	private RequestHandle reqHandle;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * One Bundle reused for every screen launch, cleared before each use.
	 */
	private Bundle bundle;

	/**
	 * Empty-state footer showing the "no attention" image and text; the handler removes it when
	 * rows arrive and adds it back when the list is empty.
	 */
	private View listViewFooter;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private Button errorButton;

	private ArrayList<Topic> mListData = new ArrayList<Topic>();
	private TopicAdapter adapter;
	private FloatingGroupExpandableListView mExpandListview;

	/**
	 * Last page received, written by the network callback or by the background thread in
	 * loadLocalData and read by the handler.
	 */
	private TopicList topicList;
	private int totalPage = 0;// 总页数
	/**
	 * Next page to request: reset to 1 by onRefresh and incremented by the handler only after it
	 * shows a page with a non-null list.
	 */
	private int pageNum = 1;// 当前页
	private int pageSize = 10;// 每页的数量
	/**
	 * Set in onScroll: listViewLastItem holds first visible position plus visible count,
	 * listViewFirstItem holds the total item count.
	 */
	private int listViewLastItem;
	private int listViewFirstItem;
	/**
	 * True from the start of getTopicList until a callback or onInvisible clears it; it blocks
	 * loads started by scrolling.
	 */
	private boolean isloading = false;
	/**
	 * Set once views exist and cleared after the first accepted network page, so later calls to
	 * lazyLoad do nothing.
	 */
	private boolean isInit = false;

	public HomeAttentionFragment() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_home_attention;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView(LayoutInflater inflater) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);

		listViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.error_page, null);
		errorPageImage = (ImageView) listViewFooter.findViewById(R.id.error_page_image);
		errorPageText = (TextView) listViewFooter.findViewById(R.id.error_page_text);
		errorButton = (Button) listViewFooter.findViewById(R.id.error_page_button);

		errorPageImage.setBackgroundResource(R.drawable.no_attention);
		errorPageText.setText(getResources().getString(R.string.fans_concern_no_attention));
		errorButton.setVisibility(View.GONE);

		mExpandListview = (FloatingGroupExpandableListView) rootView.findViewById(R.id.float_lv_topic);
		// The footer is added before the adapter is set, as older ListView versions require for
		// footers.
		mExpandListview.addFooterView(listViewFooter);

		adapter = new TopicAdapter(getActivity());
		mExpandListview.setAdapter(new WrapperExpandableListAdapter(adapter));

		isInit = true;
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the fragment is prepared, visible and its views are built.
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
				// With no network the list is filled from the rows saved by savaDataToDB.
				loadLocalData();
			}

		}
	}

	private void loadLocalData() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				// Runs on a pool thread; an empty "attention" table leads to the no-network toast
				// instead of an update.
				if (topicDao.getTotalCount("attention") > 0) {
					ArrayList<Topic> topics = topicDao.queryAll("attention");
					TopicList topicList = new TopicList();
					topicList.list = topics;
					HomeAttentionFragment.this.topicList = topicList;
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
		adapter.setOnTopicLabelClickListener(new OnTopicLabelClickListener() {

			@Override
			public void onTopicLabelClick(String labelName) {
				if (bundle == null) {
					bundle = new Bundle();
				}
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

		mExpandListview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the end reached: first 5, visible 6, total 11
				// gives 11 == 11.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && listViewFirstItem == listViewLastItem) {
					// With totalPage 3, pages load until pageNum becomes 4 after page 3 is shown,
					// then scrolling stops loading.
					if (!isloading && pageNum <= totalPage) {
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

	/**
	 * Scrolls to the top and reloads from page one.
	 */
	public void updataList() {
		mExpandListview.setSelection(0);
		onRefresh();
	}

	/**
	 * 获取主题列表
	 */
	private void getTopicList() {
		isloading = true;
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		params.put("isAttention", 1);
		params.put("type", 1);

		ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(TopicList.class);
		// The handle is kept both locally and in reqHandle so each callback can tell whether a
		// newer request replaced it.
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
					topicList = (TopicList) data;
					// Status 4000 or 5000 means the login expired: user info is cleared and
					// sign-in opened, and the list is not updated.
					if (topicList.status == 4000 || topicList.status == 5000) {// 登录失效
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						handler.sendEmptyMessage(WHAT_UPDATE);
						isInit = false;
						// pageNum is passed so page one clears the stored rows before they are
						// saved.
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
	 * 
	 * @param topicList
	 */
	protected void savaDataToDB(final TopicList topicList, final int page) {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				TopicDao topicDao = new TopicDao(context);
				// Stored "attention" rows are replaced by page one; later pages append.
				if (topicDao.getTotalCount("attention") > 0) {
					if (page == 1)
						topicDao.deleteAll("attention");
				}
				// Rows of every later page are appended to the stored ones.
				topicDao.add("attention", topicList);
			}
		};

		ThreadPoolUtil.getInstance().execute(r);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
			case R.id.tbt_topic_follow:// 关注
				// The follow button's tag holds the customer id.
				addAttention(v.getTag().toString());
				break;
			case R.id.rl_topic_group:
				// Opening a user's page needs a logged-in user.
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
			case R.id.ll_topic_child:// 详情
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

	private void addAttention(final String customer_id) {
		// Following needs a login; otherwise sign-in opens and no request is sent.
		if (!UserInfoUtil.getUserLoginState((getActivity()))) {
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
			return;
		}
		mSwipeRefreshLayout.setRefreshing(true);
		RequestParams params = new RequestParams();
		params.put("customerId", customer_id);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		ReqNetCallBack<AddAttention> netCallBack = new ReqNetCallBack<AddAttention>(AddAttention.class);
		// This request is not stored in reqHandle, so onInvisible does not cancel it.
		FGHttpClient.doGet(Config.getAttentionUrl(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				mSwipeRefreshLayout.setRefreshing(false);
				if (data == null) {
					showShortToast(R.string.fans_concern_fail);
				} else {
					AddAttention addAttention = (AddAttention) data;
					if (addAttention.status == 4000 || addAttention.status == 5000) {// 登录失效
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						// Only a response flagged as success updates the adapter's follow state
						// for this customer.
						if (addAttention.success) {
							adapter.setAttention(customer_id, addAttention.infos.isAttention);
						}
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				// A failed follow request only stops the spinner; no message is shown.
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Offline, the current list is kept and only a toast is shown.
		if (!NetUtil.isConnected(context)) {
			mSwipeRefreshLayout.setRefreshing(false);
			showShortToast(R.string.not_net_tip);
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
			// Page one makes the handler replace the list rather than append to it.
			pageNum = 1;
			getTopicList();
		}
	}

	@Override
	public void onInvisible() {
		// Stops the spinner and clears isloading so a later scroll or refresh can load again.
		if (reqHandle != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			isloading = false;
			FGHttpClient.canel(reqHandle, true);
		}
	}

	/**
	 * Runs on the main thread and applies whatever topicList the network or database path set.
	 */
	Handler handler = new MyHandler(context) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_UPDATE) {
				totalPage = topicList.totalPage;
				// A first page clears the old rows and gives the adapter the empty list before the
				// new data is set.
				if (pageNum == 1) {
					mListData.clear();
					adapter.setList(mListData);
				}
				if (topicList.list != null) {
					if (pageNum == 1) {
						// Page one makes the response's own list the backing list, so later pages
						// are added to that same object.
						mListData = topicList.list;
					} else {
						mListData.addAll(topicList.list);
					}
					// The footer is always removed first and re-added only when no rows remain, so
					// it never appears twice.
					if (listViewFooter != null && (mExpandListview.getFooterViewsCount() != 0)) {
						mExpandListview.removeFooterView(listViewFooter);
					}
					if (mListData.size() == 0) {
						mExpandListview.addFooterView(listViewFooter);
					}
					adapter.setList(mListData);
					// Every group is expanded so all topics show without tapping.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						mExpandListview.expandGroup(i);
					}
					// A page with a null list leaves pageNum unchanged, so the same page is
					// requested again.
					pageNum += 1;
				}
			} else if (msg.what == WHAT_NET_TIPS) {
				// Reached only when offline and no rows were stored.
				showToast(R.string.not_net_tip);
			}
		}
	};
}
