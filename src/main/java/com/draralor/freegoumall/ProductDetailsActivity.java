/*
 * Shows one product's detail page and drives its buying and "like" flow. Startup reads sku and pId
 * from the intent, and getData fetches the product detail. Then updata fills the images, prices
 * and limits, picks one of five bottom bars and chains to getTopic for the newest topic;
 * getCartCount runs on each resume. Every network callback posts a WHAT_ code to handler, which
 * does the UI work on the main thread. Fields that updata writes (productType, limitMin,
 * inventory, prices, mainImages) are read later by the click handlers, so buying and sharing
 * depend on the detail having arrived.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AccApp;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.CartCount;
import com.draralor.freegoumall.bean.ProdDetailPage;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.ShareUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.DetailScrollView;
import com.draralor.freegoumall.view.Kanner;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.RoundImageView;
import com.draralor.freegoumall.view.ViewContainer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         产品详情activity
 * 
 */
public class ProductDetailsActivity extends BaseActivity{
	// 主要view
	private RoundImageView iv_detail_topic_face;//用户头像
	private Kanner kanner_details;// 轮播图
	private RelativeLayout rl_details_shop_cart;// 底部的购物车
	/**
	 * Shows the content images on the second page of view_container; its HTML is built by
	 * updataWebView the first time that page is reached.
	 */
	private WebView webview;
	private ImageButton ibt_details_like;
	private TextView tvDetailTitle, tv_detail_describe,tvDetailPrice, tv_detail_type_label,
			tvDetailsPriceReference, tv_details_code_equal;
	private TextView tv_details_pull_to_more;
	private TextView tvMessageNumber;
	private TextView iv_detail_topic_message;// 留言内容
	private TextView iv_detail_topic_time;// 评论时间
	private TextView iv_detail_topic_name;
	private Button btDetailsAddShopcart, bt_details_buy;
	private ViewContainer view_container;
	private DetailScrollView sv_details;
	private Button bt_details_more,bt_details_share;
	private LinearLayout ll_detail_topic, ll_detail_topic_most;//用户留言

	private Bundle bundle;
	// 数据bean
	private ProdDetailPage productDetail;
	private TopicList topicList;
    private AccApp accBean;
	private CartCount cartCountBean;
	// 分享
	private String[] mainImages;
	private String describe;
	/**
	 * Read from the intent extras; bundle.getString returns null for a missing key, so pId is null
	 * rather than "" when the caller didn't pass one.
	 */
	private String title, sku = "", pId = "";
	String formYet, formLast;//已有人数，还差人数
	//分享工具
	private ShareUtil mShareUtil;
	private Button bt_details_purchase;
	private TextView tv_details_share_yet, tv_details_share_last;//已有人数，还差人数
	private TextView tv_details_count_down;
	private ImageView iv_details_top,iv_official_k,iv_official_v;
	private ProgressBarDialog mPD;
	/**
	 * Also used directly as an index into bottom_bars by showBottom, so it must stay within 0 to
	 * 4.
	 */
	private int productType = 0;//商品类型
	private float salesPrice = 0;//特价
	private float refPrice = 0;//原价
	private float limPrice = 0;//限购价
	/**
	 * Quantity sent by addShopCart and passed to the selection page as "min"; inventory must be at
	 * least this for adding to the cart.
	 */
	private int limitMin = 1;//最低购买数量
	/**
	 * Stays -1 unless the product supplies limitNum; it is forwarded unchanged to the selection
	 * page as "num".
	 */
	private int limitNum = -1;//最大购买数量
	private int inventory = 0;//可购买数量
	private int shopCartCount = 0;
	/**
	 * Cleared when the product's shopCartAdd is "0"; "buy now" then skips its pre-add to the cart.
	 */
	private boolean canAddShopCart = true;//是否可以加入购物车
	//商品类型
	private final int TYPE_NORMAL = 0;//普通商品
	private final int TYPE_SPECIAL_START = 1;//点赞商品，集赞中
	private final int TYPE_SPECIAL_WAIT = 2;//点赞商品，等待开抢
	private final int TYPE_SPECIAL_CAN = 3;//点赞商品，抢购阶段
	private final int TYPE_SPECIAL_CANT = 4;//点赞商品，未成功
	//底部按钮项
	private int[] id_bottom_bars = {R.id.ll_detail_bottom_normal
			, R.id.ll_detail_bottom_special_start, R.id.ll_detail_bottom_special_wait
			, R.id.rl_detail_bottom_special_can, R.id.rl_detail_bottom_special_cant};
	private View[] bottom_bars = new View[id_bottom_bars.length];
	/**
	 * Set by the view change listener: 0 is the scrolling detail page, 1 is the web page.
	 */
	private int mCurrentViewIndex = 0;
	
