/*
 * Shows a paged list of official topics for the label passed in the fragment arguments, in a plain
 * ListView with pull-to-refresh and loading more at the bottom. lazyLoad starts the first request
 * once the views exist. loadNewsPagerTask fetches the page in pageNum and either replaces or
 * extends mListData, creating the adapter when the first data arrives. Tapping a row opens that
 * topic's detail link in a web view.
 */
package com.draralor.freegoumall.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.adapter.OfficialAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 新闻Fragment
 * @ClassName: NewsPagerFragment 
 */
public class NewsPagerFragment extends BaseViewPagerFragment implements AbsListView.OnScrollListener{

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView; // listview 控件
	private OfficialAdapter officialAdapter;
	private Bundle bundle; // Bundle载体
	private ArrayList<TopicList.Topic> mListData; // 新闻数据源
	private LinearLayout nodataPage;
	/**
	 * Read from the arguments' "label" entry and sent as labelName. It stays null if no arguments
	 * were given.
	 */
	private String mLabel;
	private int totalPage = 0;
	/**
	 * pageNum is the page being requested: the scroll listener raises it before loading more, a
	 * failure lowers it back, and pull-to-refresh sets it to 1.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * As the scroll callback below shows, listViewFirstItem holds the total item count and
	 * listViewLastItem the index just past the last visible row.
	 */
	private int listViewLastItem;
	private int listViewFirstItem;
	private boolean isloading = false;
	/**
	 * Cleared after the first non-empty page, so lazyLoad stops fetching again once data has been
	 * shown.
	 */
	private boolean isInit  = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_news_pager;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mListView = (ListView) rootView.findViewById(R.id.frag_news_pager_lv);
		nodataPage = (LinearLayout) rootView.findViewById(R.id.ll_news_pager_nodata);
		nodataPage.setVisibility(View.GONE);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01,R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);
		isInit = true;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrePared || !isVisible || !isInit) {
			return;
		}
		// 如果需要每次切换Fragment的时候都要刷新，则把isInit = false 去掉即可。。。
		if (!NetUtil.isConnected(context)) { 
			// 提示用户没有网络
			showToast(R.string.not_net_tip); // toast提示用户
		} else {
			mListData = new ArrayList<TopicList.Topic>();
			loadNewsPagerTask(); // 获取新闻列表信息
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null) {
			mLabel = bundle.getString("label");
		}
	}

	/**
	 * 获取新闻列表信息
	 * @Title: loadNewsPagerTask 
	 */
	private void loadNewsPagerTask() {
		// isloading is set before the request so that the scroll listener cannot start another
		// one; both callbacks clear it.
		isloading = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("type", 0);
		params.put("labelName", mLabel);
		ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(TopicList.class);
		FGHttpClient.doGet(Config.getTopicList(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			
			@Override
			public <T> void onSuccessResp(T data) {
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				if(data != null) {
					TopicList topic = ((TopicList)data);
					totalPage = topic.totalPage;
					// An empty page shows nodataPage and sets it as the list's empty view,
					// whatever the page number; the adapter and data stay unchanged.
					if(topic.list != null && !topic.list.isEmpty()){
						if(pageNum == 1) {
							mListData = topic.list;
						}else {
							mListData.addAll(topic.list);
						}
						// The adapter is built once with mListData. Later pages reach it through
						// setDataChanged, and row clicks read mListData by position.
						if(officialAdapter == null) {
							officialAdapter = new OfficialAdapter(context, mListData);
							mListView.setAdapter(officialAdapter);
						}else {
							officialAdapter.setDataChanged(mListData);
						}
						isInit = false;
					}else{
						nodataPage.setVisibility(View.VISIBLE);
						mListView.setEmptyView(nodataPage);
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				// Undoes the scroll listener's increment so the same page is requested next time;
				// page 1 is never lowered.
				if(pageNum > 1) {
					pageNum--;
				}
				showShortToast(R.string.http_default);
			}
		});
	}
	
	@Override
	protected void setListener() {
		mListView.setOnScrollListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!NetUtil.isConnected(context)){
					showToast(R.string.not_net_tip);
					mSwipeRefreshLayout.setRefreshing(false);
				}else{
					pageNum = 1;
					loadNewsPagerTask();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUtil.isEffeClick()) {
					if (bundle == null) {
						bundle = new Bundle();
					}
					bundle.clear();
					bundle.putString("url", mListData.get(position).detail);
					startActivity(WebViewActivity.class, bundle);
				}
			}
		});
	}
	
	@Override
	public void onClickEffe(View v) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == 0) {
			// Loads the next page only when scrolling stops at the bottom with no request pending.
			// Example: with totalPage 3, scrolling moves pageNum from 1 to 2 and then to 3; at 3
			// the check 3 < 3 fails and loading stops.
			if(listViewFirstItem == listViewLastItem && // 滚到底部
					!isloading
					&& pageNum < totalPage) {
				pageNum++;
				loadNewsPagerTask();
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listViewLastItem = firstVisibleItem + visibleItemCount;
		listViewFirstItem = totalItemCount;
	}
	
	/**
	 * Its only use here is to queue setRefreshing(true) in loadNewsPagerTask.
	 */
	Handler handler = new MyHandler(context);
	
}
