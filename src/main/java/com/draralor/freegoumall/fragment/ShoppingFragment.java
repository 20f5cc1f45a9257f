/*
 * Drives the shopping home screen. When the network is connected, it builds the side category menu
 * from resource arrays, shows the refresh spinner, and requests liked products; only after that
 * succeeds does it request the main page, feed both results into one RecyclerViewAdapter and cache
 * them in the local DAO tables on a pool thread. When offline, it reads those same tables in the
 * background and builds the adapter from them. The cart badge is refreshed on resume and when the
 * fragment is shown again, with the update posted through the handler. A local LIKE_LOGIN
 * broadcast opens sign-in, and a successful result reloads only the liked-products entry.
 */
package com.draralor.freegoumall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.SimpleDrawerListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.CategProdActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SearchProductActivity;
import com.draralor.freegoumall.ShopCartActivity;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.adapter.RecyclerViewAdapter;
import com.draralor.freegoumall.adapter.ShoppingFragMenuLVAdapter;
import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.bean.BarMainPage.Banner;
import com.draralor.freegoumall.bean.BarMainPage.BarMainInfo;
import com.draralor.freegoumall.bean.BarMainPage.EveryoneBuy;
import com.draralor.freegoumall.bean.BarMainPage.PosterRecm;
import com.draralor.freegoumall.bean.BarMainPage.Special;
import com.draralor.freegoumall.bean.BarMainPage.StaffPicks;
import com.draralor.freegoumall.bean.CartCount;
import com.draralor.freegoumall.bean.LikeProd;
import com.draralor.freegoumall.bean.LikeProd.LikeProdInfo;
import com.draralor.freegoumall.bean.ShpMenuBean;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.db.ShpBannerDao;
import com.draralor.freegoumall.db.ShpEryoneBuyDao;
import com.draralor.freegoumall.db.ShpLikeDao;
import com.draralor.freegoumall.db.ShpPosterRecmDao;
import com.draralor.freegoumall.db.ShpSpecialDao;
import com.draralor.freegoumall.db.ShpStaffPicksDao;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyHandler;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.ThreadPoolUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 *  购物Fragment
 */
public class ShoppingFragment extends BaseFragment implements OnRefreshListener{

	/**
	 * 跳转到登录页面请求码
	 */
	private static final int REQUEST_CODE_LOGIN = 0x00;
	
	/**
	 * 获取购物车数量
	 */
	private static final int WHAT_CART_COUNT = 0x00;
	/**
	 * The left toolbar icon opens and closes the drawer, and its image is swapped to match isOpen.
	 */
	private ImageView iv_tb_left;
	private ImageView iv_tb_right;
	private RelativeLayout rl_search_content;
	/**
	 * The cart badge inside the include_right view; the handler shows it only when shopCartCount
	 * is above zero.
	 */
	private TextView tv_message_number;
	/**
	 * Written in the cart-count network callback and read in handleMessage, so the message must be
	 * sent after the field is set.
	 */
	private int shopCartCount = 0;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	//RecyclerView控件对象
	private RecyclerView mRecyclerView;
	//线性布局管理器
	private LinearLayoutManager linearLayoutManager;
	private DrawerLayout mDrawerLayout;
	//购物Fragment主菜单
	private LinearLayout shoppingMenu;
	//购物Fragment侧滑菜单ListView
	private ListView mMenuListView;
	/**
	 * Kept in sync by the drawer listener; onClick reads it to choose between closing and opening.
	 */
	private boolean isOpen = false;
	/**
	 * Read from the application resources when the field is initialized. initMenuData indexes name
	 * and categId with the same index as this array, so both need at least as many entries as
	 * there are icons.
	 */
	private TypedArray imageId = DraraLorApp.app.getResources().
			obtainTypedArray(R.array.shp_frag_categs_icon);
	private String[] name = DraraLorApp.app.getResources()
			.getStringArray(R.array.shp_frag_categs_name);
	private int[] categId = DraraLorApp.app.getResources()
			.getIntArray(R.array.shp_frag_categs_id);
	//购物主菜单数据集合对象
	List<ShpMenuBean> menuList = new ArrayList<ShpMenuBean>();
	
