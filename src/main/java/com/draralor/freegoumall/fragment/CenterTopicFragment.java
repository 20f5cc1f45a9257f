/*
 * Shows the current user's topics in a paged grid, requested with type 1 and the user's id and
 * token. lazyLoad and updataTopic reset to page one and call loadTopic. A successful response is
 * parsed into the shared topicListBean field and, unless its status means an expired login, is
 * handed to the Handler. The Handler clears the list when the server reports page one, appends the
 * new page and advances pageNumTopic. The scroll listener loads the next page when scrolling stops
 * at the bottom, guarded by isloading and totalPageTopic, and tells the parent MyCenterFragment
 * whether pull-down is allowed.
 */
package com.draralor.freegoumall.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.HomeActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.adapter.UserTopicAdapter;
import com.draralor.freegoumall.base.CenterItemFragment;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 
 * 
 * 我的话题
 */
public class CenterTopicFragment extends CenterItemFragment implements View.OnClickListener {

    private GridView gv_mc_tab_topic;
    private ArrayList<TopicList.Topic> list_topic = new ArrayList<TopicList.Topic>();
    private UserTopicAdapter adapter_topic;
    /**
     * Set true when loadTopic starts and false on success or failure; the scroll listener checks
     * it so a second request is not started while one is running.
     */
    private boolean isloading = false;// 判断当前整个页面是否处于加载状态
    /**
     * Stays 0 until the first response arrives, so pageNumTopic 1 > 0 keeps a bottom scroll from
     * loading anything before the first page.
     */
    private int totalPageTopic = 0;// TOPIC总页数
    /**
     * Next page to request; advanced only when a returned page has items. After pages 1 and 2 load
     * it holds 3, and with totalPageTopic 2 the check 3 > 2 stops further loads.
     */
    private int pageNumTopic = 1;// TOPIC请求第几页
    private int pageSizeTopic = 18;// TOPIC请求每页显示的数目
    private TopicList topicListBean;
    /**
     * One Bundle reused for every item click; it is cleared before each use so only topicId is
     * passed.
     */
    private Bundle bundle;
    // 没有任何数据刷新界面
    private ImageView iv_mc_tab_topic_nodata;
    private LinearLayout ll_mc_tab_topic_nodata;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_mc_tab_topic;
    }

    @Override
    protected void initView(LayoutInflater inflater) {

        ll_mc_tab_topic_nodata = (LinearLayout) rootView.findViewById(R.id.ll_mc_tab_topic_nodata);
        // Hidden at start and shown only when a response returns an empty list.
        ll_mc_tab_topic_nodata.setVisibility(View.GONE);

        iv_mc_tab_topic_nodata = (ImageView) rootView.findViewById(R.id.iv_mc_tab_topic_nodata);
        gv_mc_tab_topic = (GridView) rootView.findViewById(R.id.gv_mc_tab_topic);
        adapter_topic = new UserTopicAdapter(getActivity(), list_topic);
        gv_mc_tab_topic.setAdapter(adapter_topic);
        // This listener drives both next-page loading and the parent's pull-down permission.
        gv_mc_tab_topic.setOnScrollListener(ListViewScrollListener);
    }

    @Override
    protected void lazyLoad() {
        // 判断当前的Fragment是否可见并且已经初始化
        if (!isPrePared || !isVisible) {
            return;
        }
        // Resetting to page one makes the server return pageNumber 1, which makes the Handler
        // clear the old items before adding the new ones.
        pageNumTopic = 1;
        loadTopic();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Bottom padding equal to the status bar height is added only on API 19 and later.
            gv_mc_tab_topic.setPadding(0, 0, 0, ScreenUtil.getStatusHeight(getActivity()));
        }
    }

    @Override
    protected void setListener() {
        iv_mc_tab_topic_nodata.setOnClickListener(this);
        gv_mc_tab_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicDetailUserActivity.class);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.clear();
                // The position indexes list_topic directly, so the adapter must show this same
                // list in the same order.
                bundle.putString("topicId", list_topic.get(position).id);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
            }
        });
    }

    /**
     * 
     * 下拉刷新Topic
     */
    public void updataTopic() {
        // Same reload as lazyLoad but without the visibility check, so the parent can call it for
        // pull-to-refresh at any time.
        pageNumTopic = 1;
        loadTopic();
    }

    /**
     * 
     * 得到TOPIC列表
     */
    private void loadTopic() {
        isloading = true;// 更新当前状态
        RequestParams params = new RequestParams();
        params.put("pageNum", pageNumTopic);// 请求第几页
        params.put("pageSize", pageSizeTopic);// 每页的数量
        params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));// 用户的token
        params.put("type", 1);
        params.put("userId", UserInfoUtil.getUserId(getActivity()));

        FGHttpClient.doGet(Config.getTopicList(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isloading = false;
                try {
                    String result = new String(responseBody);
                    topicListBean = (TopicList) GsonTools.changeGsonToBean(result, TopicList.class);
                    // Status 4000 or 5000 is treated as an expired login: stored user info is
                    // cleared and sign-in opens, and the list is left unchanged.
                    if (topicListBean.status == 4000 || topicListBean.status == 5000) {// 用户登录信息过期
                        UserInfoUtil.cleanUserInfo(getActivity());
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    } else {
                        if (topicListBean != null) {// Topic
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    showShortToast(R.string.http_exception);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the flag is cleared; pageNumTopic is unchanged, so the next bottom scroll
                // asks for the same page again.
                isloading = false;// 更新当前状态
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Reads the topicListBean field that onSuccess set just before sending message 0.
                totalPageTopic = topicListBean.totalPage;// 总页数
                // Decides on a reset from the server's pageNumber, not from pageNumTopic.
                if (topicListBean.pageNumber == 1) {// 当前第几页
                    list_topic.clear();
                    adapter_topic.setDataChanged(list_topic);
                }
                if (topicListBean.list != null) {
                    if (topicListBean.list.size() > 0) {
                        list_topic.addAll(topicListBean.list);
                        adapter_topic.setDataChanged(list_topic);
                        // Advancing only after a non-empty page means an empty page never moves
                        // the counter.
                        pageNumTopic++;
                    } else {
                        // Shows the no-data layout and registers it as the grid's empty view.
                        ll_mc_tab_topic_nodata.setVisibility(View.VISIBLE);
                        gv_mc_tab_topic.setEmptyView(ll_mc_tab_topic_nodata);
                    }
                }
                break;
            }
        }
    };

    /**
     * Set in onScroll as firstVisibleItem + visibleItemCount.
     */
    private int listViewLastItem; // ListView最后一个可见Item之后的位置
    /**
     * Holds totalItemCount from onScroll; it is compared with listViewLastItem to detect the
     * bottom.
     */
    private int listViewFirstItem; // ListView的Item总数
    /**
     *
     * OnScrollListener的监听 当第一的Item显示头部 当最后一个Item显示底部的时候 出现加载更多
     */
    private AbsListView.OnScrollListener ListViewScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 当停止滚动时最后一个可见条目==总集合的条目-->拉到底了
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                View childAt = view.getChildAt(0);
                int firstVisibleItem = view.getFirstVisiblePosition();
                // Pull-down is allowed only when item 0 is first and its top is not above the
                // grid. With first position 0 but a top of -12, pull-down is disabled.
                if (firstVisibleItem != 0 || (childAt != null && childAt.getTop() < 0)) {// 如果第一个Item获得的真实焦点是第一个的话，下拉可以滑动,否则禁止下拉
                    ((MyCenterFragment) (getParentFragment())).setViewCanPullDown(false);
                } else {// 下拉可以同屏
                    ((MyCenterFragment) (getParentFragment())).setViewCanPullDown(true);
                }
                break;
            }
            // Example: first visible 12, visible 6, total 18 gives 18 == 18, so the grid is at the
            // bottom.
            boolean isOnBottom = (listViewLastItem == listViewFirstItem);
            // 判断是否滚到了最底部
            if (scrollState == SCROLL_STATE_IDLE && isOnBottom) {
                if (isloading)// 判断当前状态是否在加载状态中，如果是不让它加载
                    return;
                if (pageNumTopic > totalPageTopic)// 判断当前请求的页数是否已经比服务器的总页数大,如果是不让它加载
                    return;
                // Requests the already advanced pageNumTopic, which is the page after the last one
                // loaded.
                loadTopic();// 加载下一页的数据
            }
        }

        /**
         * 滚动的时候调用
         * 
         * @param firstVisibleItem 第一个可见条目对应adapter当中的索引值
         * @param visibleItemCount 当前一个屏幕的可见条目数
         * @param totalItemCount listview总共条目的总数
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 记录ListView最后一项Item在屏幕上的索引
            listViewLastItem = firstVisibleItem + visibleItemCount;
            // 记录ListView的Item总数
            listViewFirstItem = totalItemCount;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_mc_tab_topic_nodata:
            ((HomeActivity) ((MyCenterFragment) getParentFragment()).getActivity()).buttonMenuPublish();
            break;
        }
    }

}
