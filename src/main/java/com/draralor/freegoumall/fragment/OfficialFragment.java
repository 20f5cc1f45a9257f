/*
 * Shows a paged list of topics requested with type 0, with pull-to-refresh, a tap on the title to
 * reload, and loading of more rows at the bottom of the list. When online, initData requests page
 * one; when offline, it reads cached rows from OfficialDao on a pool thread. Both paths put their
 * result in the shared topicList field and send WHAT_UPDATE to the handler, which fills list,
 * advances pageNum and writes each non-empty batch back to the database. The isloading flag stops
 * the scroll listener and onRefresh from starting a second request while one is pending.
 */
package com.draralor.freegoumall.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicSearchActivity;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.adapter.OfficialAdapter;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.db.OfficialDao;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.ThreadPoolUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * @desp: 官方
 */
public class OfficialFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout ll_parent;
    private TextView tv_tb_title;
    private ImageView iv_tb_left;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listview;
    /**
     * Despite the names, listViewFirstItem holds the total item count and listViewLastItem holds
     * the first visible position plus the visible count, so the two are equal only when the last
     * row is on screen.
     */
    private int listViewFirstItem;
    private int listViewLastItem;

    private Bundle bundle;
    private final int WHAT_UPDATE = 0;
    private final int WHAT_NET_TIPS = 1;
    private ArrayList<TopicList.Topic> list = new ArrayList<TopicList.Topic>();
    private OfficialAdapter adapter;
    /**
     * True from the start of getTopicList until either HTTP callback runs.
     */
    private boolean isloading = false;
    /**
     * Stays 0 until the first response arrives, so the bottom-scroll check (pageNum <= totalPage)
     * cannot fire before page one has loaded.
     */
    private int totalPage = 0;
    private TopicList topicList;
    /**
     * The next page to request. It is reset to 1 on refresh and increased only when a response
     * brings rows.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_official;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        ll_parent = (LinearLayout) rootView.findViewById(R.id.ll_parent);
        tv_tb_title = (TextView) rootView.findViewById(R.id.tv_tb_title);
        iv_tb_left = (ImageView) rootView.findViewById(R.id.iv_tb_left);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
        mSwipeRefreshLayout.setDistanceToTriggerSync(100);

        listview = (ListView) rootView.findViewById(R.id.lv_official);
        adapter = new OfficialAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with totalPage 3, after pages 1 to 3 have loaded pageNum is 4, so
                // further scrolling to the bottom requests nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && listViewFirstItem == listViewLastItem
                        && !isloading
                        && pageNum <= totalPage) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    getTopicList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 最后可见项等于总数时表示滑到底部
                listViewLastItem = firstVisibleItem + visibleItemCount;
                listViewFirstItem = totalItemCount;
            }
        });//end of listView scroll

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On API 19 and above, the root view's top padding is set to the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            ll_parent.setPadding(0, ScreenUtil.getStatusHeight(getActivity()), 0, 0);
        }

        tv_tb_title.setVisibility(View.VISIBLE);
        tv_tb_title.setText(getResources().getString(R.string.home_bottom_official));
        iv_tb_left.setVisibility(View.VISIBLE);
        iv_tb_left.setImageResource(R.drawable.selector_bt_drawable_search);

        // 是否联网、联网加载数据
        if (NetUtil.isConnected(context)) {
            // Posted to the view's message queue, so the spinner is switched on after initData
            // returns rather than during it.
            mSwipeRefreshLayout.post(new Runnable() {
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

    //网络获取Topic列表
    private void getTopicList() {
        // Set before the request is sent, so scroll and refresh events arriving meanwhile are
        // ignored.
        isloading = true;

        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
        params.put("type", 0);
        FGHttpClient.doGet(Config.getTopicList(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                try {
                    // Decoded with the platform default charset.
                    String result = new String(responseBody);
                    // A parse failure, or a null result that makes the status check throw, lands
                    // in the catch and shows the http_exception toast.
                    topicList = GsonTools.changeGsonToBean(result, TopicList.class);
                    if (topicList.status == 4_000 || topicList.status == 5_000) {
                        // 登录失效
                        UserInfoUtil.cleanUserInfo(getActivity());
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    } else {
                        // The handler reads the topicList field assigned just above.
                        handler.sendEmptyMessage(WHAT_UPDATE);
                    }
                } catch (Exception e) {
                    showShortToast(R.string.http_exception);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showShortToast(R.string.http_default);
            }
        });
    }

    @Override
    protected void setListener() {
        iv_tb_left.setOnClickListener(this);
        tv_tb_title.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.iv_tb_left://搜索
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // The reused bundle is cleared, so a url left over from an item click is not
                // passed to the search screen.
                bundle.clear();
                bundle.putInt("type", 0);
                startActivity(TopicSearchActivity.class, bundle);
                break;

            case R.id.tv_tb_title:
                // Jumps to the top before reloading page one. If a request is still pending,
                // onRefresh only shows a toast, and the spinner stays on until that request's
                // callback clears it.
                listview.setSelection(0);
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
                break;
        }
    }

    /**
     * Handles both sources in the same way. Data loaded from the cache also starts at pageNum 1,
     * so it replaces the list and is written back through saveDataToDB.
     */
    Handler handler = new MyHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE:
                    totalPage = topicList.totalPage;
                    // Page one replaces whatever is shown; later pages are appended.
                    if (pageNum == 1) {
                        list.clear();
                        adapter.setList(list);
                    }
                    if (topicList.list != null && topicList.list.size() > 0) {
                        list.addAll(topicList.list);
                        adapter.setList(list);

                        // The page is skipped when no rows arrive, so the same page is requested
                        // again next time. Example: page 2 arrives, pageNum becomes 3, and the
                        // batch is saved as page 2.
                        pageNum++;
                        // 把数据写入数据库
                        saveDataToDB(topicList, pageNum - 1);
                    }
                    break;

                case WHAT_NET_TIPS:
                    showToast(R.string.not_net_tip);
                    break;
            }
        }

    };

    /**
     * @Desp: 把topic写入SQLite
     */
    protected void saveDataToDB(final TopicList mTopicList, final int page) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A new DAO is created on each pool thread run instead of being shared with the UI
                // thread.
                OfficialDao officialDao = new OfficialDao(context);
                // Page one was just loaded: the old cached rows are dropped so the table mirrors
                // the fresh list.
                if (officialDao.getTotalCount() > 0 && page == 1) {
                    officialDao.deleteAll();
                }
                // Pages after the first are appended to the rows already stored.
                officialDao.add(mTopicList);
            }
        };

        ThreadPoolUtil.getInstance().execute(runnable);
    }

    /**
     * @Desp: 加载本地数据库数据
     */
    protected void loadLocalData() {//加载本地数据
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OfficialDao officialDao = new OfficialDao(context);
                // An empty cache while offline leads to the no-network tip instead of an update.
                if (officialDao.getTotalCount() > 0) {
                    ArrayList<TopicList.Topic> pros = officialDao.queryAll();
                    TopicList mTopicList = new TopicList();
                    mTopicList.list = pros;
                    // Assigned on the pool thread and read by the handler once it receives
                    // WHAT_UPDATE.
                    topicList = mTopicList;
                    handler.sendEmptyMessage(WHAT_UPDATE);
                } else {
                    handler.sendEmptyMessage(WHAT_NET_TIPS);
                }
            }
        };

        ThreadPoolUtil.getInstance().execute(runnable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.clear();
        // The position indexes list directly, because the adapter was built over this same list.
        bundle.putString("url", list.get(position).detail);
        startActivity(WebViewActivity.class, bundle);
    }

    @Override
    public void onRefresh() {
        if (isloading) {
            showShortToast(R.string.http_loading);
        } else {
            // A manual refresh always restarts at page one, which clears the list when the
            // response arrives.
            pageNum = 1;
            getTopicList();
        }
    }
}
