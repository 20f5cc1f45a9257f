/*
 * Shows products in a grid, either every product page by page (category id 0) or the whole list of
 * one category. initData reads the category id and name from the intent and picks the path. The
 * paged path appends each page to the shared list. The scroll listener asks for the next page when
 * the bottom is reached and the previous page was full. isloading, isNoMoreData and retSize stop
 * overlapping or useless requests. The category path fills the list in one request. Tapping a
 * product opens ProductDetailsActivity with its sku.
 */
package com.draralor.freegoumall;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.draralor.freegoumall.adapter.CategProdAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.CategProd;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.view.GridViewWithHeaderAndFooter;
import com.draralor.freegoumall.view.ProgressBarDialog;

import java.util.ArrayList;

/**
 * 
 * 类描述：按分类或全部产品展示
 */
public class CategProdActivity extends BaseActivity {
	private LinearLayout ll_parent;
	private GridViewWithHeaderAndFooter mGridView;
	/**
	 * Backing list shared with the adapter: appended to in paged mode, replaced wholesale in
	 * category mode.
	 */
	private ArrayList<CategProd.Product> list = new ArrayList<CategProd.Product>();
	/**
	 * firstVisibleItem + visibleItemCount from the last onScroll; when it equals
	 * listViewFirstItem, which onScroll sets to the total count, the grid is at the bottom.
	 */
	private int listViewLastItem; // listView中显示的最后一个条目
	private int listViewFirstItem; // listView中条目总数
	/**
	 * Size of the most recent page; only a value equal to pageSize lets scrolling request another
	 * page.
	 */
	private int retSize = 0;// 返回listView列表数量
	/**
	 * One-based page number, raised before each next-page request and lowered again when that
	 * request fails.
	 */
	private int pageNum = 1;//
	private int pageSize = 40;
	/**
	 * Set only around paged requests, so the scroll listener cannot start a second one while one
	 * is in flight.
	 */
	private boolean isloading = false;
	/**
	 * Set once an empty page comes back; it stops both paging and onScroll tracking for good.
	 */
	private boolean isNoMoreData = false;
	private Bundle bundle;
	/**
	 * 0 selects the paged all-products mode; any other value loads that one category.
	 */
	private int categId;// 分类编号
	private ProgressBarDialog mPD;
	private CategProdAdapter categProdAdapter;
	private View listViewFooter;//滑动列表脚，

	@Override
	protected int getLayoutId() {
		return R.layout.activity_categ_prod;
	}

