/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders requested with orderStatus
 * "20". lazyLoad starts the first fetch when the page is prepared, visible and freshly
 * initialised, and routes the user to sign in when no token is stored; onActivityResult reloads
 * after a successful sign-in. loadOrderTask sends the GET, and its callback passes results to
 * dealWaitRecData, which replaces or appends rows or shows the no-data page. Scrolling to the
 * bottom loads the next page, swipe-down and the network-error button restart at page 1, and
 * onInvisible cancels the pending request.
 */
package com.draralor.freegoumall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.HomeActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.adapter.OrderFragLVAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 描述 : (待发货)
 */
public class OrderOfWaitSendFragment extends BaseViewPagerFragment implements AbsListView.OnScrollListener {

    /**
     * Request code for the sign-in screen, matched again in onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN = 0;
    /**
     * Values stored in mErrorType; the error button opens the home screen for ERROR_NO_DATA and
     * reloads for ERROR_NET_EXCEPTION.
     */
    private final int ERROR_NO_DATA = 0;
    private final int ERROR_NET_EXCEPTION = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View errorPageView;
    private ImageView errorPageImage;
    private TextView errorPageText;
    private Button errorButton;
    private ListView orderListView;
    private OrderFragLVAdapter orderAdapter;
    private ArrayList<OrderInfo.OrderProductList> orderList;

    private RequestHandle reqHandle;
    private String token;
    /**
     * totalPage comes from the last non-empty response, pageNumber is the 1-based page requested
     * next, and pageSize is the rows per request.
     */
    private int totalPage = 0, pageNumber = 1, pageSize = 10;
    /**
     * isloading blocks overlapping scroll loads while a request runs; isInit limits lazyLoad to
     * the first successful load of a fresh view.
     */
    private boolean isloading = false, isInit = false;
    private int listViewLastItem;//ListView滑动到最后一条的索引
    private int listViewFirstItem;//ListView条目总数
    private int mErrorType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_of_wait_send;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        orderListView = (ListView) rootView.findViewById(R.id.fragment_order_of_wait_send_list);
        // The count checks add each empty header or footer at most once; both count in
        // totalItemCount for the bottom check in onScrollStateChanged.
        if (orderListView.getHeaderViewsCount() == 0)
            orderListView.addHeaderView(new View(context));
        if (orderListView.getFooterViewsCount() == 0)
            orderListView.addFooterView(new View(context));
        errorPageView = rootView.findViewById(R.id.fragment_order_error_page);
        errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
        errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
        errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);
        isInit = true;
    }

    @Override
    protected void lazyLoad() {
        // Fetches only when the views exist, the page is shown, and no successful load has
        // happened yet.
        if (isPrePared && isVisible && isInit) {
            if (!NetUtil.isConnected(context))
                showToast(R.string.not_net_tip);
            else {
                token = UserInfoUtil.getUserToken(context);
                if (TextUtils.isEmpty(token))
                    startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
                else {
                    orderList = new ArrayList<>();
                    loadOrderTask();
                }
            }
        }
    }

    private void loadOrderTask() {
        // Starts the spinner through a post to the handler rather than setting it directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        isloading = true;
        RequestParams reqParam = new RequestParams();
        reqParam.put("freetoken", token);
        reqParam.put("pageNum", pageNumber);
        reqParam.put("pageSize", pageSize);
        reqParam.put("orderStatus", "20");
        ReqNetCallBack<OrderInfo> reqNetCB = new ReqNetCallBack<>(OrderInfo.class);
        // reqHandle is kept so onInvisible can cancel this request.
        reqHandle = FGHttpClient.doGet(Config.getOrderUrl(), reqParam, reqNetCB);
        reqNetCB.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T data) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showErrorPage(false);
                if (data != null) {
                    dealWaitRecData((OrderInfo) data);
                    // Cleared only when data arrived, so lazyLoad tries again on the next visit
                    // after a null success.
                    isInit = false;
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showErrorPage(true);
                setErrorPage(R.drawable.net_exception, R.string.net_no_good, R.string.reload);
                mErrorType = ERROR_NET_EXCEPTION;
            }
        });
    }

    protected void dealWaitRecData(OrderInfo orderInfo) {
        ArrayList<OrderInfo.OrderProductList> orderProductList = orderInfo.orderProductList;
        // A null or empty page shows the no-data page and keeps totalPage and the current rows.
        if (orderProductList != null && orderProductList.size() > 0) {
            totalPage = orderInfo.info.totalPage;
            // Page 1 replaces the list with the response list; later pages are appended.
            if (pageNumber == 1) orderList = orderProductList;
            else orderList.addAll(orderProductList);
            if (orderAdapter == null) {
                orderAdapter = new OrderFragLVAdapter(context, orderList);
                orderListView.setAdapter(orderAdapter);
            } else orderAdapter.setDataChanged(orderList);
        } else {
            showErrorPage(true);
            setErrorPage(R.drawable.no_about_order, R.string.order_error_no_data, R.string.casual_stroll);
            mErrorType = ERROR_NO_DATA;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // A result code of 1 counts as a successful sign-in and restarts at page 1 with
                // the new token; any other result shows a sign-in hint.
                if (resultCode == 1) {
                    token = UserInfoUtil.getUserToken(context);
                    orderList = new ArrayList<>();
                    pageNumber = 1;
                    loadOrderTask();
                } else showToast(R.string.hint_login);
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        errorButton.setOnClickListener(this);
        orderListView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so the response replaces the rows instead of being appended.
                pageNumber = 1;
                loadOrderTask();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped at the bottom, nothing is loading,
        // and pageNumber is below totalPage.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && listViewFirstItem == listViewLastItem
                && !isloading
                && pageNumber < totalPage) {
            pageNumber += 1;
            loadOrderTask();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Reaching the bottom makes the two values equal: 12 total rows, first visible 5 and 7
        // visible gives 12.
        listViewLastItem = firstVisibleItem + visibleItemCount;
        listViewFirstItem = totalItemCount;
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.error_page_button:
                if (mErrorType == ERROR_NO_DATA) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 0);
                    startActivity(HomeActivity.class, bundle);
                } else if (mErrorType == ERROR_NET_EXCEPTION) {
                    pageNumber = 1;
                    loadOrderTask();
                }
                break;
        }
    }

    private void showErrorPage(boolean isShow) {
        // Switches only between GONE and VISIBLE; an INVISIBLE error page stays unchanged.
        if (isShow && errorPageView.getVisibility() == View.GONE)
            errorPageView.setVisibility(View.VISIBLE);
        else if (!isShow && errorPageView.getVisibility() == View.VISIBLE)
            errorPageView.setVisibility(View.GONE);
    }

    private void setErrorPage(int errorImgId, int errorTextDescId, int errorBtnDescId) {
        errorPageImage.setBackgroundResource(errorImgId);
        errorPageText.setText(errorTextDescId);
        errorButton.setText(errorBtnDescId);
    }

    @Override
    public void onInvisible() {
        if (reqHandle != null) {
            // Steps back a page whose load was cut off, so pageNumber 3 becomes 2 and the next
            // bottom scroll asks for page 3 again.
            if (isloading && pageNumber > 1) pageNumber--;
            isloading = false;
            FGHttpClient.canel(reqHandle, true);
        }
    }

    /**
     * Used only to post the spinner start from loadOrderTask.
     */
    Handler handler = new MyHandler(context);
}
