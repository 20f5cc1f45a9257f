/*
 * Shows the signed-in user's orders for one fixed status as a paged, pull-to-refresh list inside a
 * view pager. Loading starts only when the page is prepared and visible and its views are built.
 * lazyLoad checks the network and token, and sends the user to sign-in first when no token is
 * stored. loadOrderTask fetches one page, and its callback either merges the page into orderList
 * through dealWaitDiscData or shows a default page for no data or network failure. pageNumber,
 * totalPage and isloading are shared by refresh, scroll-to-end paging, retry and onInvisible,
 * which cancels an in-flight request.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.AfterSaleActivity;
import com.draralor.freegoumall.HomeActivity;
import com.draralor.freegoumall.OrderCommentActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.adapter.OrderFragLVAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.bean.OrderInfo.OrderProductList;
import com.draralor.freegoumall.bean.OrderInfo.Products;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.impl.OnSimpleDealOrderListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class OrderOfWaitDiscussFragment extends BaseViewPagerFragment implements OnScrollListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView orderListView;
    private View errorPageView;
    private Button errorButton;
    private ImageView errorPageImage;
    private TextView errorPageText;
    private int totalPage = 0; //总页数
    private int pageNumber = 1; //页码
    private int pageSize = 10; //每页条目
    private boolean isloading = false; //是否正在加载
    private String token;

    private ArrayList<OrderInfo.OrderProductList> orderList;
    private OrderFragLVAdapter orderAdapter;
    /**
     * Written by onScroll and read by onScrollStateChanged: listViewLastItem holds the position
     * just past the last visible row and listViewFirstItem holds the total row count, so equality
     * means the list is scrolled to its end.
     */
    private int listViewFirstItem;
    private int listViewLastItem;

    /**
     * Set once the views exist and cleared after the first successful load, so lazyLoad fetches
     * again only after initView runs again.
     */
    private boolean isInit = false;
    /**
     * Handle of the latest request, kept so onInvisible can cancel it.
     */
    private RequestHandle reqHandle;
    private Bundle bundle;
    /**
     * Records which default page is showing, ERROR_NO_DATA or ERROR_NET_EXCEPTION, and decides
     * what the error button does in onClickEffe.
     */
    private int mErrorType;

    private static final int REQUEST_CODE_LOGIN = 0x00;
    private static final int REQUEST_CODE_AFTER_SALE = 0x01;
    private static final int ERROR_NO_DATA = 0x02;
    private static final int ERROR_NET_EXCEPTION = 0x03;

    Handler handler = new MyHandler(context);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_of_wait_discuss;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        orderListView = (ListView) rootView.findViewById(R.id.fragment_order_of_wait_discuss_list);
        // The empty header and footer rows are added only once, because initView may run again on
        // the same list; both count toward totalItemCount in onScroll.
        if (orderListView.getHeaderViewsCount() == 0) {
            orderListView.addHeaderView(new View(context));
        }
        if (orderListView.getFooterViewsCount() == 0) {
            orderListView.addFooterView(new View(context));
        }

        errorPageView = rootView.findViewById(R.id.fragment_order_error_page);
        errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
        errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
        errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01,
                R.color.swipe_refresh_02);
        mSwipeRefreshLayout.setDistanceToTriggerSync(50);

        isInit = true;
    }

    @Override
    protected void lazyLoad() {
        // All three flags must hold; otherwise the call does nothing and loading waits for a later
        // call.
        if (isPrePared && isVisible && isInit) {
            if (!NetUtil.isConnected(context)) {
                showToast(R.string.not_net_tip);
            } else {
                token = UserInfoUtil.getUserToken(context);
                // With no stored token the sign-in screen opens, and loading resumes in
                // onActivityResult under REQUEST_CODE_LOGIN.
                if (TextUtils.isEmpty(token)) {
                    startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
                } else {
                    orderList = new ArrayList<OrderProductList>();
                    loadOrderTask();
                }
            }
        }
    }

    //load result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // A result code of 1 counts as a successful sign-in: the token is read again and
                // the list restarts from page one.
                if (resultCode == 1) {
                    token = UserInfoUtil.getUserToken(context);
                    orderList = new ArrayList<OrderProductList>();
                    pageNumber = 1;
                    loadOrderTask();
                } else {
                    showToast(R.string.hint_login);
                }
                break;
            case REQUEST_CODE_AFTER_SALE:
                // Returning from after-sale with result 1 reloads page one, which replaces
                // orderList in dealWaitDiscData.
                if (resultCode == 1) {
                    pageNumber = 1;
                    loadOrderTask();
                }
                break;

            default:
                break;
        }
    }

    //加载订单信息
    private void loadOrderTask() {
        // The spinner is switched on through the handler rather than directly, so it is set after
        // the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });


        // Stays true until a callback or onInvisible clears it, and blocks further
        // scroll-triggered page loads meanwhile.
        isloading = true;
        RequestParams params = new RequestParams();
        params.put("freetoken", token);
        params.put("pageNum", pageNumber);
        params.put("pageSize", pageSize);
        // Fixed status value sent with every request from this fragment.
        params.put("orderStatus", "40");

        ReqNetCallBack<OrderInfo> netCallBack = new ReqNetCallBack<OrderInfo>(OrderInfo.class);
        reqHandle = FGHttpClient.doGet(Config.getOrderUrl(), params, netCallBack);
        netCallBack.setNetCallBackListener(new INetCallBackListener() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void onSuccessResp(T data) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showErrorPage(false);
                // A null body hides the error page but leaves the list and isInit unchanged.
                if (data != null) {
                    dealWaitDiscData((OrderInfo) data);
                    // Clearing isInit stops lazyLoad from fetching again each time the page
                    // becomes visible.
                    isInit = false;
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                mSwipeRefreshLayout.setRefreshing(false);
                isloading = false;
                showErrorPage(true);
                setErrorPage(R.drawable.net_exception, R.string.net_no_good, R.string.reload);
                // With this type set, the error button retries from page one.
                mErrorType = ERROR_NET_EXCEPTION;
            }
        });
    }

    protected void dealWaitDiscData(OrderInfo orderInfo) {
        ArrayList<OrderProductList> orderProductList = orderInfo.orderProductList;
        // An empty or missing page shows the no-data default page even when earlier pages are
        // already listed; totalPage is only updated from non-empty responses.
        if (orderProductList != null && orderProductList.size() > 0) {
            totalPage = orderInfo.info.totalPage;
            // Page one replaces the list and later pages append to it; for example, pages 1 and 2
            // of size 10 give 20 entries.
            if (pageNumber == 1) {
                orderList = orderProductList;
            } else {
                orderList.addAll(orderProductList);
            }

            // The adapter is created on the first non-empty result; later results pass it the
            // merged list instead.
            if (orderAdapter == null) {
                orderAdapter = new OrderFragLVAdapter(context, orderList);
                orderListView.setAdapter(orderAdapter);
            } else {
                orderAdapter.setDataChanged(orderList);
            }
            if (orderAdapter != null) {
                setDealOrderListener();
            }
        } else {
            showErrorPage(true);
            setErrorPage(R.drawable.no_about_order, R.string.order_error_no_data, R.string.casual_stroll);
            mErrorType = ERROR_NO_DATA;
        }

    }

    protected void setDealOrderListener() {
        orderAdapter.setOnDealOrderListener(new OnSimpleDealOrderListener() {
            @Override
            public void onApplyAfterSale(String orderNum) {
                // The shared bundle is cleared before each launch so extras from an earlier launch
                // are not carried along.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.clear();
                bundle.putString("orderNum", orderNum);
                // Only after-sale is started with a request code, so only its return reloads the
                // list; returning from commenting does not.
                startActivityForResult(AfterSaleActivity.class, bundle, REQUEST_CODE_AFTER_SALE);
            }

            @Override
            public void onDiscussOrder(String orderNum, ArrayList<Products> products) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.clear();
                bundle.putString("orderNum", orderNum);
                bundle.putSerializable("orderProducts", products);
                startActivity(OrderCommentActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        // Clicks on the error button are passed to this fragment.
        errorButton.setOnClickListener(this);
        orderListView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page one.
                pageNumber = 1;
                loadOrderTask();
            }
        });
    }

    /**
     * 滑动状态改变时调用
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑动停止并且ListView的最后一项可见，去加载更多数据
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && listViewFirstItem == listViewLastItem
                && isloading == false) {
            // Loads the next page only while one remains; for example, with totalPage 3 the list
            // grows at pages 2 and 3, then stops because 3 < 3 is false.
            if (pageNumber < totalPage) {
                pageNumber++;
                loadOrderTask();
            }
        }
    }

    /**
     * 滑动时调用
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //记录最后可见项的位置与总条目数（含头布局和脚布局）
        listViewLastItem = firstVisibleItem + visibleItemCount;
        // The total includes the empty header and footer; for example, 10 orders give 12 rows, and
        // with first visible 4 and 8 visible, 4 + 8 = 12 marks the end.
        listViewFirstItem = totalItemCount;
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.error_page_button: {
                // For no data, the button opens HomeActivity with index 0; for a network failure
                // it retries page one.
                if (mErrorType == ERROR_NO_DATA) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    } else {
                        bundle.clear();
                    }
                    bundle.putInt("index", 0);
                    startActivity(HomeActivity.class, bundle);
                } else if (mErrorType == ERROR_NET_EXCEPTION) {
                    pageNumber = 1;
                    loadOrderTask();
                }
            }
            break;
        }
    }

    //显示缺省页
    private void showErrorPage(boolean isShow) {
        // Only switches between GONE and VISIBLE; a view left INVISIBLE is not changed.
        if (isShow && errorPageView.getVisibility() == View.GONE) {
            errorPageView.setVisibility(View.VISIBLE);
        } else if (!isShow && errorPageView.getVisibility() == View.VISIBLE) {
            errorPageView.setVisibility(View.GONE);
        }
    }

    //设置缺省页信息，图标、文字说明、按钮文字
    private void setErrorPage(int errorImgId, int errorTextDescId, int errorBtnDescId) {
        errorPageImage.setBackgroundResource(errorImgId);
        errorPageText.setText(errorTextDescId);
        errorButton.setText(errorBtnDescId);
    }

    @Override
    public void onInvisible() {
        if (reqHandle != null) {
            // A cancelled later page is rolled back, so the next scroll to the end requests the
            // same page again; page one is never decremented.
            if (isloading && pageNumber > 1) pageNumber--;
            isloading = false;
            FGHttpClient.canel(reqHandle, true);
        }
    }

}
