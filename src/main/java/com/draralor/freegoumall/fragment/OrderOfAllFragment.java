/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and an error page, and
 * routes each row action either to another screen or to a network call. lazyLoad starts the first
 * load once the page is prepared, visible and initialised, or opens sign-in when no token is
 * stored. loadOrderTask then fetches pageNumber, and dealAllOrderData either replaces or extends
 * orderList. Scrolling to the end while idle moves to the next page; refresh, reload, cancel,
 * confirm and a successful return from sign-in or payment restart at page 1. The shared bundle
 * field is cleared and refilled before each screen it opens.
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

import com.draralor.freegoumall.AfterSaleActivity;
import com.draralor.freegoumall.HomeActivity;
import com.draralor.freegoumall.OrderCommentActivity;
import com.draralor.freegoumall.OrderResultActivity;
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

/**
 * @Description 全部订单的Fragment
 */
public class OrderOfAllFragment extends BaseViewPagerFragment implements
			AbsListView.OnScrollListener {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and in both
	 * cases a result code of 1 counts as success.
	 */
	private static final int REQUEST_CODE_LOGIN = 0;
	private static final int REQUEST_CODE_PAY = 1;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressBarDialog mPD;
	private Bundle bundle;
	private ListView orderListView;
	private OrderFragLVAdapter orderAdapter;
	private View errorPageView;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private Button errorButton;
	/**
	 * Recorded in mErrorType so the single error-page button can choose between going home and
	 * reloading.
	 */
	private final int ERROR_NO_DATA = 1;			// 无数据
	private final int ERROR_NET_EXCEPTION = 2;		// 网络异常
	private int mErrorType;
	
	private String token;
	/**
	 * Page numbers start at 1; page 1 replaces orderList and any higher page appends to it.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Taken from the last non-empty response; it stays 0 until then, so no further page is
	 * requested before the first load.
	 */
	private int totalPage = 0;
	private ArrayList<OrderInfo.OrderProductList> orderList;
	/**
	 * onScroll stores the total item count here and the index after the last visible item in
	 * listViewLastItem; when the two are equal, the end of the list is on screen.
	 */
	private int listViewFirstItem;
	private int listViewLastItem;
	/**
	 * True from the moment a page request is sent until its current response arrives; it blocks
	 * scroll-triggered loads from overlapping.
	 */
	private boolean isloading;
	
	/**
	 * Set only by loadConfirmOrderTask; onInvisible cancels whatever request it holds.
	 */
	private RequestHandle reqHandle;
	/**
	 * Increased by each loadOrderTask call, so a callback belonging to a superseded request can
	 * tell it is stale and drop its result.
	 */
	private int loadSeq = 0;
	
	/**
	 * Set in initView and cleared after the first successful non-null response, which stops
	 * lazyLoad from reloading on later visits.
	 */
	private boolean isInit;
	
	Handler handler = new MyHandler(context);
	
	@Override
	protected int getLayoutId() {
		
		return R.layout.fragment_order_of_all;
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void initView(LayoutInflater inflater) {
		
		orderListView = (ListView) rootView.findViewById(R.id.fragment_order_of_all_list);
		// The empty header and footer are added only if none exist yet, so running initView again
		// does not stack them; both still count in totalItemCount for onScroll.
		if(orderListView.getHeaderViewsCount() == 0) {
			orderListView.addHeaderView(new View(context));
		}
		
		if(orderListView.getFooterViewsCount() == 0) {
			orderListView.addFooterView(new View(context));
		}
		
		errorPageView = rootView.findViewById(R.id.fragment_order_error_page);
		errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
		mSwipeRefreshLayout.setDistanceToTriggerSync(50);
		
		mPD = new ProgressBarDialog(context);
		// Lets lazyLoad run only after the views above exist.
		isInit = true;
	}
	
	@Override
	protected void setListener() {
		
		errorButton.setOnClickListener(this);
		orderListView.setOnScrollListener(this);
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// A pull-to-refresh always reloads from the first page, which then replaces the
				// whole list.
				pageNumber = 1;
				loadOrderTask();
			}
		});
	}
	
	@Override
	protected void lazyLoad() {
		
		// All three flags must be true; a call while hidden or before the views exist does
		// nothing.
		if(!isPrePared || !isVisible || !isInit) {
			return;
		}
		
	    /**
	     *  Fragment 在普通网络环境下执行的任务
	     */
		 if(!NetUtil.isConnected(context)) {
			 showToast(R.string.not_net_tip);
			 return;
		 }
		 
		 // An empty token sends the user to sign-in; the load then resumes in onActivityResult.
		 token = UserInfoUtil.getUserToken(context);
		 if(TextUtils.isEmpty(token)){
			 startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
		 }else {
			 // 加载订单数据
			 orderList = new ArrayList<OrderInfo.OrderProductList>();
			 // orderList was just set to a fresh list, and pageNumber is not reset here.
			 loadOrderTask();
		 }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				// After a successful sign-in the new token is read and the list is rebuilt from
				// page 1; any other result only shows a hint.
				if(resultCode == 1) {
					token = UserInfoUtil.getUserToken(context);
					orderList = new ArrayList<OrderInfo.OrderProductList>();
					pageNumber = 1;
					loadOrderTask();
				}else {
					showToast(R.string.hint_login);
				}
				break;
			case REQUEST_CODE_PAY:
				if(resultCode == 1) {
					
					token = UserInfoUtil.getUserToken(context);
					orderList = new ArrayList<OrderInfo.OrderProductList>();
					pageNumber = 1;
					loadOrderTask();
					// The payment status check uses payOrderNum, which onToPay saved before
					// opening the payment screen.
					orderPayStatus();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * @Title loadOrderTask
	 */
	private void loadOrderTask() {
		
		// The spinner is posted to the handler rather than set directly, so it is switched on in a
		// later message-loop pass.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		
		isloading = true;
		// The request number is captured in the final seq so each callback below can compare it
		// with the latest loadSeq.
		final int seq = ++loadSeq;
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("pageNum", pageNumber);
		params.put("pageSize", pageSize);
		ReqNetCallBack<OrderInfo> netCallBack = new ReqNetCallBack<OrderInfo>(OrderInfo.class);
		FGHttpClient.doGet(Config.getOrderUrl(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			
			@Override
			public <T> void onSuccessResp(T data) {
				// A response to an older request is ignored, so a later refresh cannot be
				// overwritten by a slower earlier page.
				if (seq != loadSeq) {
					return;
				}
				
				mSwipeRefreshLayout.setRefreshing(false);
				isloading = false;
				showErrorPage(false);
				// A null body still hides the spinner and the error page but leaves isInit true,
				// so lazyLoad may try again.
				if (null != data) {
					dealAllOrderData((OrderInfo) data);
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
				// Remembers the failure type so the error button reloads page 1.
				mErrorType = ERROR_NET_EXCEPTION;
			}
		});
	}
	
	/**
	 * Filled in by onToPay and read once payment returns, both for the status request and for the
	 * success screen.
	 */
	private String payOrderNum = "";
	private String payWareHouse = "";
	/**
	 * @Title orderPayStatus
	 */
	private void orderPayStatus() {
		
		// Every path below dismisses this dialog: success, a parse exception, and failure.
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("orderNum", payOrderNum);
		params.put("device", "android");
		FGHttpClient.doGet(Config.orderPayStatus(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				if(mPD.isShowing()){
					mPD.dismiss();
				}
				
				try {
					
					String result = new String(responseBody);
					
					BaseBean baseBean = GsonTools.changeGsonToBean(result, BaseBean.class);
					// Only a parsed body whose success flag is true opens the success screen; a
					// false flag or an exception leaves the user on this list.
					if (baseBean.success) {
						
						if(bundle == null) {
							bundle = new Bundle();
						}
						bundle.clear();
						
						bundle.putString("orderNum", payOrderNum);
						bundle.putString("warehousName", payWareHouse);
						startActivity(YoixiPaySuccessActivity.class, bundle);
					}
					
				} catch (Exception e) {
					if(mPD.isShowing()){
						mPD.dismiss();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				if(mPD.isShowing()){
					mPD.dismiss();
				}
			}
		});
	}
	
	/**
	 * A non-empty product list updates totalPage and the adapter; a null or empty one shows the
	 * no-data page with a button that leads home.
	 */
	protected void dealAllOrderData(OrderInfo orderInfo) {
		
		ArrayList<OrderInfo.OrderProductList> orderProductList = orderInfo.orderProductList;
		if(orderProductList != null && orderProductList.size() > 0) {
			totalPage = orderInfo.info.totalPage;
			// On page 1 the response list itself becomes orderList; for example, page 2 with 10
			// items turns 10 shown orders into 20.
			if(pageNumber == 1) {
				orderList = orderProductList;
			}else {
				orderList.addAll(orderProductList);
			}
			// The adapter is created once and fed updated lists after that, so the list keeps its
			// position when pages are appended.
			if(orderAdapter == null) {
				orderAdapter = new OrderFragLVAdapter(context, orderList);
				orderListView.setAdapter(orderAdapter);
			}else {
				orderAdapter.setDataChanged(orderList);
			}
			// The row-action listener is attached again after every non-empty load.
			if(orderAdapter != null) {
				setDealOrderListener();
			}
		}else {
			showErrorPage(true);
			setErrorPage(R.drawable.no_about_order,
					R.string.order_error_no_data, R.string.casual_stroll);
			mErrorType = ERROR_NO_DATA;
		}
	}
	
	/**
	 * Row actions fall into two groups: comment, after-sale and pay only open screens, while
	 * cancel and confirm first check the network and show the progress dialog before posting.
	 */
	protected void setDealOrderListener() {
		
		orderAdapter.setOnDealOrderListener(new OnSimpleDealOrderListener() {
			
			@Override
			public void onDiscussOrder(String orderNum,
					ArrayList<OrderInfo.Products> products) {
				
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("orderNum", orderNum);
				bundle.putSerializable("orderProducts", products);
				startActivity(OrderCommentActivity.class, bundle);
			}
			
			@Override
			public void onCancelOrder(final String orderNum) {
				
				if(!NetUtil.isConnected(context)) {
					showToast(R.string.not_net_tip);
					return;
				}
				mPD.show();
				loadCancelOrderTask(token, orderNum);
			}

			@Override
			public void onApplyAfterSale(String orderNum) {
				
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("orderNum", orderNum);
				startActivity(AfterSaleActivity.class, bundle);
			}

			@Override
			public void onConfirmOrder(final String orderNum, final ArrayList<OrderInfo.Products> products) {
				
				if(!NetUtil.isConnected(context)) {
					showToast(R.string.not_net_tip);
					return;
				}
				mPD.show();
				loadConfirmOrderTask(token, orderNum, products);
			}
			
			@Override
			public void onToPay(String orderNum, String orderTitle, 
					String orderContent, String orderPrice, String wareHouse) {
				
				// Saved in fields because the payment result arrives later in onActivityResult,
				// where orderPayStatus needs them.
				payOrderNum = orderNum;
				payWareHouse = wareHouse;
				Intent intent = new Intent(getActivity(), YoixiPayActivity.class);
				if(bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("orderNum", orderNum);
				bundle.putString("price", orderPrice);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_PAY);
			}
			
		});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Loads the next page only when scrolling has stopped, the end is visible, no load is
		// running, and pages remain; for example, with 10 orders plus header and footer, 12 == 5 +
		// 7 triggers page 2 if totalPage is 2 or more.
		if (scrollState == SCROLL_STATE_IDLE
				&& listViewFirstItem == listViewLastItem && !isloading
				&& pageNumber < totalPage) {
			pageNumber++;
			loadOrderTask();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The result is the index just past the last visible row, so it equals totalItemCount
		// exactly when the final item (the footer) is on screen.
		listViewLastItem = firstVisibleItem + visibleItemCount;
		listViewFirstItem = totalItemCount;
	}

	/**
	 * @Title loadCancelOrderTask
	 * @param token
	 * @param orderNum
	 */
	protected void loadCancelOrderTask(String token, String orderNum) {
		
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("orderNum", orderNum);
		// The progress dialog is passed to the callback, so this fragment does not dismiss it
		// itself after a cancel.
		OperaOrderNetCallBack cancelOrderNetCB = new OperaOrderNetCallBack(
				0, mPD);
		FGHttpClient.doPost(Config.getCancelOrderUrl(), params, cancelOrderNetCB);
		cancelOrderNetCB.setOnLoadOrderListener(new OperaOrderNetCallBack.OnLoadOrderListener() {

			@Override
			public void onLoadOrder() {
				
				// After a cancel the list reloads from page 1 so the order shows its new state.
				pageNumber = 1;
				mSwipeRefreshLayout.setRefreshing(true);
				loadOrderTask();
			}
		});
	}
	
	/**
	 * @Title loadConfirmOrderTask
	 * @param token
	 * @param orderNum
	 * @param products
	 */
	protected void loadConfirmOrderTask(String token, final String orderNum,
			final ArrayList<OrderInfo.Products> products) {
		
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("orderNum", orderNum);
		OperaOrderNetCallBack confirmOrderNetCB = new OperaOrderNetCallBack(
				1, mPD);
		// The handle is stored so that onInvisible can cancel this confirm request if the page is
		// hidden.
		reqHandle = FGHttpClient.doPost(Config.getConfirmOrderUrl(), params,
				confirmOrderNetCB);
		confirmOrderNetCB.setOnLoadOrderListener(new OperaOrderNetCallBack.OnLoadOrderListener() {

			@Override
			public void onLoadOrder() {
				
				// After a successful confirmation the result screen receives the order number and
				// products, and the list reloads from page 1 behind it.
				if (bundle == null) {
					bundle = new Bundle();
				}else {
					bundle.clear();
				}
				bundle.putString("orderNum", orderNum);
				bundle.putSerializable("orderProducts", products);
				startActivity(OrderResultActivity.class, bundle);
				
				pageNumber = 1;
				loadOrderTask();
			}
		});
	}

	
	
	@Override
	public void onClickEffe(View v) {
		
		switch (v.getId()) {
			case R.id.error_page_button:
				// With no orders the button opens HomeActivity with index 0; after a network
				// failure it retries from page 1.
				if(mErrorType == ERROR_NO_DATA) {
					Bundle bundle = new Bundle();
					bundle.putInt("index", 0);
					startActivity(HomeActivity.class, bundle);
				}else if(mErrorType == ERROR_NET_EXCEPTION) {
					pageNumber = 1;
					loadOrderTask();
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * @Title showErrorPage
	 * @param isShow
	 */
	private void showErrorPage(boolean isShow) {
		
		// Visibility changes only between GONE and VISIBLE, so a view set to INVISIBLE elsewhere
		// is left as it is.
		if(isShow && errorPageView.getVisibility() == View.GONE) {
			errorPageView.setVisibility(View.VISIBLE);
		}else if(!isShow && errorPageView.getVisibility() == View.VISIBLE){
			errorPageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @Title setErrorPage
	 * @param errorImgId
	 * @param errorTextDescId
	 * @param errorBtnDescId
	 */
	private void setErrorPage(int errorImgId, int errorTextDescId, 
			int errorBtnDescId) {
		
		// The image is set as a background, so it fills the view's bounds rather than being used
		// as its content image.
		errorPageImage.setBackgroundResource(errorImgId);
		errorPageText.setText(errorTextDescId);
		errorButton.setText(errorBtnDescId);
	}
	
	@Override
	public void onInvisible() {
		/*
		 * Fragment 在屏幕上停止显示的时候执行的任务，通常是取消网络请求，释放内存等
		 */
		if(reqHandle != null) {
			// When a later page was in flight, pageNumber steps back so that the next scroll to
			// the end asks for that page again, and isloading is cleared so such a load is not
			// blocked.
			if (isloading && pageNumber > 1) pageNumber--;
			isloading = false;
			FGHttpClient.canel(reqHandle, true);
		}
	}
}
