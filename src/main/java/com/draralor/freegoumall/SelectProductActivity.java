/*
 * Shows the signed-in user's products page by page and returns the tapped product to the screen
 * that launched it. initData needs a network connection and a token; without a token it opens
 * sign-in and loads the first page once sign-in returns result 1. Each loaded page is appended to
 * mDataList. The "load more" footer is removed once pageNumber equals totalPage. Scrolling to the
 * bottom while idle loads the next page as long as pageNumber is below totalPage. Tapping a
 * product puts brandName, productName and sku on the launching intent, sets result 1 and finishes.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.OrderProductLVAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.OrderProduct;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表页
 * 
 * 
 */
public class SelectProductActivity extends BaseActivity implements
	AbsListView.OnScrollListener {
    private ListView mListView;
    private View listViewFooter;
    private OrderProductLVAdapter productLVAdapter;
    private List<OrderProduct.Product> mDataList;
    private ProgressBarDialog mPD;

    private Intent lastIntent;
    /**
     * listViewFirstItem stores totalItemCount and listViewLastItem stores first visible plus
     * visible count; they are equal when the list's end is on screen.
     */
    private int listViewFirstItem, listViewLastItem;
    private final int REQUEST_CODE_SIGNIN = 0, RESULT_CODE_OK = 1;
    private String token;
    private TextView load_more;
    /**
     * totalPage stays 0 until the first successful response, so scroll loading cannot begin before
     * then.
     */
    private int pageNumber = 1, pageSize = 10, totalPage;
    private boolean isloading = false;
    // 用于标示是否初始化组件成功
    private boolean isInit = false;

    @Override
    protected int getLayoutId() {
	return R.layout.activity_select_product;
    }

    @Override
    protected void setupViews() {
	setTitleBarLeft(R.drawable.selector_bt_drawable_back,
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			animFinish();
		    }
		});
	setTitleBarTitle(R.string.edit_tags_select_product);
	mListView = (ListView) findViewById(R.id.aty_select_product_lv);
	listViewFooter = View.inflate(this,
		R.layout.pull_to_load_more_normal, null);
	// Added as non-selectable, so tapping the footer does not reach the item click listener.
	mListView.addFooterView(listViewFooter, null, false);
	load_more = (TextView) listViewFooter
		.findViewById(R.id.tv_pull_to_load_more_normal);
	mDataList = new ArrayList<OrderProduct.Product>();
	mPD = new ProgressBarDialog(this);
	// Kept so the chosen product's extras can be added to it and returned as the result.
	lastIntent = getIntent();
	isInit = true;
    }

    @Override
    protected void initData() {
	if (isInit) {
	    if (NetUtil.isConnected(this)) {
		token = UserInfoUtil.getUserToken(this);
		if (TextUtils.isEmpty(token)) {
		    startActivityForResult(SignInActivity.class,
			    REQUEST_CODE_SIGNIN);
		} else {
		    mPD.show();
		    loadProductTask();
		}
	    } else {
		showToast(R.string.not_net_tip);
	    }
	}
    }

    /**
     * 加载商品列表数据
     */
    private void loadProductTask() {
	isloading = true;
	RequestParams params = new RequestParams();
	params.put("freetoken", token);
	params.put("pageNum", pageNumber);
	params.put("pageSize", pageSize);

	ReqNetCallBack<OrderProduct> netCallBack = new ReqNetCallBack<OrderProduct>(
		OrderProduct.class);
	FGHttpClient.doGet(Config.getProductsUrl(), params, netCallBack);
	netCallBack.setNetCallBackListener(new INetCallBackListener() {

	    @Override
	    public <T> void onSuccessResp(T data) {
		mPD.dismiss();
		isloading = false;
		if (data != null) {
		    OrderProduct orderProduct = (OrderProduct) data;
		    if (orderProduct.list != null && orderProduct.list.size() > 0) {
			totalPage = orderProduct.totalPage;
			load_more.setText(getResources().getString(
				R.string.pull_to_load_more_normal));
			// 已到最后一页时移除加载更多
			if (totalPage == pageNumber) {
			    mListView.removeFooterView(listViewFooter);
			}
			mDataList.addAll(orderProduct.list);
			if (productLVAdapter == null) {
			    productLVAdapter = new OrderProductLVAdapter(
				    SelectProductActivity.this, mDataList);
			    mListView.setAdapter(productLVAdapter);
			} else {
			    productLVAdapter.setDataChanged(mDataList);
			}
		    } else {
			showShortToast(R.string.no_relevant_data);
		    }
		}
	    }

	    @Override
	    public <T> void onFailResp(T data) {
		mPD.dismiss();
		isloading = false;
		// Undoes the increment made in onScrollStateChanged, so the next scroll retries the same
		// page; page 1 is never decremented.
		if (pageNumber > 1) {
		    pageNumber--;
		}
		showShortToast(R.string.load_fail);
	    }
	});

    }

    /**
     * 申请登录回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case REQUEST_CODE_SIGNIN:// 登录完毕以后返回本页面
	    // After sign-in the first page is requested without showing the progress dialog.
	    if (resultCode == RESULT_CODE_OK) {
		token = UserInfoUtil.getUserToken(this);
		loadProductTask();
	    } else {
		showToast(R.string.hint_login);
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void setListener() {
	mListView.setOnScrollListener(SelectProductActivity.this);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The item is read through parent's adapter, which includes the footer, so positions line
		// up with the rows on screen.
		OrderProduct.Product itemProduct = (OrderProduct.Product) parent
			.getAdapter().getItem(position);
		String brandName = itemProduct.brand_name;
		// The caller always receives a non-null brand string.
		if (brandName == null) {
		    brandName = "";
		}
		lastIntent.putExtra("brandName", brandName);
		lastIntent.putExtra("productName", itemProduct.product_name);
		lastIntent.putExtra("sku", itemProduct.sku);
		setResult(RESULT_CODE_OK, lastIntent);
		animFinish();
	    }
	});
    }

    @Override
    public void onClickEffe(View v) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
		&& listViewFirstItem == listViewLastItem && !isloading
		&& pageNumber < totalPage) {
	    // The page is advanced before the request; onFailResp steps it back if the request fails.
	    pageNumber++;
	    loadProductTask();
	}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
	// 计算最后可见条目的索引
	listViewLastItem = firstVisibleItem + visibleItemCount;
	// 记录当前总条目数
	listViewFirstItem = totalItemCount;
    }

    @Override
    public void onBackPressed() {
	animFinish();
    }
}