	/**
	 * 第二步：实例化控机
	 */
	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animFinish();
					}
				});
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.activity_categ_prod_grid);
		mGridView.addHeaderView(new View(this));//只为解决第一条线无法画的问题
		// Inflated once; it is added only in paged mode and removed when no further pages are
		// expected.
		listViewFooter = View.inflate(this, R.layout.pull_to_load_more_normal,
				null);
		mPD = new ProgressBarDialog(this);
	}

	/**
	 * 第三步： 加载数据
	 */
	@Override
	protected void initData() {
		if (Build.VERSION.SDK_INT >= 19) {// 如果Android版本>=4.4，调整系统Statusbar颜色
			ll_parent.setPadding(0, ScreenUtil.getStatusHeight(this), 0, 0);
		}
		// 判断网络状态是否异常
		if (!NetUtil.isConnected(this)) {
			showShortToast(R.string.not_net_tip);
		} else {
			bundle = getIntent().getExtras();
			if (bundle != null) {
				categId = bundle.getInt("categId", 0);
				String categName = bundle.getString("categName");
				setTitleBarTitle(categName);// 标题栏显示分类名称
				mPD.show();
				if (categId == 0) {// 全部产品
					// Added as non-selectable, so tapping the loading footer does not trigger the
					// item click handler.
					mGridView.addFooterView(listViewFooter, null, false);// 设置列表脚显示“加载中…”
					loadCatagAllProdTask();
				} else {// 根据分类编号请求网络获取分类产品列表
					mGridView.addFooterView(new View(this));// 由于使用了list不重复绘画，若不添加假脚，最后一条线无法画出
					loadCatagProdTask(categId);
				}
			}
		}
	}

	/**
	 * 获取全部产品信息请求网络
	 */
	private void loadCatagAllProdTask() {
		isloading = true;// 正在请求网络标志(防止重复请求使用)
		ReqNetCallBack<CategProd> netCallBack = new ReqNetCallBack<CategProd>(
				CategProd.class);
		// For example, page 2 with 40 per page requests the all-products URL with
		// "?pageNum=2&pageSize=40".
		FGHttpClient.doGet(Config.getAllProdUrl() + "?pageNum=" + pageNum + "&pageSize=" + pageSize, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			// 成功回调接口
			@Override
			public <T> void onSuccessResp(T data) {
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				isloading = false;// 请求网络结束
				if (data != null) {
					CategProd prod = (CategProd) data;
					if (!prod.success) {
						// For example, if page 3 fails, pageNum drops to 2; retSize still holds 40
						// from page 2, so the next scroll to the bottom raises it back to 3 and
						// retries.
						if (pageNum > 1) pageNum--;// 回退页码以便重新加载该页
						showToast(R.string.load_fail);
					} else {
						dealData(prod);
					}
				}
			}

			// 失败回调接口
			@Override
			public <T> void onFailResp(T data) {
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				isloading = false;// 请求网络结束
				if (pageNum > 1) pageNum--;// 回退页码以便重新加载该页
				showToast(R.string.load_fail);
			}
		});
	}

	/**
	 * 根据分类编号获取产品信息请求网络
	 * 
	 * @param categId
	 */
	private void loadCatagProdTask(int categId) {
		ReqNetCallBack<CategProd> netCallBack = new ReqNetCallBack<CategProd>(
				CategProd.class);
		// The category id is appended straight onto the category URL with no query name.
		FGHttpClient.doGet(Config.getCategProdUrl() + categId, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			// 成功回调接口
			@Override
			public <T> void onSuccessResp(T data) {
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				if (data != null) {
					CategProd categProd = (CategProd) data;
					if (!categProd.success) {
						showToast(R.string.load_fail);
					} else {
						dealData(categProd);
					}
				}
			}

			// 失败回调接口
			@Override
			public <T> void onFailResp(T data) {
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				showToast(R.string.load_fail);
			}
		});
	}

	/**
	 * 请求后数据解析
	 */
	protected void dealData(CategProd categProd) {
		CategProd.CategProdInfo infos = categProd.infos;
		if (infos == null || infos.prodList == null
				|| infos.prodList.size() <= 0) {// 当前页回返数据为null
			// In paged mode an empty page means the end has been reached; in category mode it
			// means the category has no products.
			if (categId == 0) {
				isNoMoreData = true;// 没有更多数据标志
				mGridView.removeFooterView(listViewFooter);// 移除列表脚，即“加载中…”
				showShortToast(R.string.no_more_data);// 提示不再有更多数据
			} else
				showShortToast(R.string.no_relevant_data);
			return;
		}
		if (categId == 0) {
			retSize = infos.prodList.size();// 每页返回列表数量
			// For example, with 40 per page a page of 25 removes the footer, and retSize 25 keeps
			// the scroll listener from requesting more.
			if (retSize < pageSize) {// 若返回数据小于每页提取数量＜=》没更多产品数据
				mGridView.removeFooterView(listViewFooter);// 移除列表脚，即“加载中…”
			}
			list.addAll(infos.prodList);
		} else {
			// Takes the response list itself; an existing adapter is then pointed at it through
			// setDataChanged.
			list = infos.prodList;
		}
		// The adapter is built on the first successful response only; later pages just refresh it
		// with the same list.
		if (categProdAdapter == null) {
			categProdAdapter = new CategProdAdapter(this, list);
			mGridView.setAdapter(categProdAdapter);
		} else {
			categProdAdapter.setDataChanged(list);
		}
	}

	/**
	 * 第四步：控机点击事件
	 */
	@Override
	public void onClickEffe(View v) {
	}

	/**
	 * 第五步： 用户行为事件处理
	 */
	@Override
	protected void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (CommonUtil.isEffeClick()) {
					// The intent bundle is reused but cleared, so only the sku reaches the detail
					// screen.
					if (bundle == null)
						bundle = new Bundle();
					else
						bundle.clear();
					bundle.putString("sku", list.get(position).sku);
					startActivity(ProductDetailsActivity.class, bundle);
				}
			}
		});

		// 滚动监听
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 若已停止滚动且最后一个Item已显示出来，即已经滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listViewFirstItem == listViewLastItem && !isNoMoreData
						&& categId == 0 && !isloading) {
					// 若页尾最后一条数据与页面提取每页数量相等可继续更新数据
					if (retSize == pageSize) {
						pageNum++;// 每次加载时＋1
						loadCatagAllProdTask();
					}// 否则显示没有更多数据了
					else if (mGridView.getFooterViewCount() == 0) {
						// 只为能正常加载最后一条列表数据
						mGridView.addFooterView(new View(
								CategProdActivity.this));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Positions are tracked only while paging can still continue.
				if (categId == 0 && !isNoMoreData) {
					// 最后一个Item=滚动条滚动第一个Item+页面显示了多少个Item
					listViewLastItem = firstVisibleItem + visibleItemCount;
					// 列表条目总数
					listViewFirstItem = totalItemCount;// 这里赋值是为了后面判断是否是底部
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back closes with animFinish instead of the default transition.
		animFinish();
	}
}
