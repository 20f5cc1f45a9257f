/*
 * Runs product search. Typing filters the locally stored keyword history shown in lv_keyword.
 * Pressing the IME search key, tapping the button while it reads "search", or tapping a history
 * row sets keyWord, resets pageNumProduct to 1 and calls loadProduct, which queries the search
 * endpoint. A successful response is stored in searProd and posted to handler, which replaces or
 * appends the grid items and advances the page. Reaching the bottom of the grid while idle loads
 * the next page. Responses whose keyword or page no longer match the current fields are ignored.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.ProductListAdapter;
import com.draralor.freegoumall.adapter.SearchProductAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.SearProd;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 搜索商品界面
 * 
 */
public class SearchProductActivity extends BaseActivity implements
		TextWatcher, TextView.OnEditorActionListener {

	private TextView tv_cancel;// 取消
	private EditText et_input;// 搜索框
	private ImageView iv_clean;// 清空输入框

	private ListView lv_keyword;// 关键字集合
	private SearchProductAdapter adapter_keyword;// 关键字适配器
	private ArrayList<String> list_keyword = new ArrayList<String>();// 关键字集合

	private GridView gv_product;// 商品集合
	private ProductListAdapter adapter_product;// 商品适配器
	private ArrayList<SearProd.SearProdItem> list_product = new ArrayList<SearProd.SearProdItem>();// 商品集合
	 
	private SearProd searProd;// 商品列表

	private View ll_search_product_nodata;// 没有匹配数据时显示

	/**
	 * Set in onScroll to totalItemCount; equals productLastItem when the last grid item is
	 * visible.
	 */
	private int productFirstItem;
	private int productLastItem;// 分页所需变量
	/**
	 * Stays true between a request and its matching response so that scrolling cannot start a
	 * second request for the same page.
	 */
	private boolean isloading = false;// 是否正在加载
	/**
	 * Cleared by the handler when a page comes back empty, which stops further scroll loading
	 * until the next loadProduct call.
	 */
	private boolean hasenextProduct = true;// 是否有下一页
	/**
	 * Set to 1 by every new search and incremented by the handler after each non-empty page.
	 */
	private int pageNumProduct = 0;
	private int pageSizeProduct = 10;
	private String keyWord = "";// 关键词
	/**
	 * Trimmed text of the search box, kept current by onTextChanged and used by doSearch and the
	 * history filter.
	 */
	private String input;// 搜索框内容
	private ProgressBarDialog mPD;
	private Bundle bundle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_product;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		tintManager.setStatusBarTintResource(R.color.white);
		tintManager.setStatusBarDarkMode(true, this);// 状态栏深色模式
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_input = (EditText) findViewById(R.id.et_input);
		iv_clean = (ImageView) findViewById(R.id.iv_clean);

		lv_keyword = (ListView) findViewById(R.id.lv_keyword);
		// lv_keyword must be found before this call because loadHistory changes its visibility;
		// the call fills list_keyword before the adapter is built on that same list.
		loadHistory();
		adapter_keyword = new SearchProductAdapter(this, list_keyword);
		// The keyword rows' click ids (clear history, keyword row) are handled in onClickEffe
		// below.
		adapter_keyword.setListener(this);
		lv_keyword.setAdapter(adapter_keyword);

		gv_product = (GridView) findViewById(R.id.gv_search_product);
		ll_search_product_nodata = findViewById(R.id.ll_search_product_nodata);
		adapter_product = new ProductListAdapter(this, list_product);
		gv_product.setAdapter(adapter_product);
		// The no-data view is shown whenever list_product is empty, including before the first
		// search.
		gv_product.setEmptyView(ll_search_product_nodata);// 设置空数据
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		tv_cancel.setOnClickListener(this);
		et_input.addTextChangedListener(this);
		// Makes the keyboard show a search action, which onEditorAction turns into doSearch.
		et_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_input.setOnEditorActionListener(this);
		iv_clean.setOnClickListener(this);

		gv_product.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 隐藏输入法
				InputFormatUtil.hideSoftInput(SearchProductActivity.this,
						et_input);
				// 滚动状态改变时调用方法，滚动到底自动加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& productFirstItem == productLastItem && !isloading && hasenextProduct) {
					// Example: first visible 6, visible count 4, total 10 gives productLastItem
					// 10, which equals productFirstItem 10, so the next page is requested.
					loadProduct();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				productLastItem = firstVisibleItem + visibleItemCount;
				// 记录当前总条目数
				productFirstItem = totalItemCount;

			}
		});
		
		gv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bundle is reused across taps and cleared so that it carries only the tapped
				// item's sku.
				if(bundle == null){
					bundle = new Bundle();
				}else{
					bundle.clear();
				}
				bundle.putString("sku", list_product.get(position).sku);
				startActivity(ProductDetailsActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.iv_clean:
			// 清空输入框
			et_input.setText("");
			if (adapter_product != null) {
				list_product.clear();
				adapter_product.setDataChanged(list_product);
			}
			break;
		case R.id.tv_cancel:
			// The button label doubles as the mode: onTextChanged sets it to "cancel" for an empty
			// box, which closes the screen, and to "search" otherwise.
			if (getResources().getString(R.string.cancel).equals(
					tv_cancel.getText().toString().trim())) {
				// 隐藏输入法
				InputFormatUtil.hideSoftInput(SearchProductActivity.this,
						et_input);
				// 动画结束当前页
				animFinish();
			} else {
				doSearch();
			}
			break;
		// Wipes the stored history as well as the list on screen.
		case R.id.tv_search_product_clean_history:
			// 删除历史记录
			UserInfoUtil.cleanHistoryKeyWord(SearchProductActivity.this);
			list_keyword.clear();
			adapter_keyword.setDataChanged(list_keyword);
			break;
		case R.id.rl_search_product_name:
			// 搜索商品
			// 设置页面为首页
			pageNumProduct = 1;
			// The tapped row's tag holds the keyword text.
			keyWord = v.getTag().toString();
			// setText fires onTextChanged, which refills list_keyword with matching history; the
			// list is cleared after loading so that the history rows disappear.
			et_input.setText(keyWord);
			et_input.setSelection(keyWord.length());
			loadProduct();
			// 删除关键字
			list_keyword.clear();
			adapter_keyword.setDataChanged(list_keyword);
			break;
		default:
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Refreshes the clean icon, the button label and the history list on every edit, including the
	 * programmatic setText calls in onClickEffe.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 关键字
		input = s.toString().trim();
		// 监听输入框内容改变
		if (s.length() == 0 || s.toString().trim().equals("")) {
			// 查询全部历史记录
			iv_clean.setVisibility(View.GONE);
			tv_cancel
					.setText(getResources().getString(R.string.cancel));
			adapter_keyword.setDataChanged(loadHistory());
		} else {
			// 查询匹配的记录
			iv_clean.setVisibility(View.VISIBLE);
			tv_cancel.setText(getResources()
					.getString(R.string.search));
			adapter_keyword.setDataChanged(selectHistory());
		}
	}

	/**
	 * 按输入内容匹配关键字本地记录
	 * 
	 * @return
	 */
	private ArrayList<String> selectHistory() {
		lv_keyword.setVisibility(View.VISIBLE);
		list_keyword.clear();
		// 设置首条显示为历史记录
		list_keyword.add("历史记录");
		String myKeyword = UserInfoUtil.getHistoryKeyWord(this);
		// 存在历史记录
		if (myKeyword.indexOf(",") >= 0) {
			String[] history_keyword = myKeyword.split(",");
			int j = 0;
			for (int i = 0; i < history_keyword.length && j < 10; i++) {
				if (history_keyword[i].indexOf(input) >= 0) {
					// 按照输入框内容匹配关键字
					list_keyword.add(history_keyword[i]);
					j++;
				}
			}
		} else if (myKeyword.equals("")) {
			// 无本地记录
			list_keyword.clear();
			return list_keyword;
		} else {
			if (myKeyword.indexOf(input) >= 0) {
				list_keyword.add(myKeyword);
			}
		}
		// 只有标题，没有关键字
		if (list_keyword.size() <= 1) {
			list_keyword.clear();
		}
		return list_keyword;
	}

	/**
	 * 查询关键字本地记录
	 * 
	 * @return
	 */
	private ArrayList<String> loadHistory() {
		lv_keyword.setVisibility(View.VISIBLE);
		list_keyword.clear();
		// 设置首条显示为历史记录
		list_keyword.add("历史记录");
		String myKeyword = UserInfoUtil.getHistoryKeyWord(this);
		// 存在历史记录
		if (myKeyword.indexOf(",") >= 0) {
			String[] history_keyword = myKeyword.split(",");
			for (int i = 0; i < history_keyword.length && i < 10; i++) {
				list_keyword.add(history_keyword[i]);
			}
		} else if (myKeyword.equals("")) {
			// 无本地记录
			list_keyword.clear();
			return list_keyword;
		} else {
			list_keyword.add(myKeyword);
		}
		return list_keyword;
	}

	/**
	 * 加载商品
	 */
	private void loadProduct() {
		// A new request re-enables paging; the handler clears the flag again if this page is
		// empty.
		hasenextProduct = true;
		// 防止重复提交
		isloading = true;
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNumProduct);
		params.put("pageSize", pageSizeProduct);
		params.put("str", keyWord);
		// Snapshots of the request's keyword and page; the callbacks compare them with the live
		// fields to drop responses from a superseded search.
		final String requestKeyWord = keyWord;
		final int requestPageNum = pageNumProduct;
		FGHttpClient.doGet(Config.getSearProdList(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (!requestKeyWord.equals(keyWord)
								|| requestPageNum != pageNumProduct) {
							return;
						}
						isloading = false;
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						try {
							// 请求成功
							String result = new String(responseBody);
							searProd = GsonTools.changeGsonToBean(result,
									SearProd.class);
							if (searProd.success) {
								// The grid update is passed through handler, which reads the
								// shared searProd field.
								handler.sendEmptyMessage(WHAT_PRODUCT);
							}
						} catch (Exception e) {
							// json数据解析异常
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 请求失败
						if (!requestKeyWord.equals(keyWord)
								|| requestPageNum != pageNumProduct) {
							return;
						}
						isloading = false;
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						// isloading is reset first, so the same page can be requested again by
						// scrolling.
						showShortToast(R.string.http_default);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
			switch (msg.what) {
			case WHAT_PRODUCT:
				// 隐藏历史记录
				lv_keyword.setVisibility(View.GONE);
				if (searProd == null || searProd.infos == null
						|| searProd.infos.prodList == null) {
					break;
				}
				// 清空集合
				if (pageNumProduct == 1) {
					if (adapter_product != null) {
						list_product.clear();
						adapter_product.setDataChanged(list_product);
					}
				}
				// 有数据
				if (searProd.infos.prodList.size() > 0) {
					hasenextProduct = true;
					list_product.addAll(searProd.infos.prodList);
					adapter_product.setDataChanged(list_product);
					// 页面+1
					pageNumProduct++;
				} else {
					// 无数据
					hasenextProduct = false;
				}
				break;
			}
		}
	};

	/**
	 * Message code sent by loadProduct's success callback and read by handler.
	 */
	private final int WHAT_PRODUCT = 1;// 商品列表

	/**
	 * 返回按钮
	 */
	@Override
	public void onBackPressed() {
		// 隐藏输入法
		InputFormatUtil.hideSoftInput(SearchProductActivity.this, et_input);
		// 动画结束当前页
		animFinish();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean flag = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			// The search key is consumed even when the box is empty, but no request is made.
			if (input != null && !input.equals("")) {
				doSearch();
			}
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * 执行搜索
	 */
	private void doSearch() {
		// 搜索
		UserInfoUtil.setHistoryKeyWord(this, input);
		// 设置页面为首页
		pageNumProduct = 1;
		keyWord = input;
		loadProduct();
		// 删除关键字
		list_keyword.clear();
		adapter_keyword.setDataChanged(list_keyword);
	}

}
