/*
 * Lists the products of one zone, chosen by the "typeFlag" extra (0 for new products, 1 for hot
 * sellers), and loads them page by page into a grid. loadSpecialZoneTask sends pageNum and
 * pageSize to that zone's URL and appends each non-empty result to mListData, which the adapter
 * shares. onScroll records the visible range. When scrolling stops at the bottom,
 * onScrollStateChanged requests the next page only if the last page came back full and no request
 * is in flight. isloading, currentRetSize and pageNumber are the shared state that keeps these
 * requests in order.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.adapter.SpecialZoneAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.ProdZone;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.view.GridViewWithHeaderAndFooter;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SpecialZoneActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	public static final int REQUEST_NET_FAIL = 0;// 请求网络失败
	public static final int LOAD_DATA_FAIL = 1;// 数据加载失败

	// 如果typeFlag = 0 则表示是新品专区，typeFlag = 1 则是热卖专区
	private int typeFlag;

	private GridViewWithHeaderAndFooter mGridView;

	private int pageNumber = 1;
	private int pageSize = 20;// 一次请求数据条数
	private int listViewLastItem; // 第一个可见条目索引加可见条目数
	private int listViewFirstItem; // 条目总数
	/**
	 * Size of the last successful page, set to 0 after an empty page; a value equal to pageSize
	 * means more items may follow.
	 */
	private int currentRetSize; // 接口回来的数据条目
	private boolean isloading = false;// 是否加载中

	// 是否第一次提示没有更多数据了
	private boolean isFirstTip = true;

	/**
	 * Created only when typeFlag is valid; each page is appended, so items build up across
	 * requests.
	 */
	private List<ProdZone.Product> mListData; // GridView的数据源
	private SpecialZoneAdapter specialZoneAdapter;

	private ProgressBarDialog mPD;
	private Intent lastIntent;

	private LinearLayout ll_parent;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_special_zone;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						animFinish();
					}
				});

		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.activity_special_zone_grid);
		mGridView.addHeaderView(new View(this));
		mGridView.addFooterView(new View(this));
		mPD = new ProgressBarDialog(this);
		lastIntent = getIntent();
	}

	@Override
	protected void setListener() {
		mGridView.setOnScrollListener(this);
	}

	@Override
	protected void initData() {
		// On KitKat and later the root layout gets a top padding equal to the status bar height,
		// so the content starts below the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			ll_parent.setPadding(0, ScreenUtil.getStatusHeight(this), 0, 0);
		}
		typeFlag = lastIntent.getIntExtra("typeFlag", -1);
		if (typeFlag == 0) {
			setTitleBarTitle(R.string.shp_frag_new_prod_area);
		} else if (typeFlag == 1) {
			setTitleBarTitle(R.string.shp_frag_new_prod_area);
			setTitleBarTitle(R.string.shp_frag_hot_sell_area);
		}
		if (NetUtil.isConnected(this)) {
			// A missing extra reads as -1 and shows an error toast, but unlike the sale page it
			// does not close the activity.
			if (typeFlag != -1) {
				mListData = new ArrayList<ProdZone.Product>();
				loadSpecialZoneTask();
			} else {
				showShortToast(R.string.open_page_fail);
			}
		} else {
			showShortToast(R.string.not_net_tip);
		}
	}

	@Override
	public void onClickEffe(View v) {
	}

	/**
	 * 加载专区商品
	 */
	private void loadSpecialZoneTask() {
		mPD.show();
		// Set before the request so that scrolling cannot start a second page load while this one
		// is pending; both callbacks clear it.
		isloading = true;

		RequestParams params = new RequestParams();
		params.put("pageNum", pageNumber);
		params.put("pageSize", pageSize);
		ReqNetCallBack<ProdZone> netCallBack = new ReqNetCallBack<ProdZone>(
				ProdZone.class);
		if (typeFlag == 0) {
			FGHttpClient.doGet(Config.getNewProdUrl(), params, netCallBack);
		} else if (typeFlag == 1) {
			FGHttpClient.doGet(Config.getSellProdUrl(), params, netCallBack);
		}
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T t) {
				mPD.dismiss();
				isloading = false;
				if (t == null) {
					showShortToast(R.string.load_fail);
				} else {
					ProdZone newProdZone = (ProdZone) t;
					if (!newProdZone.success) {
						showShortToast(R.string.load_fail);
					} else {
						ProdZone.ProdZoneInfo proZoneInfo = newProdZone.infos;
						if (proZoneInfo != null && proZoneInfo.prodList != null
								&& proZoneInfo.prodList.size() > 0) {
							currentRetSize = proZoneInfo.prodList.size();
							// Appends rather than replaces, so page 2 items follow page 1 in the
							// same list the adapter holds.
							mListData.addAll(proZoneInfo.prodList);

							if (specialZoneAdapter == null) {
								specialZoneAdapter = new SpecialZoneAdapter(
										SpecialZoneActivity.this, mListData);
								mGridView.setAdapter(specialZoneAdapter);
							} else {
								specialZoneAdapter.setDataChanged(mListData);
							}
						} else {
							currentRetSize = 0;
						}
					}
				}
			}

			@Override
			public <T> void onFailResp(T t) {
				mPD.dismiss();
				isloading = false;
				showToast(R.string.load_fail);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The bottom is reached when the first visible index plus the visible count equals the
			// total item count, e.g. first 30, visible 12, total 42; the header and footer count
			// toward the total.
			if (listViewFirstItem == listViewLastItem) {
				if (!isloading) {
					// A full page (20 of 20) suggests there is another page, e.g. after page 1
					// returns 20 items, pageNumber becomes 2 and the next request sends pageNum 2.
					if (currentRetSize == pageSize) {
						pageNumber += 1;
						loadSpecialZoneTask();
					}
				}
				// A short page, e.g. 13 items, means the end of the list; the toast is shown once,
				// and later scrolls to the bottom stay silent.
				if (currentRetSize < pageSize && isFirstTip) {
					showShortToast(R.string.no_more_data);
					isFirstTip = false;
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 累加的第一个可见和可见列表的数目
		listViewLastItem = firstVisibleItem + visibleItemCount;
		// listViewFirstItem receives the total item count, which onScrollStateChanged compares
		// with listViewLastItem.
		listViewFirstItem = totalItemCount;
	}

	@Override
	public void onBackPressed() {
		// The back key uses the same animated exit as the title-bar button.
		animFinish();
	}
}
