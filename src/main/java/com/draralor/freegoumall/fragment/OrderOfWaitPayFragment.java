/*
 * Shows the signed-in user's orders with status "10" as a paged, pull-to-refresh list, loading
 * them lazily once the fragment is prepared, visible and initialised, and sending the user to
 * sign-in when no token is stored. Refresh, the error-page button, cancel and scrolling to the end
 * each set pageNumber and call loadOrderTask, which tags each request with loadSeq so that only
 * the newest reply changes the view. Paying opens the pay screen for a result. When it returns
 * with result code 1, the list is reloaded and the pay status is queried. Hiding the fragment
 * cancels the pending load and rolls back the page counter.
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
import com.draralor.freegoumall.YoixiPayActivity;
import com.draralor.freegoumall.YoixiPaySuccessActivity;
import com.draralor.freegoumall.adapter.OrderFragLVAdapter;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.impl.OnSimpleDealOrderListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.OperaOrderNetCallBack;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class OrderOfWaitPayFragment extends BaseViewPagerFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Values of mErrorType, set when the error page is shown and read by onClickEffe to pick what
	 * the error button does.
	 */
	private static final int ERROR_NO_DATA = 1;
	private static final int ERROR_NET_EXCEPTION = 2;
	private int mErrorType;
	private Bundle bundle;
	/**
	 * 请求码/回调码
	 */
	private static final int REQUEST_CODE_LOGIN = 0;
	private static final int REQUEST_CODE_PAY = 1;

	/**
	 * 错误页面相关控件
	 */
	private View errorPageView;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private Button errorButton;
	/**
	 * 下拉刷新相关控件/属性
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * 列表属性
	 */
	private ListView orderListView;
	/**
	 * These names are swapped: onScroll stores the total item count in listViewFirstItem and the
	 * index just past the last visible row in listViewLastItem, so the two are equal only when the
	 * list is scrolled to its end.
	 */
	private int listViewFirstItem, listViewLastItem;
	/**
	 * Stays 0 until a non-empty page arrives, so scrolling cannot request a next page before that.
	 */
	private int totalPage = 0;
	private int pageNumber = 1;// 第一页
	private int pageSize = 10;// 每页显示10条
	/**
	 * Blocks a scroll-triggered load while one is pending; cleared by either callback or by
	 * onInvisible.
	 */
	private boolean isloading = false;

	/** token */
	private String token;
	/**
	 * Set true in initView and false after the first successful reply with data, so lazyLoad
	 * fetches only until the list has loaded once.
	 */
	private boolean isInit = false;// 是否初始化，标记初始化之后加载数据
	private OrderFragLVAdapter orderAdapter;
	private ArrayList<OrderInfo.OrderProductList> orderList;
	/** 处理消息 */
	Handler handler = new MyHandler(context);
	/** 支付订单相关参数 */
	private String payOrderNum = "";
	private String payWareHouse = "";
	/** 订单操作进度条 */
	private ProgressBarDialog mPD;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_order_of_wait_pay;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		orderListView = (ListView) rootView
				.findViewById(R.id.fragment_order_of_wait_pay_list);

		// Keeps at most one empty header and one empty footer; both count in the totalItemCount
		// passed to onScroll.
		if (orderListView.getHeaderViewsCount() == 0) {
			orderListView.addHeaderView(new View(context));
		}
		if (orderListView.getFooterViewsCount() == 0) {
			orderListView.addFooterView(new View(context));
		}

		errorPageView = rootView
				.findViewById(R.id.fragment_order_error_page);
		errorPageImage = (ImageView) errorPageView
				.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView
				.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.swipe_refresh_01, R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(50);

		mPD = new ProgressBarDialog(context);
		isInit = true;
	}

	@Override
	protected void lazyLoad() {
		// All three flags must hold, so a fragment that is not yet built or not on screen fetches
		// nothing.
		if (isPrePared && isVisible && isInit) {
			if (!NetUtil.isConnected(context)) {
				showToast(R.string.not_net_tip);
			} else {
				token = UserInfoUtil.getUserToken(context);
				if (TextUtils.isEmpty(token)) {
					startActivityForResult(SignInActivity.class,
							REQUEST_CODE_LOGIN);
				} else {
					orderList = new ArrayList<OrderInfo.OrderProductList>();
					loadOrderTask();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cases 0 and 1 match REQUEST_CODE_LOGIN and REQUEST_CODE_PAY, and result code 1 is taken
		// as success.
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				token = UserInfoUtil.getUserToken(context);
				orderList = new ArrayList<OrderInfo.OrderProductList>();
				pageNumber = 1;
				loadOrderTask();
			} else {
				showToast(R.string.hint_login);
			}
			break;
		case 1:
			if (resultCode == 1) {
				token = UserInfoUtil.getUserToken(context);
				orderList = new ArrayList<OrderInfo.OrderProductList>();
				pageNumber = 1;
				loadOrderTask();
				// Runs alongside the page-1 reload; both requests are pending at once.
				orderPayStatus();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载订单数据
	 */
	private RequestHandle reqHandle;
	private int loadSeq = 0;

	private void loadOrderTask() {
		// Each call takes a new number, and replies carrying an older number are dropped.
		final int seq = ++loadSeq;
		// 显示下拉刷新进度
		handler.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});

		isloading = true;
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("pageNum", pageNumber);
		params.put("pageSize", pageSize);
		params.put("orderStatus", "10");
		ReqNetCallBack<OrderInfo> netCallBack = new ReqNetCallBack<OrderInfo>(
				OrderInfo.class);
		// The handle is kept so onInvisible can cancel the request. The listener is attached after
		// the request starts, so this relies on the reply arriving later.
		reqHandle = FGHttpClient.doGet(
				Config.getOrderUrl(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccessResp(T data) {
				// Example: a refresh (seq 3) starts while page 2 (seq 2) is pending, so the seq-2
				// reply is ignored and cannot overwrite the page-1 list.
				if (seq != loadSeq) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				showErrorPage(false);

				// A null body hides the error page but leaves the list and isInit unchanged.
				if (data != null) {
					dealWaitPayData((OrderInfo) data);
					isInit = false;
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				if (seq != loadSeq) {
					return;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				showErrorPage(true);
				setErrorPage(R.drawable.net_exception,
						R.string.net_no_good, R.string.reload);
				mErrorType = ERROR_NET_EXCEPTION;
			}
		});
	}

	private void orderPayStatus() {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("orderNum", payOrderNum);
		params.put("device", "android");
		FGHttpClient.doGet(Config.orderPayStatus(),
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(final int statusCode, final Header[] headers,
										  final byte[] responseBody) {
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						try {
							// Decodes with the platform default charset.
							final String result = new String(responseBody);
							BaseBean baseBean = GsonTools.changeGsonToBean(
									result, BaseBean.class);
							// Only a success flag opens the success screen; otherwise the dialog
							// just closes.
							if (baseBean.success) {
								if (bundle == null) {
									bundle = new Bundle();
								}
								bundle.clear();
								bundle.putString("orderNum", payOrderNum);
								bundle.putString("warehousName", payWareHouse);
								startActivity(YoixiPaySuccessActivity.class,
										bundle);
							}
						} catch (Exception e) {
							if (mPD.isShowing()) {
								mPD.dismiss();
							}
						}
					}

					@Override
					public void onFailure(final int statusCode, final Header[] headers,
										  final byte[] responseBody, final Throwable error) {
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
					}
				});
	}

	/**
	 * 初始化列表数据
	 * 
	 * @param res
	 */
	protected void dealWaitPayData(OrderInfo res) {
		// Any empty or missing list, on any page number, shows the no-order page whose button
		// leads home.
		ArrayList<OrderInfo.OrderProductList> orderProductList = res.orderProductList;
		if (orderProductList != null && orderProductList.size() > 0) {
			// totalPage is updated only from non-empty replies.
			totalPage = res.info.totalPage;// 计算出页数
			// Page 1 replaces the list and later pages append to it; e.g. with 10 items loaded,
			// page 2 with 10 more gives 20.
			if (pageNumber == 1) {
				orderList = orderProductList;
			} else {
				orderList.addAll(orderProductList);
			}
			// The adapter is built once and fed new data afterwards; the order listener is
			// attached again after each non-empty page.
			if (orderAdapter == null) {
				orderAdapter = new OrderFragLVAdapter(
						context, orderList);
				orderListView.setAdapter(orderAdapter);
			} else {
				orderAdapter.setDataChanged(orderList);
			}
			if (orderAdapter != null) {
				setDealOrderListener();
			}

		} else {
			// 展示空页面
			showErrorPage(true);
			setErrorPage(R.drawable.no_about_order,
					R.string.order_error_no_data,
					R.string.casual_stroll);
			mErrorType = ERROR_NO_DATA;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		errorButton.setOnClickListener(this);
		orderListView.setOnScrollListener(this);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 元数据重置
						pageNumber = 1;
						loadOrderTask();
					}
				});
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Example: idle at the end, not loading, totalPage 3 and pageNumber 2, so page 3 is
		// requested; at pageNumber 3 nothing happens.
		if (scrollState == SCROLL_STATE_IDLE
				&& listViewFirstItem == listViewLastItem
				&& !isloading && pageNumber < totalPage) {
			pageNumber++;
			loadOrderTask();
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Example: 10 orders plus header and footer give 12 items; first visible 3 and 9 visible
		// give 12, so the list is at its end.
		listViewLastItem = firstVisibleItem + visibleItemCount;
		listViewFirstItem = totalItemCount;
	}

	@Override
	public void onClickEffe(final View v) {
		switch (v.getId()) {
		case R.id.error_page_button:
			// The no-data button opens Home with index 0; the network-error button reloads page 1.
			if (mErrorType == ERROR_NO_DATA) {// 去随便逛逛
				// 跳转至Home
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				startActivity(HomeActivity.class, bundle);
			} else if (mErrorType == ERROR_NET_EXCEPTION) {// 重新加载
				pageNumber = 1;
				loadOrderTask();
			}
			break;
		default:
			break;
		}
	}

	protected void setDealOrderListener() {
		// Cancel needs a connection and shows the shared progress dialog, which is passed to
		// OperaOrderNetCallBack. Pay saves the order for orderPayStatus and opens the pay screen
		// for a result.
		orderAdapter.setOnDealOrderListener(new OnSimpleDealOrderListener() {

			@Override
			public void onCancelOrder(final String orderNum) {
				if (!NetUtil.isConnected(context)) {
					showToast(R.string.not_net_tip);
				} else {
					mPD.show();
					loadCancelOrderTask(token, orderNum);
				}
			}

			@Override
			public void onToPay(final String orderNum, final String orderTitle,
					final String orderContent, final String orderPrice, final String wareHouse) {
				// 支付
				payOrderNum = orderNum;
				payWareHouse = wareHouse;
				Intent intent = new Intent(getActivity(),
						YoixiPayActivity.class);
				// The bundle field is reused by orderPayStatus, so it is cleared before each use.
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("orderNum", orderNum);
				bundle.putString("price", orderPrice);
				intent.putExtras(bundle);
				// The result is handled by case 1 in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_PAY);
			}
		});
	}

	/**
	 * 取消订单访问网络
	 * 
	 * @param token
	 * @param orderNum
	 */
	protected void loadCancelOrderTask(final String token, final String orderNum) {
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("orderNum", orderNum);
		OperaOrderNetCallBack cancelOrderNetCB = new OperaOrderNetCallBack(
				0,mPD);
		FGHttpClient.doPost(Config.getCancelOrderUrl(),
				params, cancelOrderNetCB);
		// Once the callback reports the cancel, the list is reloaded from page 1.
		cancelOrderNetCB.setOnLoadOrderListener(new OperaOrderNetCallBack.OnLoadOrderListener() {

			@Override
			public void onLoadOrder() {
				pageNumber = 1;
				loadOrderTask();
			}
		});
	}

	private void showErrorPage(final boolean isShow) {
		// Changes visibility only between GONE and VISIBLE; a view left INVISIBLE is not touched.
		if (isShow && errorPageView.getVisibility() == View.GONE) {
			errorPageView.setVisibility(View.VISIBLE);
		} else if (!isShow && errorPageView.getVisibility() == View.VISIBLE) {
			errorPageView.setVisibility(View.GONE);
		}
	}

	private void setErrorPage(final int errorImgId, final int errorTextDescId,
			final int errorBtnDescId) {
		errorPageImage.setBackgroundResource(errorImgId);
		errorPageText.setText(errorTextDescId);
		errorButton.setText(errorBtnDescId);
	}

	/**
	 * If a page above 1 was loading, pageNumber steps back so the next scroll asks for that page
	 * again. Example: page 3 pending gives pageNumber 2. Clearing isloading lets scrolling trigger
	 * a load again.
	 */
	@Override
	public void onInvisible() {
		if (reqHandle != null) {
			if (isloading && pageNumber > 1) pageNumber--;
			isloading = false;
			FGHttpClient.canel(reqHandle, true);
		}
	}

}
