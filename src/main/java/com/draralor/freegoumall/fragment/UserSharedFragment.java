/*
 * Shows the user's shared topics for one label as a paged grid, with pull-to-refresh and
 * load-on-scroll. lazyLoad requests the first page once the view is prepared, visible and
 * initialized. Pull-to-refresh resets pageNum to 1, and stopping the scroll at the bottom asks for
 * the next page while pageNum is below totalPage. Every request goes through loadUserSharedTask,
 * whose callback replaces the list for page 1, appends to it for later pages, and feeds the grid
 * adapter; isloading keeps a second paging request from starting while one is pending. Tapping an
 * item opens the topic detail screen with that topic's id.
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

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.adapter.UserSharedFragGVAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.view.GridViewWithHeaderAndFooter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心上：用户晒单区
 */
public class UserSharedFragment extends BaseViewPagerFragment implements AbsListView.OnScrollListener {

    private GridViewWithHeaderAndFooter mGridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UserSharedFragGVAdapter userSharedAdapter;
    private LinearLayout nodataPage;
    private Bundle bundle;
    /**
     * Read from the "label" argument in initData and sent as labelName on every request.
     */
    private String mLabel;//当前主题标签
    private List<TopicList.Topic> mListData;
    /**
     * 1-based page of the request in flight or last made; a failed request for a later page
     * decrements it again.
     */
    private int pageNum = 1;
    private int pageSize = 40;// 每页获取的数量
    /**
     * Page count from the last successful response; it stays 0 until then, so scroll paging cannot
     * start before the first page arrives.
     */
    private int totalPage;
    /**
     * Set in onScroll: listViewLastItem holds the index just past the last visible item, and
     * listViewFirstItem holds the total item count despite its name; they are equal when the grid
     * is scrolled to its end.
     */
    private int listViewLastItem, listViewFirstItem;
    /**
     * True from the start of a request until its callback runs; onScrollStateChanged does not page
     * while it is set.
     */
    private boolean isloading = false;
    /**
     * Set once the views exist and cleared after the first non-empty result, so lazyLoad does not
     * reload when the page becomes visible again.
     */
    private boolean isInit = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_shared;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.frag_user_shared_gv);
        // 添加空的头和尾
        mGridView.addHeaderView(new View(context));
        mGridView.addFooterView(new View(context));
        // 没有数据页
        nodataPage = (LinearLayout) rootView.findViewById(R.id.ll_user_shared_nodata);
        nodataPage.setVisibility(View.GONE);
        // 下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
        mSwipeRefreshLayout.setDistanceToTriggerSync(100);//设置手指在屏幕下拉多少距离会触发下拉刷新

        isInit = true;
    }

    @Override
    protected void lazyLoad() {
        // 页面需要加载
        if (isPrePared && isVisible && isInit) {
            // 网络连接，请求数据，没网提示
            if (!NetUtil.isConnected(context)) {
                showToast(R.string.not_net_tip);
            } else {
                // 清除旧数据，加载新数据
                mListData = new ArrayList<TopicList.Topic>();
                // On first display pageNum is still 1, so the response replaces the list just
                // created.
                loadUserSharedTask();
            }
        }
    }

    /**
     * 加载主题晒单内容
     */
    private void loadUserSharedTask() {
        // The spinner is switched on by posting a message through the handler rather than by a
        // direct call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 显示加载进度
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // loading task
        isloading = true;
        // Create a new RequestParams instance and set the parameters
        RequestParams params = new RequestParams();
        // pageNum and pageSize select the page, and labelName carries the label taken from the
        // arguments.
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("type", 1);
        params.put("labelName", mLabel);
        ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(TopicList.class);
        FGHttpClient.doGet(Config.getTopicList(), params, netCallBack);
        netCallBack.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T data) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                // A null body only stops the spinner; the list and the no-data view stay as they
                // were.
                if (data != null) {
                    TopicList topicList = (TopicList) data;
                    // Stored for onScrollStateChanged, which stops paging once pageNum reaches
                    // this value.
                    totalPage = topicList.totalPage;
                    if (topicList.list != null && !topicList.list.isEmpty()) {
                        // 加载更多时，不用清空旧数据
                        if (pageNum == 1) {
                            // Page 1, from the first load or pull-to-refresh, replaces the list
                            // with the response's own list object; later pages are appended to it.
                            mListData = topicList.list;
                        } else {
                            mListData.addAll(topicList.list);
                        }
                        // 初次加载，创建新adapter
                        if (userSharedAdapter == null) {
                            // The adapter is built once; after that setDataChanged hands it the
                            // current list, which matters after page 1 because mListData then
                            // refers to a new list.
                            userSharedAdapter = new UserSharedFragGVAdapter(context, mListData);
                            mGridView.setAdapter(userSharedAdapter);
                        } else {
                            userSharedAdapter.setDataChanged(mListData);
                        }
                        isInit = false;
                    } else  {
                        // Reached when the response list is null or empty, on any page; the
                        // no-data layout becomes the grid's empty view.
                        nodataPage.setVisibility(View.VISIBLE);
                        mGridView.setEmptyView(nodataPage);
                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                // A failed later page undoes the increment made in onScrollStateChanged, so the
                // next scroll to the bottom retries the same page; page 1 is never decremented.
                if (pageNum > 1) {
                    pageNum--;
                }
                showShortToast(R.string.http_default);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 接收传递过来的数据
        Bundle bundle = getArguments();
        // The local bundle declared above shadows the field; only onItemClick uses the field.
        if (bundle != null) {
            mLabel = bundle.getString("label");
        }
    }

    @Override
    protected void setListener() {
        mGridView.setOnScrollListener(this);

        // 下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 网络连接，请求数据，没网提示
                if (!NetUtil.isConnected(context)) {
                    showToast(R.string.not_net_tip);
                    // Stops the spinner that the swipe gesture started, since no request will run
                    // to stop it.
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // Back to page 1 so that the response replaces the list instead of being
                    // appended.
                    pageNum = 1;
                    loadUserSharedTask();
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only clicks that CommonUtil.isEffeClick accepts open the detail; position is
                // used directly as the index into mListData.
                if (CommonUtil.isEffeClick()) {
                    // 跳转到主题详情页
                    TopicList.Topic topic = mListData.get(position);
                    if (bundle == null)
                        bundle = new Bundle();
                    // The reused bundle is cleared so that no extra from an earlier click reaches
                    // the next activity.
                    bundle.clear();
                    bundle.putString("topicId", topic.id);
                    startActivity(TopicDetailUserActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void onClickEffe(View v) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // gridView滚动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 停止状态
            // True when the last visible item is the last item, e.g. firstVisibleItem 30 plus
            // visibleItemCount 10 gives 40, which equals totalItemCount 40; at page 2 of 3 this
            // loads page 3, and at page 3 of 3 nothing more is requested.
            if (listViewFirstItem == listViewLastItem) {
                if (!isloading && pageNum < totalPage) {
                    pageNum++;
                    loadUserSharedTask();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listViewLastItem = firstVisibleItem + visibleItemCount;
        listViewFirstItem = totalItemCount;
    }

    /**
     * Created during construction; MyHandler uses Handler's no-argument constructor, so the
     * handler is bound to the looper of the thread that builds the fragment.
     */
    Handler handler = new MyHandler(context);

}