	/**
	 * One Bundle is reused for every menu click and cleared before each use.
	 */
	private Bundle bundle;
	//购物车商品数量
	private CartCount cartCountBean;
	/**
	 * Holds the latest successful liked-products response. loadBarMainPageTask hands it to the
	 * adapter and passes its infos to saveDataToDB, so it must be set before the main page request
	 * completes.
	 */
	private LikeProd likeProd;
	
	/**
	 * RecyclerView数据适配对象
	 */
	private RecyclerViewAdapter recyclerViewAdapter;
	
	private LinearLayout ll_parent;
	
	/**
	 * Registered in initView and unregistered in onDetach.
	 */
	private LocalBroadcastManager broadcastManager;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_shopping;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		ll_parent = (LinearLayout) rootView.findViewById(R.id.ll_parent);
		iv_tb_left = (ImageView) rootView.findViewById(R.id.iv_tb_left);
		iv_tb_right = (ImageView) rootView.findViewById(R.id.iv_tb_right);
		rl_search_content = (RelativeLayout) rootView.findViewById
											(R.id.rl_search_content);
		tv_message_number = (TextView) rootView.findViewById
												(R.id.include_right).
												findViewById(R.id.tv_message_number);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById
												(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(
									R.color.swipe_refresh_01, 
									R.color.swipe_refresh_02);
		// The pull distance, in pixels, needed before onRefresh fires.
		mSwipeRefreshLayout.setDistanceToTriggerSync(100);
		
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.frag_shopping_recycler_view);
		linearLayoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		
		mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.frag_shopping_drawer_layout);
		shoppingMenu = (LinearLayout) rootView.findViewById(R.id.frag_shopping_menu);
		mMenuListView = (ListView) rootView.findViewById(R.id.frag_shopping_menu_list);
		
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Sign-in requests arrive here from elsewhere in the app through this action; the matching
		// unregister is in onDetach.
		broadcastManager.registerReceiver(receiver, new IntentFilter("com.draralor.freegoumall.LIKE_LOGIN"));
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// On KitKat and later, the root is padded down by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//状态栏高度
			int top = ScreenUtil.getStatusHeight(getActivity());
			ll_parent.setPadding(0, top, 0, 0);
		}
		// Online start builds the menu and loads fresh data. Offline start skips the menu and
		// shows only cached content.
		if (NetUtil.isConnected(context)) {
			//初始化侧滑菜单数据
			initMenuData();
			//设置进入时自动下拉刷新
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
			// true makes the liked-products success handler go on to load the main page, and that
			// call is what stops the spinner.
			loadLikeProdTask(true);
			
		} else {
			loadLocalData();
		}
	}
	
	/**
	 * 获取本地缓存数据
	 */
	private void loadLocalData() {
		// Runs on the thread pool. Any table with zero rows leaves its list null, and those nulls
		// are passed straight to the adapter.
		Runnable loadLocalTask = new Runnable() {
			
			@Override
			public void run() {
				ShpBannerDao shpBannerDao = new ShpBannerDao(context);
				ArrayList<Banner> banners = null;
				if (shpBannerDao.getTotalCount() > 0) {
					banners = shpBannerDao.queryAll();
				}
				ShpLikeDao shpLikeDao = new ShpLikeDao(context);
				LikeProdInfo likeProdInfo = null;
				if (shpLikeDao.getTotalCount() > 0) {
					likeProdInfo = shpLikeDao.queryAll();
				}
				ShpSpecialDao shpSpecialDao = new ShpSpecialDao(context);
				ArrayList<Special> specials = null;
				if (shpSpecialDao.getTotalCount() > 0) {
					specials = shpSpecialDao.queryAll();
				}
				ShpPosterRecmDao shpPosterRecmDao = new ShpPosterRecmDao(context);
				ArrayList<PosterRecm> posterRecms = null;
				if (shpPosterRecmDao.getPosterTotalCount() > 0) {
					posterRecms = shpPosterRecmDao.queryAll();
				}
				ShpStaffPicksDao shpStaffPicksDao = new ShpStaffPicksDao(context);
				ArrayList<StaffPicks> staffPicks = null;
				if (shpStaffPicksDao.getTotalCount() > 0) {
					staffPicks = shpStaffPicksDao.queryAll();
				}
				ShpEryoneBuyDao shpEryoneBuyDao = new ShpEryoneBuyDao(context);
				ArrayList<EveryoneBuy> everyoneBuys = null;
				if (shpEryoneBuyDao.getTotalCount() > 0) {
					everyoneBuys = shpEryoneBuyDao.queryAll();
				}
				// The mapping here is the reverse of saveDataToDB. banList holds banners, bList
				// specials, gList posterRecms, nProdList staffPicks and sProdList everyoneBuys.
				final BarMainInfo infos = new BarMainInfo();
				infos.banList = banners;
				infos.bList = specials;
				infos.gList = posterRecms;
				infos.nProdList = staffPicks;
				infos.sProdList = everyoneBuys;
				final LikeProd likeProd = new LikeProd();
				likeProd.infos = likeProdInfo;
				
				// The fragment may have been detached by the time the worker finishes; with no
				// activity, the UI step is skipped.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// An adapter is created only if none exists; an existing adapter is
						// reattached without the cached data.
						if (recyclerViewAdapter == null) {
							recyclerViewAdapter = new RecyclerViewAdapter(context, likeProd, infos);
						}
						mRecyclerView.setAdapter(recyclerViewAdapter);
					}
				});
				
			}
		};
		ThreadPoolUtil.getInstance().execute(loadLocalTask);
	}
	
	/**
	 * 初始化菜单数据
	 */
	private void initMenuData() {
		// The entries line up by index: entry i pairs icon i with name[i] and categId[i]. For
		// example, i = 2 uses the third icon, the third name and the third id. A non-resource icon
		// entry yields 0.
		for (int i = 0; i < imageId.length(); i++) {
			ShpMenuBean shpMenuBean = new ShpMenuBean();
			shpMenuBean.imageId = imageId.getResourceId(i, 0);
			shpMenuBean.name = name[i];
			shpMenuBean.categoryId = categId[i];
			menuList.add(shpMenuBean);
		}
		// Releases the TypedArray once the loop is done; it cannot be read again after this.
		imageId.recycle();
		mMenuListView.setAdapter(new ShoppingFragMenuLVAdapter(context, menuList));
		//侧滑菜单listView点击监听
		mMenuListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Resets the icon because the drawer is closed programmatically; the drawer
				// listener does the same when the close finishes.
				iv_tb_left.setImageResource(R.drawable.selector_bt_drawable_menu);
				mDrawerLayout.closeDrawer(shoppingMenu);
				ShpMenuBean menuBean = menuList.get(position);
				if (bundle == null) {
					bundle = new Bundle();
				}
				// Clearing first keeps stale keys from an earlier click out of the new request.
				bundle.clear();
				bundle.putInt("categId", menuBean.categoryId);
				bundle.putString("categName", menuBean.name);
				startActivity(CategProdActivity.class, bundle);
			}
		});
	}
	
	/**
	 * 获取喜欢商品数据
	 * @param isLoadMainPage 是否加载购物主页
	 */
	private void loadLikeProdTask(final boolean isLoadMainPage) {
		String userId = UserInfoUtil.getUserId(getActivity());
		ReqNetCallBack<LikeProd> netCallBack = new ReqNetCallBack<LikeProd>(LikeProd.class);
		FGHttpClient.doGet(Config.getLikeProdInfoUrl()+"?uId="+userId, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			
			@Override
			public <T> void onSuccessResp(T data) {
				// A null body only stops the spinner, with no toast. An unsuccessful body also
				// shows load_fail.
				if (data == null) {
					mSwipeRefreshLayout.setRefreshing(false);
					return;
				}
				likeProd = (LikeProd) data;
				if (!likeProd.success) {
					mSwipeRefreshLayout.setRefreshing(false);
					showShortToast(R.string.load_fail);
					return;
				}
				// true comes from initData and onRefresh and chains into the main page request.
				// false comes from the login result and updates only the liked entry.
				if (isLoadMainPage) {
					loadBarMainPageTask();
				} else {
					// Before any adapter exists there is nothing to update, so the login-triggered
					// reload is dropped.
					if (!isLoadMainPage && recyclerViewAdapter == null) {
						return;
					}
					// Replaces the data of adapter entry 1 with the new liked-products response.
					recyclerViewAdapter.setItemDataChanged(1, likeProd);
				}
			}
			
			@Override
			public <T> void onFailResp(T data) {
				mSwipeRefreshLayout.setRefreshing(false);
				showShortToast(R.string.load_fail);
			}
		});
		
	}

	@Override
	protected void setListener() {
		//给相关控件设置点击监听
		iv_tb_left.setOnClickListener(this);
		iv_tb_right.setOnClickListener(this);
		rl_search_content.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		//主菜单与侧滑菜单打开与关闭监听
		mDrawerLayout.setDrawerListener(new SimpleDrawerListener(){
			
			@Override
			public void onDrawerOpened(View drawerView) {
				iv_tb_left.setImageResource(R.drawable.selector_bt_drawable_tb_close);
				isOpen = true;
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				iv_tb_left.setImageResource(R.drawable.selector_bt_drawable_menu);
				isOpen = false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull while offline only shows a toast and stops the spinner; the cache is not
		// reloaded.
		if (!NetUtil.isConnected(context)) {
			showToast(R.string.not_net_tip);
			mSwipeRefreshLayout.setRefreshing(false);
			return;
		}
		mSwipeRefreshLayout.setRefreshing(true);
		loadLikeProdTask(true);
	}
	
	/**
	 * 获取购物主页面数据
	 */
	private void loadBarMainPageTask() {
		ReqNetCallBack<BarMainPage> netCallBack = new ReqNetCallBack<BarMainPage>(BarMainPage.class);
		FGHttpClient.doGet(Config.getBarMainPageUrl(), netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			
			@Override
			public <T> void onSuccessResp(T data) {
				// The spinner stops on every success callback, before any check of the body.
				mSwipeRefreshLayout.setRefreshing(false);
				if (data == null) {
					return;
				}
				BarMainPage barMain = (BarMainPage) data;
				final BarMainInfo infos = barMain.infos;
				if (!barMain.success || infos == null) {
					showShortToast(R.string.load_fail);
					return;
				}
				// The first load creates and attaches the adapter; later refreshes swap both data
				// sets into the same adapter.
				if (recyclerViewAdapter == null) {
					recyclerViewAdapter = new RecyclerViewAdapter(context, likeProd, infos);
					mRecyclerView.setAdapter(recyclerViewAdapter);
				} else {
					recyclerViewAdapter.setDataChanged(likeProd, infos);
				}
				// Caching happens only after a successful main page response. The liked data comes
				// from the earlier request stored in likeProd.
				saveDataToDB(likeProd.infos, infos);
			}

			@Override
			public <T> void onFailResp(T data) {
				mSwipeRefreshLayout.setRefreshing(false);
				showShortToast(R.string.load_fail);
			}
		});
	}
	
	/**
	 * 保存数据到本地数据库
	 * @param likeInfo 喜欢商品对象
	 * @param mainInfo 最外层封装对象
	 */
	private void saveDataToDB(final LikeProdInfo likeInfo, final BarMainInfo mainInfo) {
		// On the thread pool, each table is emptied if it has rows and then refilled.
		// Recommendation rows are deleted only when poster rows exist.
		Runnable saveTask = new Runnable() {
			
			@Override
			public void run() {
				ShpBannerDao shpBannerDao = new ShpBannerDao(context);
				if (shpBannerDao.getTotalCount() > 0) {
					shpBannerDao.deleteAll();
				}
				shpBannerDao.add(mainInfo);
				ShpLikeDao shpLikeDao = new ShpLikeDao(context);
				if (shpLikeDao.getTotalCount() > 0) {
					shpLikeDao.deleteAll();
				}
				shpLikeDao.add(likeInfo);
				ShpSpecialDao shpSpecialDao = new ShpSpecialDao(context);
				if (shpSpecialDao.getTotalCount() > 0) {
					shpSpecialDao.deleteAll();
				}
				shpSpecialDao.add(mainInfo);
				ShpPosterRecmDao shpPosterRecmDao = new ShpPosterRecmDao(context);
				if (shpPosterRecmDao.getPosterTotalCount() > 0) {
					shpPosterRecmDao.deletePosterAll();
					if (shpPosterRecmDao.getRecmTotalCount() > 0) {
						shpPosterRecmDao.deleteRecmAll();
					}
				}
				shpPosterRecmDao.add(mainInfo);
				ShpStaffPicksDao shpStaffPicksDao = new ShpStaffPicksDao(context);
				if (shpStaffPicksDao.getTotalCount() > 0) {
					shpStaffPicksDao.deleteAll();
				}
				shpStaffPicksDao.add(mainInfo);
				ShpEryoneBuyDao shpEryoneBuyDao = new ShpEryoneBuyDao(context);
				if (shpEryoneBuyDao.getTotalCount() > 0) {
					shpEryoneBuyDao.deleteAll();
				}
				shpEryoneBuyDao.add(mainInfo);
			}
		};
		ThreadPoolUtil.getInstance().execute(saveTask);
	}

	@Override
	public void onClickEffe(View v) {
		// The cart and search views open their screens; any other id is ignored here.
		switch (v.getId()) {
		case R.id.iv_tb_right:
			startActivity(ShopCartActivity.class);
			break;
		case R.id.rl_search_content:
			startActivity(SearchProductActivity.class);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The left icon is handled here directly; every other view is passed to the base class.
		if (v.getId() == R.id.iv_tb_left) {
			if (isOpen) {
				iv_tb_left.setImageResource(R.drawable.selector_bt_drawable_menu);
				mDrawerLayout.closeDrawer(shoppingMenu);
			} else {
				iv_tb_left.setImageResource(R.drawable.selector_bt_drawable_tb_close);
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 *  发送获取购物车数量的请求
	 */
	private void getCartCount() {
		// Proceeds only when the user is logged in and the stored user id is not empty; otherwise
		// the badge keeps its current state.
		if (!(UserInfoUtil.getUserLoginState(getActivity()) && !"".equals(UserInfoUtil.getUserId(getActivity())))) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uId", UserInfoUtil.getUserId(getActivity()));

		ReqNetCallBack<CartCount> netCallBack = new ReqNetCallBack<CartCount>(CartCount.class);
		FGHttpClient.doGet(Config.getCartCount(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
					
			@Override
			public <T> void onSuccessResp(T data) {
				if (data!=null) {
					cartCountBean = (CartCount) data;
					if (cartCountBean.success) {
						// The count is copied from infos.count, and the badge is updated through
						// the handler rather than in the callback.
						shopCartCount = cartCountBean.infos.count;
						handler.sendEmptyMessage(WHAT_CART_COUNT);
					}
				}	
			}
			
			@Override
			public <T> void onFailResp(T data) {}
		});
	}
	
	/**
	 * 处理handler的消息
	 */
	private MyHandler handler =new MyHandler(context) {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CART_COUNT:
				if (shopCartCount > 0) {
					tv_message_number.setVisibility(View.VISIBLE);
					tv_message_number.setText(shopCartCount+"");
				} else {
					tv_message_number.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 reloads only the liked entry, without the main page. Any other result
		// shows the login hint.
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			if (resultCode == 1) {
				loadLikeProdTask(false);
			} else {
				showToast(R.string.hint_login);
			}
			break;
		}
	}

	/**
	 * A LIKE_LOGIN broadcast opens SignInActivity for a result under REQUEST_CODE_LOGIN, which is
	 * handled in onActivityResult.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.draralor.freegoumall.LIKE_LOGIN")) {
				startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
			} 
		}
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in initView so the receiver does not outlive the fragment.
		broadcastManager.unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The cart count is requested on every resume. onHiddenChanged covers show and hide
		// switches, which do not call onResume.
		getCartCount();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getCartCount();
		}
	}
}
