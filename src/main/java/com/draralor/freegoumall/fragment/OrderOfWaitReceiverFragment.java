/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders requested with orderStatus
 * "30", and lets the user confirm an order from a row. lazyLoad starts the first fetch once the
 * page is prepared, visible and freshly initialised, and sends the user to sign in when no token
 * is stored; onActivityResult resumes loading after a successful sign-in. loadOrderTask issues the
 * GET, and its callback passes results to dealWaitRecData, which replaces or appends rows and
 * reattaches the confirm listener. Reaching the list bottom fetches the next page, while
 * swipe-down, the error button and a confirmed order restart from page 1. onInvisible cancels any
 * pending request.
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
import com.draralor.freegoumall.OrderResultActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.adapter.OrderFragLVAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.impl.OnSimpleDealOrderListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.OperaOrderNetCallBack;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 描述 : (待收货)
 */
public class OrderOfWaitReceiverFragment extends BaseViewPagerFragment implements AbsListView.OnScrollListener {

    /**
     * Request code for the sign-in screen, matched again in onActivityResult.
     */
    private final static int REQUEST_CODE_LOGIN = 0;
    /**
     * Values stored in mErrorType, which decide whether the error button opens the home screen or
     * retries the load.
     */
    private final static int ERROR_NO_DATA = 1;
    private final static int ERROR_NET_EXCEPTION = 2;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBarDialog mPD;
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
     * totalPage comes from the last non-empty response, pageNumber is the 1-based page being
     * requested, and pageSize is the rows asked for per request.
     */
    private int totalPage = 0, pageNumber = 1, pageSize = 10;
    /**
     * True from the start of a request until its callback runs or it is cancelled, so scroll
     * paging cannot start a second overlapping request.
     */
    private boolean isloading = false;
    /**
     * Set when the views are built and cleared after the first successful response, so lazyLoad
     * fetches only once per fresh view.
     */
    private boolean isInit = false;
    private int listViewLastItem;//ListView滑动到最后一条的索引
    private int listViewFirstItem;//ListView条目总数
    private int mErrorType;
    private Bundle bundle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_of_wait_receiver;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        orderListView = (ListView) rootView.findViewById(R.id.fragment_order_of_wait_receiver_list);
        // The count checks add one empty header and one empty footer at most; both count in
        // totalItemCount, which the bottom check in onScrollStateChanged relies on.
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
        mPD = new ProgressBarDialog(context);
        isInit = true;
    }

    @Override
    protected void lazyLoad() {
        // All three flags must hold: views built, page shown, and no successful load yet.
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
        // Starts the spinner through a post to the handler rather than setting it immediately.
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
        reqParam.put("orderStatus", "30");
        ReqNetCallBack<OrderInfo> reqNetCB = new ReqNetCallBack<>(OrderInfo.class);
        reqHandle = FGHttpClient.doGet(Config.getOrderUrl(), reqParam, reqNetCB);
        // Keeps this request's handle so both callbacks can drop a response from an older request
        // once a newer loadOrderTask has replaced reqHandle.
        final RequestHandle thisHandle = reqHandle;
        reqNetCB.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T data) {
                if (thisHandle != reqHandle) return;
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showErrorPage(false);
                if (data != null) {
                    dealWaitRecData((OrderInfo) data);
                    // Cleared only when data arrived, so a null success lets lazyLoad try again
                    // the next time the page becomes visible.
                    isInit = false;
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                if (thisHandle != reqHandle) return;
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showErrorPage(true);
                setErrorPage(R.drawable.net_exception, R.string.net_no_good, R.string.reload);
                mErrorType = ERROR_NET_EXCEPTION;
            }
        });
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
                // Restarting at page 1 makes dealWaitRecData replace the list instead of appending
                // to it.
                pageNumber = 1;
                loadOrderTask();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops at the bottom, nothing is loading and more pages
        // remain; with totalPage 3 and pageNumber 3, nothing happens.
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
        // Equality with the total marks the bottom: for 10 rows plus header and footer, total is
        // 12, and first 5 plus 7 visible gives 12.
        listViewLastItem = firstVisibleItem + visibleItemCount;
        listViewFirstItem = totalItemCount;
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.error_page_button:
                // An empty list leads to the home screen with index 0; a network failure retries
                // from page 1.
                if (mErrorType == ERROR_NO_DATA) {
                    // Reuses one Bundle field, cleared so keys from an earlier navigation are not
                    // carried over.
                    if (bundle == null) bundle = new Bundle();
                    else bundle.clear();
                    bundle.putInt("index", 0);
                    startActivity(HomeActivity.class, bundle);
                } else if (mErrorType == ERROR_NET_EXCEPTION) {
                    pageNumber = 1;
                    loadOrderTask();
                }
                break;
        }
    }

    protected void dealWaitRecData(OrderInfo orderInfo) {
        ArrayList<OrderInfo.OrderProductList> orderProductList = orderInfo.orderProductList;
        // A null or empty page shows the no-data error page and leaves totalPage and the current
        // rows unchanged.
        if (orderProductList != null && orderProductList.size() > 0) {
            totalPage = orderInfo.info.totalPage;
            // Page 1 takes the response list itself; later pages are appended to the existing
            // list.
            if (pageNumber == 1) orderList = orderProductList;
            else orderList.addAll(orderProductList);
            if (orderAdapter == null) {
                orderAdapter = new OrderFragLVAdapter(context, orderList);
                orderListView.setAdapter(orderAdapter);
            } else orderAdapter.setDataChanged(orderList);
            // Reattaches the confirm handler after every successful load.
            if (orderAdapter != null) setDealOrderListener();
        } else {
            showErrorPage(true);
            setErrorPage(R.drawable.no_about_order, R.string.order_error_no_data, R.string.casual_stroll);
            mErrorType = ERROR_NO_DATA;
        }
    }

    protected void setDealOrderListener() {
        orderAdapter.setOnDealOrderListener(new OnSimpleDealOrderListener() {
            @Override
            public void onConfirmOrder(final String orderNum, final ArrayList<OrderInfo.Products> products) {
                // The connectivity check comes before the progress dialog, so the dialog is not
                // shown when there is no network.
                if (!NetUtil.isConnected(context)) showToast(R.string.not_net_tip);
                else {
                    mPD.show();
                    loadConfirmOrderTask(token, orderNum, products);
                }
            }
        });
    }

    protected void loadConfirmOrderTask(String token, final String orderNum, final ArrayList<OrderInfo.Products> products) {
        RequestParams reqParams = new RequestParams();
        reqParams.put("freetoken", token);
        reqParams.put("orderNum", orderNum);
        // Receives the progress dialog that onConfirmOrder shows.
        OperaOrderNetCallBack confirmOrderNetCB = new OperaOrderNetCallBack(1, mPD);
        FGHttpClient.doPost(Config.getConfirmOrderUrl(), reqParams, confirmOrderNetCB);
        confirmOrderNetCB.setOnLoadOrderListener(new OperaOrderNetCallBack.OnLoadOrderListener() {
            @Override
            public void onLoadOrder() {
                // After the confirm request completes, opens the result screen with the order
                // number and its products, then reloads page 1 so the list reflects the change.
                if (bundle == null) bundle = new Bundle();
                else bundle.clear();
                bundle.putString("orderNum", orderNum);
                bundle.putSerializable("orderProducts", products);
                startActivity(OrderResultActivity.class, bundle);
                pageNumber = 1;
                loadOrderTask();//还得重新加载一下数据
            }
        });
    }

    private void showErrorPage(boolean isShow) {
        // Switches only between GONE and VISIBLE, so a view left INVISIBLE stays unchanged.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // A result code of 1 counts as a successful sign-in, which resets to page 1 with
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
    public void onInvisible() {
        if (reqHandle != null) {
            // Steps back a page interrupted mid-load: pageNumber 3 becomes 2, so the next bottom
            // scroll requests page 3 again.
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
