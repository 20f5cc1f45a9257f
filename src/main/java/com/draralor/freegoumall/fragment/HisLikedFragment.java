/*
 * Shows a paged grid of the topics liked by the user whose customId arrives in the arguments, six
 * per page. initData loads page 1 when online with a token. Without a token it launches sign-in
 * for a result, and onActivityResult loads the page once that result is 1. A successful response
 * is appended to mListData through dealData, and loadMoreHisLiked and reLoadHisLike move through
 * pages with the same request method. Tapping an item opens either a web page or a topic detail
 * screen, depending on the topic's type.
 */
package com.draralor.freegoumall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.adapter.HisLikedFragGVAdapter;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.HisLikedNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 功能描述：  达人详情 TA喜欢
 */
public class HisLikedFragment extends BaseFragment {
    /**
     * Sent with the sign-in request and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 0;// 登录

    private String token;
    private String customId;

    private int pageNum = 1;// 页数，默认为1
    private int pageSize = 6;
    private int totalPage;
    private boolean isloading = false;// 判断当前是否处于等待刷新数据

    private GridView mGridView;
    private HisLikedFragGVAdapter hisLikedAdapter;

    /**
     * Created only just before a first load. reLoadHisLike clears it and dealData appends to it,
     * so one of those loads must have run before either is called.
     */
    private ArrayList<TopicList.Topic> mListData;
    private ProgressBarDialog mPD;
    private Bundle bundle;

    private LinearLayout nodataPage;
    private boolean isInit = false;// 判断p获取数据是否成功

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_his_liked;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        mGridView = (GridView) rootView.findViewById(R.id.gv_yoixi_his_liked);
        mGridView.setFocusable(false);
        nodataPage = (LinearLayout) rootView
                .findViewById(R.id.ll_his_info_nodata);
        nodataPage.setVisibility(View.GONE);

        mPD = new ProgressBarDialog(context);
        isInit = true;
    }

    @Override
    protected void setListener() {
        // The grid position indexes mListData directly, because the adapter is built over that
        // same list.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TopicList.Topic topic = mListData.get(position);
                if (bundle == null)
                    bundle = new Bundle();
                // The shared bundle is cleared so a url from an earlier click cannot travel along
                // with a topicId, or the other way round.
                bundle.clear();
                // Type 0 opens the detail field as a web page and type 1 opens the topic screen.
                // Any other type does nothing.
                if (topic.type == 0) {
                    bundle.putString("url", topic.detail);
                    startActivity(WebViewActivity.class,
                            bundle);
                } else if (topic.type == 1) {
                    bundle.putString("topicId", topic.topic_id);
                    startActivity(
                            TopicDetailUserActivity.class,
                            bundle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This local bundle hides the field of the same name, so the field stays reserved for
        // item-click navigation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            customId = bundle.getString("customId");
        }
        if (isInit) {
            if (NetUtil.isConnected(context)) {
                token = UserInfoUtil.getUserToken(context);
                // Without a token, sign-in is started for a result and the load happens in
                // onActivityResult.
                if (TextUtils.isEmpty(token)) {
                    startActivityForResult(SignInActivity.class,
                            REQUEST_CODE_LOGIN);
                } else {
                    mListData = new ArrayList<TopicList.Topic>();
                    loadHisLikedTask();
                }
            } else {
                showToast(R.string.not_net_tip);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // Only result code 1 counts as a successful login. The token is read again because
                // sign-in has just stored it.
                if (resultCode == 1) {
                    token = UserInfoUtil.getUserToken(context);
                    mListData = new ArrayList<TopicList.Topic>();
                    loadHisLikedTask();
                } else {
                    showToast(R.string.hint_login);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the token field, the customId (under the key customerId) and the current page. The
     * callback shares isloading and pageNum with loadMoreHisLiked.
     */
    private void loadHisLikedTask() {
        mPD.show();
        isloading = true;
        RequestParams params = new RequestParams();
        params.put("freetoken", token);
        params.put("customerId", customId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        HisLikedNetCallBack hisLikedNetCB = new HisLikedNetCallBack(mPD);
        FGHttpClient.doGet(Config.getUserLikeTopicUrl(), params,
                hisLikedNetCB);
        hisLikedNetCB.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T data) {
                isloading = false;
                dealData((TopicList) data);
                isInit = false;
            }

            @Override
            public <T> void onFailResp(T data) {
                isloading = false;
                // This undoes the increment made by loadMoreHisLiked so the same page can be tried
                // again. Page 1 is kept as it is.
                if (pageNum > 1)
                    pageNum--;
                showShortToast(R.string.http_default);
            }
        });
    }

    protected void dealData(TopicList topic) {
        // Status 4000 or 5000 means the login is no longer valid. Stored user info is cleared and
        // the sign-in screen opens.
        if (topic.status == 4000 || topic.status == 5000) {
            UserInfoUtil.cleanUserInfo(HisLikedFragment.this.getActivity());
            showShortToast(R.string.hint_login_failure);
            startActivity(SignInActivity.class);
        } else {
            totalPage = topic.totalPage;
            // A non-empty page is appended. The adapter is created once and after that only told
            // about the larger list.
            if (null != topic.list && topic.list.size() > 0) {
                mListData.addAll(topic.list);
                if (hisLikedAdapter == null) {
                    hisLikedAdapter = new HisLikedFragGVAdapter(context, mListData);
                    mGridView.setAdapter(hisLikedAdapter);
                } else {
                    hisLikedAdapter.setDataChanged(mListData);
                }
            } else {
                // An empty page shows the no-data layout as the grid's empty view.
                nodataPage.setVisibility(View.VISIBLE);
                mGridView.setEmptyView(nodataPage);
            }
        }
    }

    // 加载更多喜欢
    public void loadMoreHisLiked() {
        // With pageSize 6 and totalPage 4, calls fetch pages 2, 3 and 4 one at a time while
        // nothing is loading, then stop.
        if (!isloading
                && pageNum < totalPage) {
            pageNum++;
            loadHisLikedTask();
        }
    }

    /**
     * This resets the page and drops the old items before loading the new user's first page.
     * totalPage stays as it was until the response arrives.
     */
    public void reLoadHisLike(String customId) {
        this.customId = customId;
        pageNum = 1;
        mListData.clear();
        loadHisLikedTask();
    }

}