	/**
	 * Milliseconds left on the countdown runnable; updata can overwrite it while that runnable is
	 * running.
	 */
	private long count_down;
	/**
	 * Message codes that the network callbacks send to handler.
	 */
	private final int WHAT_SKU = 0;
	private final int WHAT_TOPIC = 1;
	private final int WHAT_CART_COUNT = 2;
	private final int WHAT_ADD_CART = 3;
	private final int WHAT_BALANCE = 4;
	
	private int like_pro_total;//要达到的点赞数
	private int like_pro_tot_num;//达到的点赞数
	/**
	 * Compared against System.currentTimeMillis() in updata, so these are epoch milliseconds; 0
	 * for pre_time means no sale start has been set.
	 */
	public long pre_time;//团购开始时间
	public long d_time;//团购结束时间
	public int quantity;//库存
	public String sta;//点赞状态

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_details;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animFinish();
					}
				});
		setTitleBarTitle(R.string.product_details_title);
		// Shares the prefixed title, the description and an address built from sku, using the
		// first carousel image as the thumbnail when one is loaded.
		setTitleBarRight(R.drawable.selector_bt_drawable_share,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mShareUtil == null) {
							mShareUtil = new ShareUtil(
									ProductDetailsActivity.this);
						}
						if (mainImages != null && mainImages.length > 0) {
							mShareUtil.shareWebSite(
									"＃一起美美哒＃" + title,
									describe,
									mainImages[0],
									"http://www.mall.example/prodDetail/getProdDetail.html?sku=" + sku);
						} else {
							mShareUtil.shareWebSite("＃一起美美哒＃" + title,
									describe, R.drawable.ic_launcher,
									"http://www.mall.example/prodDetail/getProdDetail.html?sku=" + sku);
						}
					}
				});
		iv_details_top = (ImageView) findViewById(R.id.iv_details_top);
		view_container = (ViewContainer) findViewById(R.id.view_container);
		sv_details = (DetailScrollView) findViewById(R.id.sv_details);
		kanner_details = (Kanner) findViewById(R.id.kanner_details);
		tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_describe = (TextView) findViewById(R.id.tv_detail_describe);
		tv_detail_type_label = (TextView) findViewById(R.id.tv_detail_type_label);
		tvDetailPrice = (TextView) findViewById(R.id.tv_detail_price);
		tv_details_code_equal = (TextView) findViewById(R.id.tv_details_code_equal);
		tvDetailsPriceReference = (TextView) findViewById(R.id.tv_details_price_reference);
		ll_detail_topic = (LinearLayout) findViewById(R.id.ll_detail_topic);
		ll_detail_topic_most = (LinearLayout) findViewById(R.id.ll_detail_topic_most);
		iv_detail_topic_face = (RoundImageView) findViewById(R.id.iv_detail_topic_face);
		iv_official_k = (ImageView) findViewById(R.id.iv_official_k);
		iv_official_v = (ImageView) findViewById(R.id.iv_official_v);
		iv_detail_topic_name = (TextView) findViewById(R.id.iv_detail_topic_name);
		iv_detail_topic_time = (TextView) findViewById(R.id.iv_detail_topic_time);
		iv_detail_topic_message = (TextView) findViewById(R.id.iv_detail_topic_message);
		bt_details_more = (Button) findViewById(R.id.bt_details_more);
		tv_details_pull_to_more = (TextView) findViewById(R.id.tv_details_pull_to_more);
		// setCompoundDrawables uses the drawable's bounds as they are, so they must be set first;
		// here 40 by 40 pixels.
		Drawable drawable_left = getResources().getDrawable(R.drawable.pull_to_more);
		drawable_left.setBounds(0, 0, 40, 40);
		tv_details_pull_to_more.setCompoundDrawables(drawable_left, null, null, null);
		webview = (WebView) findViewById(R.id.wv_details);
		WebSettings webSettings = webview.getSettings();
		// No cache is used, so the content images are fetched again each time the page loads.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultTextEncodingName("utf-8");
		webview.requestFocusFromTouch();
		webview.setWebViewClient(new WebViewClient() {
			// Returning true after loadUrl keeps every followed link inside this WebView instead
			// of passing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// Fills bottom_bars in step with id_bottom_bars, so the index i means the same product
		// type in both arrays.
		for(int i=0;i<id_bottom_bars.length;i++){
			bottom_bars[i] = findViewById(id_bottom_bars[i]);
		}
		bt_details_buy = (Button) findViewById(R.id.bt_details_buy);
		btDetailsAddShopcart = (Button) findViewById(R.id.bt_details_add_shopcart);
		rl_details_shop_cart = (RelativeLayout) findViewById(R.id.rl_details_shop_cart);
		// The badge sits inside the included cart layout, so it is looked up through that view.
		tvMessageNumber = (TextView) findViewById(R.id.include_detail_shopcart).findViewById(R.id.tv_message_number);
		tv_details_share_yet = (TextView) findViewById(R.id.tv_details_share_yet);
		tv_details_share_last = (TextView) findViewById(R.id.tv_details_share_last);
		bt_details_share = (Button) findViewById(R.id.bt_details_share);
		ibt_details_like = (ImageButton) findViewById(R.id.ibt_details_like);
		tv_details_count_down = (TextView) findViewById(R.id.tv_details_count_down);
		bt_details_purchase = (Button) findViewById(R.id.bt_details_purchase);
	}

	@Override
	protected void initData() {
		// With no extras, sku keeps "" and productType stays TYPE_NORMAL.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			sku = bundle.getString("sku");
			pId = bundle.getString("pId");
			// A pId alone switches on like-product mode here; updata can still move productType to
			// another phase later.
			if(pId != null){
				productType = TYPE_SPECIAL_START;
			}else{
				productType = TYPE_NORMAL;
			}
		}
		formYet = getResources().getString(R.string.product_details_share_yet);
		formLast = getResources().getString(
				R.string.product_details_share_last);
		kanner_details.isSquare(true);
		kanner_details.isWheel(false);
		// Only normal products fetch here; for other types the fetch comes from onResume, which
		// calls getData whenever productType isn't TYPE_NORMAL.
		if(productType == TYPE_NORMAL){
			getData();
		}else{
			// Starts at 86,400,000 ms, which is 24 hours; in the waiting phase updata replaces it
			// with pre_time minus now, and the running ticks pick that value up.
			count_down = 86400000;
			Runnable runnable_count_down = new Runnable(){
				@Override
				public void run() {
					// Each tick takes 1000 ms off and re-posts itself. For example, 2500 becomes
					// 1500, then 500; at 500 it stops and switches to the purchase bar.
					if(count_down > 1000){
						count_down = count_down - 1000;
						tv_details_count_down.setText(CommonUtil.calculatTime(count_down));
						handler_count_down.postDelayed(this, 1000);
					}else{
						productType = TYPE_SPECIAL_CAN;
						showBottom(productType);
					}
				}
				
			};
			// The first tick runs at once on this thread and later ticks go through
			// handler_count_down; onDestroy removes any pending tick.
			runnable_count_down.run();
		}
	}

	@Override
	protected void setListener() {
		iv_details_top.setOnClickListener(this);
		view_container
		.setOnViewChangeListener(new ViewContainer.OnViewChangeListener() {
			@Override
			public void OnViewChange(int view) {
				mCurrentViewIndex = view;
				if (mCurrentViewIndex == 1) {
					iv_details_top.setVisibility(View.VISIBLE);
					if(webview.getUrl() == null){
						updataWebView();
					}
				} 
			}
		});
		sv_details
				.setScrollChangedListener(new DetailScrollView.ScrollChangedListener() {
					@Override
					public void onScrollChanged(DetailScrollView scrollView,
							int x, int y, int oldx, int oldy) {
					}

					@Override
					public void onScrollChanged(int y) {
						// The back-to-top button appears once the detail page has scrolled more
						// than 50 pixels.
						if (y > 50) {
							iv_details_top.setVisibility(View.VISIBLE);
						} else {
							iv_details_top.setVisibility(View.GONE);
						}
					}
				});
		ll_detail_topic_most.setOnClickListener(this);
		bt_details_more.setOnClickListener(this);
		bt_details_buy.setOnClickListener(this);
		btDetailsAddShopcart.setOnClickListener(this);
		rl_details_shop_cart.setOnClickListener(this);
		bt_details_share.setOnClickListener(this);
		ibt_details_like.setOnClickListener(this);
		bt_details_purchase.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.ll_detail_topic_most:
			// The tag is set by updateTopic to 0 for an official recommendation, 1 for a user
			// message, or -1 for anything else; for -1, neither branch opens a page.
			int type = Integer.valueOf(v.getTag().toString());
			if(type == 1){// 用户留言
				if (!TextUtils.isEmpty(topicList.list.get(0).id)) {
					if (bundle == null) {
						bundle = new Bundle();
					}
					// The bundle field is reused for outgoing extras and cleared first, so only
					// this key is passed on.
					bundle.clear();
					bundle.putString("topicId", topicList.list.get(0).id);
					startActivity(TopicDetailUserActivity.class, bundle);
				}
			}else if(type == 0){// 官方推荐
				if (!TextUtils.isEmpty(topicList.list.get(0).detail)) {
					if (bundle == null) {
						bundle = new Bundle();
					}
					bundle.clear();
					bundle.putString("url", topicList.list.get(0).detail);
					startActivity(WebViewActivity.class, bundle);
				}
			}
			break;
		case R.id.bt_details_more:
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("sku", sku);
			startActivity(ProductDetailsMoreActivity.class, bundle);
			break;
		case R.id.rl_details_shop_cart:
			startActivity(ShopCartActivity.class);
			break;
		case R.id.bt_details_add_shopcart:// 加入购物车
			// For example, with limitMin 2 and inventory 1 the hint toast shows instead of a
			// request being sent.
			if(inventory >= limitMin){
				if (UserInfoUtil.getUserLoginState(ProductDetailsActivity.this)) {
					addShopCart(limitMin);
				} else {
					startActivity(SignInActivity.class);
					showShortToast(R.string.hint_login);
				}
			}else{
				showShortToast(R.string.product_detail_select_hint_max);
			}
			break;
		case R.id.bt_details_buy:// 立即购买
			// isloading is true while getData's request, or the topic request that follows it, or
			// an addShopCart request is still pending, so the purchase values may not be ready
			// yet.
			if(isloading){
				showShortToast(R.string.http_loading);
				return;
			}
			// The cart add is sent asynchronously and the selection page opens without waiting for
			// it. It opens even when the add is skipped because the user isn't logged in.
			if (canAddShopCart && inventory >= limitMin) {
				if (UserInfoUtil.getUserLoginState(ProductDetailsActivity.this)) {
					addShopCart(limitMin);
				}
			}
			Bundle bundle_select = new Bundle();
			bundle_select.putString("sku", sku);
			bundle_select.putFloat("price", salesPrice);
			bundle_select.putInt("min", limitMin);
			bundle_select.putInt("num", limitNum);
			bundle_select.putInt("inventory", inventory);
			Intent intent_select = new Intent();
			intent_select.setClass(ProductDetailsActivity.this, ProductDetailSelect.class);
			intent_select.putExtras(bundle_select);
			startActivity(intent_select);
			break;
		case R.id.bt_details_share:
			if (mShareUtil == null) {
				mShareUtil = new ShareUtil(ProductDetailsActivity.this);
			}
			if (mainImages != null && mainImages.length > 0) {
				// The like-product share text is made from pId, limPrice, salesPrice, title and
				// refPrice, and links to a page built from pId.
				mShareUtil.shareWebSite("NO." + pId + " 随手点赞," + limPrice + "元抢大牌", ""
								+ limPrice
								+ "元抢购价值"
								+ salesPrice
								+ "元的"
								+ title + ",日本店头价" + refPrice + "円。", mainImages[0],
						"http://www.mall.example/bargainPage/getLikeProdPage?id=" + pId);
			} else {
				mShareUtil.shareWebSite("NO." + pId + " 随手点赞," + limPrice + "元抢大牌", ""
								+ limPrice
								+ "元抢购价值"
								+ salesPrice
								+ "元的"
								+ title
								+ ",日本店头价"
								+ refPrice + "円。",
								R.drawable.ic_launcher,
								"http://www.mall.example/bargainPage/getLikeProdPage?id=" + pId);
			}
			break;
		case R.id.ibt_details_like:
			addLikeProd();
			break;
		case R.id.bt_details_purchase:
			if(isloading){
				showShortToast(R.string.http_loading);
				return;
			}
			accApp();
			break;
		case R.id.iv_details_top://点击置顶
			// On the web page it first switches back to the detail page and then scrolls that to
			// the top.
			if(mCurrentViewIndex == 0){
				sv_details.smoothScrollTo(0, 0);
			}else if(mCurrentViewIndex == 1){
				view_container.changeView();
				sv_details.smoothScrollTo(0, 0);
			}
			break;
		}
	}
	
	
	/**
	 * 点赞
	 */
	private void addLikeProd() {
		// Sends the like for pId on behalf of the current user id.
		RequestParams params = new RequestParams();
		params.put("id", pId);
		params.put("uId", UserInfoUtil.getUserId(ProductDetailsActivity.this));
		FGHttpClient.doGet(Config.getAddLikeProdUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = new String(responseBody);
							final BaseBean baseBean = GsonTools.changeGsonToBean(
									result, BaseBean.class);
							// Any non-empty msg reloads the detail through getData so the counts
							// and phase refresh, and the toast depends on the code; only "001"
							// marks the like button as selected.
							if (!TextUtils.isEmpty(baseBean.msg)) {
								getData();
								if ("001".equals(baseBean.msg)) {
									ibt_details_like.setSelected(true);
									showShortToast("点赞成功");
								} else if ("002".equals(baseBean.msg)) {
									showShortToast("已达到点赞数");
								} else if ("003".equals(baseBean.msg)) {
									showShortToast("已点过赞,请勿重复操作");
								} else if ("004".equals(baseBean.msg)) {
									showShortToast("扣减积分失败");
								} else {
									showShortToast(R.string.http_default);
								}
							} else {
								showShortToast(R.string.http_default);
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showShortToast(R.string.http_default);
					}
				});
	}

	private boolean isloading = false;//标记数据正在加载
	/**
	 * 获取商品信息
	 */
	private void getData() {
		// isloading stays true until a callback clears it. On success the progress dialog stays up
		// through updata and is dismissed by getTopic's callback.
		isloading = true;
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("sku", sku);
		// Sent only in like mode.
		if(productType != TYPE_NORMAL){
			params.put("pid", pId);
			params.put("uId", UserInfoUtil.getUserId(ProductDetailsActivity.this));
		}
		FGHttpClient.doGet(Config.getProdDetailPage(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						isloading = false;
						try {
							// new String(byte[]) decodes with the platform's default charset.
							String result = new String(responseBody);
							productDetail = GsonTools.changeGsonToBean(result,
									ProdDetailPage.class);
							// The parsed bean is kept in productDetail, and updata reads it after
							// the handler message.
							if (productDetail.success) {
								handler.sendEmptyMessage(WHAT_SKU);
							} else {
								if(mPD.isShowing())mPD.dismiss();
								showShortToast(R.string.http_default);
							}
						} catch (Exception e) {
							if(mPD.isShowing())mPD.dismiss();
							showShortToast(R.string.http_default);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if(mPD.isShowing())mPD.dismiss();
						isloading = false;
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 获取主题信息
	 */
	private void getTopic() {
		RequestParams params = new RequestParams();
		// Requests just one item on the first page; totalRow in the reply tells updateTopic
		// whether more exist.
		params.put("pageNum", 1);
		params.put("pageSize", 1);
		params.put("freetoken", UserInfoUtil.getUserToken(ProductDetailsActivity.this));
		params.put("type", -1);
		params.put("sku", sku);
		params.put("order", 1);
		FGHttpClient.doGet(Config.getTopicList(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Ends the loading state that getData started, and closes its dialog.
						isloading = false;
						if(mPD.isShowing())mPD.dismiss();
						try {
							String result = new String(responseBody);
							topicList = GsonTools.changeGsonToBean(result,
									TopicList.class);
							// Status 4000 or 5000 is treated as a lost login: stored user info is
							// cleared and the sign-in screen opens.
							if (topicList.status == 4000
									|| topicList.status == 5000) {
								UserInfoUtil.cleanUserInfo(ProductDetailsActivity.this);
								showShortToast(R.string.hint_login_failure);
								startActivity(SignInActivity.class);
							} else {
								handler.sendEmptyMessage(WHAT_TOPIC);
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						isloading = false;
						if(mPD.isShowing())mPD.dismiss();
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 获取购物车个数
	 */
	private void getCartCount() {
		// Runs only for a logged-in user with a non-empty id; otherwise the badge keeps its last
		// state.
		if (UserInfoUtil.getUserLoginState(ProductDetailsActivity.this) && !"".equals(UserInfoUtil.getUserId(ProductDetailsActivity.this))) {
			RequestParams params = new RequestParams();
			params.put("uId", UserInfoUtil.getUserId(ProductDetailsActivity.this));
			FGHttpClient.doGet(Config.getCartCount(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String result = new String(responseBody);
								cartCountBean = GsonTools.changeGsonToBean(result,
										CartCount.class);
								if (cartCountBean.success) {
									// Stored in the field before posting, because
									// updataShopCartCount reads the field rather than the message.
									shopCartCount = cartCountBean.infos.count;
									handler.sendEmptyMessage(WHAT_CART_COUNT);
								}
							} catch (Exception e) {
								showShortToast(R.string.http_exception);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showShortToast(R.string.http_default);
						}
					});
		}
	}

	/**
	 * 
	 * 添加购物车
	 * 
	 * @param count
	 *            添加数量
	 */
	private void addShopCart(int count) {
		// A reply with success false only clears isloading, and no toast is shown.
		isloading = true;
		RequestParams params = new RequestParams();
		params.put("sku", sku);
		params.put("count", count);
		params.put("uId", UserInfoUtil.getUserId(ProductDetailsActivity.this));
		FGHttpClient.doPost(Config.addCart(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						isloading = false;
						try {
							String result = new String(responseBody);
							final BaseBean baseBean = GsonTools.changeGsonToBean(
									result, BaseBean.class);
							if (baseBean.success) {
								handler.sendEmptyMessage(WHAT_ADD_CART);
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						isloading = false;
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 获取订单信息，进入订单确认页面
	 */
	private void accApp() {
		mPD.show();
		RequestParams params = new RequestParams();
		// productsJson is a one-element array holding sku with quantity 1, so this path always
		// orders one unit.
		params.put("freetoken", UserInfoUtil.getUserToken(ProductDetailsActivity.this));	
		try {
				JSONArray jsonArray = new JSONArray();
				JSONObject json = new JSONObject();
				json.put("sku", sku);
				json.put("quantity", 1);
				jsonArray.put(json);	
				params.put("productsJson", jsonArray.toString());	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FGHttpClient.doPost(Config.accApp(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(mPD.isShowing())mPD.dismiss();
						try {
							String result = new String(responseBody);
							accBean = GsonTools.changeGsonToBean(result,
									AccApp.class);
							if (accBean.status == 4000
									|| accBean.status == 5000) {
								UserInfoUtil.cleanUserInfo(ProductDetailsActivity.this);
								showShortToast(R.string.hint_login_failure);
								startActivity(SignInActivity.class);
							} else {
								// On success, handler puts accBean into the extras and opens order
								// confirmation; otherwise the server's msg is shown.
								if(accBean.success){
									handler.sendEmptyMessage(WHAT_BALANCE);
								}else{
									showShortToast(accBean.msg);
								}
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if(mPD.isShowing())mPD.dismiss();
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 把inputstream转换为byte[]
	 */
	public static byte[] readInputStream(InputStream inputStream)
			throws IOException {
		// Copies the stream in chunks of up to 1024 bytes until read returns -1. The input stream
		// is left open for the caller to close.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * 请求结果回到主线程更新界面
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_SKU:
				updata();
				break;
			case WHAT_TOPIC:
				updateTopic();
				break;
			case WHAT_CART_COUNT:
				updataShopCartCount();
				break;
			case WHAT_ADD_CART:// 加入购物车成功后
				// Result code 1 tells the calling screen that an item was added, and the badge is
				// refreshed.
				setResult(1);
				getCartCount();
				break;
			case WHAT_BALANCE:
				if (bundle == null) {
					bundle = new Bundle();
				}
				// The bundle isn't cleared here, so any keys already in it go along with
				// "balance".
				bundle.putSerializable("balance", accBean);
				startActivity(OrderConfirmationActivity.class,bundle);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		animFinish();
	}

	private void updata() {
		// 商品图片地址集合
		String strMainImage = productDetail.infos.product.mainImage;
		if (strMainImage != null && !"".equals(strMainImage)) {
			mainImages = strMainImage.split(",");
			kanner_details.setImagesUrl(mainImages, 3);
		}
		String strLimitMin = productDetail.infos.product.limitMin;
		// These are parsed only when present; otherwise the defaults of 1 and -1 stay.
		if(strLimitMin != null && !"".equals(strLimitMin)){
			limitMin = Integer.parseInt(strLimitMin);
		}
		String strLimitNum = productDetail.infos.product.limitNum;
		if(strLimitNum != null && !"".equals(strLimitNum)){
			limitNum = Integer.parseInt(strLimitNum);
		}
		inventory = productDetail.infos.count.quantity;
		// 标题
		title = productDetail.infos.product.productName;
		tvDetailTitle.setText(title);
		// 描述
		describe = productDetail.infos.product.subtitle;
		if (!TextUtils.isEmpty(describe)) {
			tv_detail_describe.setVisibility(View.VISIBLE);
			tv_detail_describe.setText(describe);
		} else {
			tv_detail_describe.setVisibility(View.GONE);
		}
		// A like state of "on" turns on like mode even when the intent carried no pId.
		if(productDetail.infos.likePro != null ){
			if("on".equals(productDetail.infos.likePro.state)){
				productType = TYPE_SPECIAL_START;
			}
		}
		// 价格
		limPrice = productDetail.infos.product.limPrice;
		salesPrice = productDetail.infos.product.salesPrice;
		refPrice = productDetail.infos.product.refPrice;
		// Normal products show the domestic label and salesPrice. Like products show limPrice,
		// with refPrice struck through in gray.
		if(productType == TYPE_NORMAL){
			tv_detail_type_label.setText(getResources().getString(R.string.domestic_price));
			tvDetailsPriceReference.setText(String.format(getResources().getString(R.string.price_japan),
					refPrice));
			tvDetailPrice.setText(String.format(getResources().getString(R.string.price_china),
					salesPrice));
		}else{
			tv_detail_type_label.setText(getResources().getString(R.string.product_details_price_one_sale));
			ColorStateList cs_gray = getResources().getColorStateList(R.color.gray_line);
			tvDetailsPriceReference.setTextColor(cs_gray);
			tvDetailsPriceReference.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_details_code_equal.setVisibility(View.GONE);
			tvDetailsPriceReference.setText(String.format(getResources().getString(R.string.price_japan),
					refPrice));
			tvDetailPrice.setText(String.format(getResources().getString(R.string.price_china),
					limPrice));
		}
		// Status "N" disables both buying and adding to the cart.
		if (productDetail.infos.product.status.equals("N")) {// 不可购买
			bt_details_buy.setEnabled(false);
			btDetailsAddShopcart.setEnabled(false);
		}
		if (productDetail.infos.product.shopCartAdd != null
				&& productDetail.infos.product.shopCartAdd.equals("0")) {// 不可加入购物车
			canAddShopCart = false;
			btDetailsAddShopcart.setVisibility(View.GONE);
		}
		
		if (productDetail.infos.likePro != null) {
			// 要达到的点赞数
			like_pro_total = productDetail.infos.likePro.total;
			// 达到的点赞数
			like_pro_tot_num = productDetail.infos.likePro.tot_num;
			pre_time = productDetail.infos.likePro.pre_time;
			d_time = productDetail.infos.likePro.d_time;
			// For example, total 100 and tot_num 40 with pre_time 0 gives the collecting phase,
			// showing 40 so far and 60 to go. Otherwise, with sta "1" and a pre_time set, the
			// current time picks waiting, purchase, or purchase disabled after d_time; any other
			// sta means not successful.
			if ((like_pro_tot_num < like_pro_total) && pre_time == 0) {
				productType = TYPE_SPECIAL_START;
				tv_details_share_yet.setText(String.format(formYet, like_pro_tot_num));// 已有
				// Clamped so the remaining count never shows a negative number.
				int lastNum = (like_pro_total - like_pro_tot_num > 0) ? (like_pro_total - like_pro_tot_num)
						: 0;
				tv_details_share_last.setText(String.format(formLast, lastNum));// 还差
				if ("1".equals(productDetail.infos.likePro.sta)) {
					ibt_details_like.setSelected(true);
				}
			} else {
				if("1".equals(productDetail.infos.likePro.sta)){
					// When sta is "1" but pre_time is 0, no branch applies and productType keeps
					// its earlier value.
					if(pre_time > 0){
						long now_time = System.currentTimeMillis();
						if(now_time < pre_time){
							productType = TYPE_SPECIAL_WAIT;
							count_down = pre_time - now_time;
						}else if(now_time < d_time){
							productType = TYPE_SPECIAL_CAN;
							quantity = productDetail.infos.likePro.quantity;
							if(quantity > 0){
								setPurchaseEnable(true);
							}else{
								setPurchaseEnable(false);
							}
						}else{
							productType = TYPE_SPECIAL_CAN;
							setPurchaseEnable(false);
						}
					}
				}else{
					productType = TYPE_SPECIAL_CANT;
				}
			}
			
		}
		// The bar is chosen only after every phase rule above has run; getTopic then ends the
		// loading chain.
		showBottom(productType);
		// 获取用户留言
		getTopic();
	}
	
	private void showBottom(int productType){
		// Hides every bar and then shows only the one at index productType.
		for(int i=0;i<bottom_bars.length;i++){
			bottom_bars[i].setVisibility(View.GONE);
		}
		bottom_bars[productType].setVisibility(View.VISIBLE);
	}
	
	/**
	 * When disabled, the purchase button shows the sold-out text.
	 */
	private void setPurchaseEnable(boolean enabled){
		bt_details_purchase.setEnabled(enabled);
		bt_details_purchase.setText(enabled ? getResources().getString(R.string.product_details_purchase)
				: getResources().getString(R.string.product_details_sold_out) );
	}

	private void updateTopic() {
		// With no topics the whole block is hidden, and the click tag keeps any earlier value.
		if (null != topicList.list && topicList.list.size() > 0) {
			ll_detail_topic.setVisibility(View.VISIBLE);
			iv_detail_topic_time.setText(CommonUtil.formatDate(
					"yyyy-MM-dd HH:mm", topicList.list.get(0).time));
			ll_detail_topic.setTag(topicList.list.get(0).type);
			if (topicList.list.get(0).type == 0) {// 官方推荐
				iv_detail_topic_face.setImageResource(R.drawable.official_face);
				iv_official_k.setVisibility(View.VISIBLE);
				iv_official_v.setVisibility(View.VISIBLE);
				ll_detail_topic_most.setTag(0);
				iv_detail_topic_name.setText(getResources().getString(R.string.app_name) + "推荐");
				iv_detail_topic_message.setText(topicList.list.get(0).title);
			} else if (topicList.list.get(0).type == 1) {// 用户留言
				ImageLoaderUtil.displayImage(topicList.list.get(0).face,
						iv_detail_topic_face, R.drawable.avatar_default);
				iv_official_k.setVisibility(View.GONE);
				iv_official_v.setVisibility(View.GONE);
				ll_detail_topic_most.setTag(1);
				String userName = topicList.list.get(0).customer_name;
				// A name that looks like a phone number is masked by hideTelephone before it is
				// shown.
				if (userName != null && InputFormatUtil.isTelephone(userName)) {
					userName = InputFormatUtil.hideTelephone(userName);
				}
				iv_detail_topic_name.setText(userName);
				iv_detail_topic_message.setText(topicList.list.get(0).message);
			} else {
				ll_detail_topic_most.setTag(-1);
			}
			// Only one topic is loaded, so "more" appears only when the total is above one.
			if (topicList.totalRow > 1) {
				bt_details_more.setVisibility(View.VISIBLE);
			} else {
				bt_details_more.setVisibility(View.GONE);
			}
		} else {// 无留言
			ll_detail_topic.setVisibility(View.GONE);
		}
	}

	private void updataShopCartCount() {
		// The badge is hidden at zero or below, and shows the count otherwise.
		if (shopCartCount > 0) {
			tvMessageNumber.setVisibility(View.VISIBLE);
			tvMessageNumber.setText(shopCartCount+"");
		} else {
			tvMessageNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载网页
	 */
	private void updataWebView() {
		// 内容图片地址集合
		String imageUrlStr = productDetail.infos.product.imageUrl;
		String[] imageUrls = null;
		if (!TextUtils.isEmpty(imageUrlStr)) {
			imageUrls = imageUrlStr.split(",");
		}else{
			// Returning here loads nothing, so getUrl stays null and the next switch to the web
			// page tries again.
			return;
		}
		StringBuffer data = new StringBuffer();
		data.append(getResources().getString(R.string.product_details_http_head));
		for (int i = 0; i < imageUrls.length; i++) {
			data.append("<img src=\"");
			data.append(imageUrls[i]+ImageLoaderUtil.getImageWidthSize(4));
			data.append("\"/>");
		}
		data.append(getResources().getString(R.string.product_details_http_foot));
		webview.loadDataWithBaseURL("", data.toString(), "text/html", "utf-8","");
	}
	
	/**
	 * Bound to the main thread's looper, so countdown ticks may update the countdown text.
	 */
	private Handler handler_count_down = new Handler();
	/**
	 * Makes sure the sign-in redirect in onResume happens only once per activity instance.
	 */
	private boolean isHint = false;

	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks so they don't run against views after the activity is
		// destroyed.
		handler_count_down.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Like products reload on every resume so counts and phase stay current. When not logged
		// in, the first resume only redirects to sign-in and skips the cart count; later resumes
		// load anyway and repeat the hint.
		if(productType != TYPE_NORMAL){
			if (UserInfoUtil.getUserLoginState(ProductDetailsActivity.this)) {
				getData();
			} else {
				if(!isHint){
					isHint = true;
					startActivity(SignInActivity.class);
					showShortToast(R.string.hint_login);
					return;
				}else{
					getData();
					showShortToast(R.string.hint_login);
				}
			}
		}
		getCartCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share tool's sign-on handler for this request code, so a share
		// that needed a platform login can finish.
		if(mShareUtil != null){
			UMSsoHandler ssoHandler = mShareUtil.getUMSocialService().getConfig()
					.getSsoHandler(requestCode);
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data); 
			}
		}
	}
}
