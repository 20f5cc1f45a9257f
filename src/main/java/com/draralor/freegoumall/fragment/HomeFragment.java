/*
 * Runs the home screen: a tab pager with a title bar, a banner that can be closed, and three
 * popups for filtering and for category menus. initView sets up the pager, inflates the popup
 * layouts and builds the arrow animations. initData then finds the banner views and fetches the
 * banner, the filter labels and the version info, so it must run before setListener, which
 * attaches clicks to those banner views. dealLabels turns the labels into popupList for the screen
 * popup. Choices in the popups go out as local broadcasts carrying a label name, and currIndex
 * lets a logo tap refresh the visible page.
 */
package com.draralor.freegoumall.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicSearchActivity;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.adapter.HomeSMenuAdapter;
import com.draralor.freegoumall.adapter.HomeScreenAdapter;
import com.draralor.freegoumall.adapter.HomeTabPagerAdapter;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.FhPict;
import com.draralor.freegoumall.bean.SysLabels;
import com.draralor.freegoumall.bean.YoixiVersion;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.AppManager;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.HorizontalListView;
import com.draralor.freegoumall.view.widget.PagerSlidingTab;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 类说明：首页
 * */
public class HomeFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
		PagerSlidingTab.OnTabClickListener {

	/**
	 * Length in milliseconds of both the open and reset arrow rotations, since
	 * Animation.setDuration takes milliseconds.
	 */
	private static final int DEFAULT_ROTATION_ANIMATION_DURATION = 200;

	private LinearLayout ll_parent;
	private ImageView iv_tb_left;
	private ImageView iv_tb_right;
	private ImageView iv_tb_logo;

	private PopupWindow popupWindow;
	private View viewScreen;
	private HomeScreenAdapter popupAdapter;
	private ExpandableListView popupListview;
	/**
	 * Groups for the screen popup, rebuilt by dealLabels. Each map holds a "name" header, a
	 * "childCount" and keys "childName0" to "childName(n-1)", and onChildClick reads the tapped
	 * child with the same key scheme.
	 */
	public ArrayList<HashMap<String, Object>> popupList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Played on the left title icon: this one when the screen popup opens, resetRotateAnimation
	 * when it is dismissed.
	 */
	private Animation rotateAnimation;
	private Animation resetRotateAnimation;

	private PagerSlidingTab slidingTab;
	private ViewPager mViewPager;
	/**
	 * Index of the selected pager page, set by the page change listener and used by the logo tap
	 * to choose which page's list to refresh.
	 */
	private int currIndex = 0;

	private View viewBeauty;
	private View viewSkin;
	private PopupWindow popupBeauty;
	private PopupWindow popupSkin;
	private HorizontalListView lv_popup_topic_beauty;
	private HorizontalListView lv_popup_topic_skin;

	private ArrayList<HashMap<String, Object>> beautyList;
	private HomeSMenuAdapter beautyAdapter;
	/**
	 * beautyLabel, beautyName and beautyRes are parallel arrays of 14 entries, where index i of
	 * each makes one menu item; the label is what the item's broadcast carries.
	 */
	private String[] beautyLabel = new String[] { "妆前隔离", "唇膏/唇彩", "粉底", "BB霜", "遮瑕", "粉饼", "散粉/蜜粉/定妆粉", "眼影", "眼线笔", "睫毛膏", "眉笔/眉粉",
			"修颜", "腮红", "卸妆" };
	private String[] beautyName = new String[] { "隔离", "唇妆", "粉底", "BB霜", "遮瑕", "粉饼", "定妆", "眼影", "眼线笔", "睫毛膏", "眉笔/眉粉", "修颜", "腮红", "卸妆" };
	private int[] beautyRes = new int[] { R.drawable.beauty01, R.drawable.beauty02, R.drawable.beauty03, R.drawable.beauty04, R.drawable.beauty05,
			R.drawable.beauty06, R.drawable.beauty07, R.drawable.beauty08, R.drawable.beauty09, R.drawable.beauty10, R.drawable.beauty11, R.drawable.beauty12,
			R.drawable.beauty13, R.drawable.beauty14 };

	private ArrayList<HashMap<String, Object>> skinList;
	private HomeSMenuAdapter skinAdapter;
	/**
	 * Parallel skin arrays of 12 entries each, paired by index like the beauty arrays.
	 */
	private String[] skinLabel = new String[] { "洁面", "面膜", "眼膜", "唇膜", "化妆水", "眼霜", "肌底液", "精华", "乳液/面霜", "美妆工具", "美容仪", "防晒/隔离" };
	private String[] skinName = new String[] { "洁面", "面膜", "眼膜", "唇膜", "化妆水", "眼霜", "肌底液", "精华", "乳液/面霜", "美妆工具", "美容仪", "防晒" };
	private int[] skinRes = new int[] { R.drawable.skin01, R.drawable.skin02, R.drawable.skin03, R.drawable.skin04, R.drawable.skin05, R.drawable.skin06,
			R.drawable.skin07, R.drawable.skin08, R.drawable.skin09, R.drawable.skin10, R.drawable.skin11, R.drawable.skin12 };

	/**
	 * One Bundle reused for the search and banner launches; it is cleared before each use so an
	 * extra from the last launch is not carried over.
	 */
	private Bundle bundle;
	private HomeTabPagerAdapter homeTabPagerAdapter;

	private ImageView ivHomeBannerClose;
	private ImageView ivHomeBanner;
	private RelativeLayout rlHomeBanner;

	/**
	 * Link from the banner response's i_url; it stays null until that response arrives and is
	 * passed as the "url" extra when the banner is tapped.
	 */
	private String bannerUrl;
	private YoixiVersion yoixiVersion;

	private ArrayList<String> ages;
	private ArrayList<String> skins;
	/**
	 * Last label chosen in the screen popup. Choosing the all entry leaves it unchanged and sends
	 * it together with onlyLabel set to false.
	 */
	private String labelName = "";

	/**
	 * Set when the user closes the banner, so a banner response that arrives later does not show
	 * it again.
	 */
	private boolean isClose = false;

	private boolean onlyLabel = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		ll_parent = (LinearLayout) rootView.findViewById(R.id.ll_parent);
		iv_tb_left = (ImageView) rootView.findViewById(R.id.iv_tb_left);
		iv_tb_right = (ImageView) rootView.findViewById(R.id.iv_tb_right);
		iv_tb_logo = (ImageView) rootView.findViewById(R.id.iv_tb_logo);
		iv_tb_logo.setImageResource(R.drawable.title_bar_logo);
		iv_tb_logo.setVisibility(View.VISIBLE);
		slidingTab = (PagerSlidingTab) rootView.findViewById(R.id.pager_sliding_tab);
		mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

		// The pager's pages are built through the child fragment manager, so they are nested
		// inside this fragment.
		homeTabPagerAdapter = new HomeTabPagerAdapter(getChildFragmentManager());

		initDisplay();

		// Popup contents are inflated once with no parent, and the PopupWindows created later
		// reuse these same views and their list views.
		viewScreen = View.inflate(getActivity(), R.layout.popup_topic_screen, null);
		viewBeauty = View.inflate(getActivity(), R.layout.popup_topic_beauty, null);
		viewSkin = View.inflate(getActivity(), R.layout.popup_topic_skin, null);

		Interpolator interpolator = new LinearInterpolator();
		// Half turn from 0 to -180 degrees around the icon's centre (0.5 of its own width and
		// height). fillAfter keeps the flipped pose until the reset animation turns it back from
		// -180 to 0.
		rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);
		resetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 19) {
			// 解决全屏模式，状态栏与app冲突
			ll_parent.setPadding(0, ScreenUtil.getStatusHeight(getActivity()), 0, 0);
		}
		
		iv_tb_left.setImageResource(R.drawable.title_bar_screen);
		iv_tb_left.setVisibility(View.VISIBLE);
		iv_tb_right.setImageResource(R.drawable.selector_bt_drawable_search);
		iv_tb_right.setVisibility(View.VISIBLE);
		
		// The banner views are found here rather than in initView, and setListener uses them, so
		// this method has to run first.
		ivHomeBannerClose = (ImageView) rootView.findViewById(R.id.iv_home_banner_close);
		ivHomeBanner = (ImageView) rootView.findViewById(R.id.iv_home_banner);
		rlHomeBanner = (RelativeLayout) rootView.findViewById(R.id.rl_home_banner);

		// When offline, the banner and labels are skipped and a toast is shown; showScreen asks
		// for the labels again while popupList is empty. The version check runs either way, and
		// its failure is ignored.
		if (NetUtil.isConnected(context)) {
			getBanner();
			loadSysLabelTask();
		} else {
			showToast(R.string.not_net_tip);
		}
		
		getVersion();
	}

	private void initDisplay() {
		// Binds the tab strip to the pager and registers this fragment for tab clicks. The
		// offscreen limit of 2 keeps up to two pages on each side of the current one alive.
		mViewPager.setAdapter(homeTabPagerAdapter);
		slidingTab.setViewPager(mViewPager);
		slidingTab.setOnTabClickListener(HomeFragment.this);
		mViewPager.setCurrentItem(0);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.invalidate();
		homeTabPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		iv_tb_left.setOnClickListener(this);
		iv_tb_right.setOnClickListener(this);
		iv_tb_logo.setOnClickListener(this);

		ivHomeBannerClose.setOnClickListener(this);
		ivHomeBanner.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.iv_tb_right:
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			// The search screen is opened with type 1.
			bundle.putInt("type", 1);
			startActivity(TopicSearchActivity.class, bundle);
			break;
		case R.id.iv_tb_left:
			// Starts the arrow rotation, then shows the popup; the popup's dismiss listener plays
			// the reverse rotation.
			iv_tb_left.startAnimation(rotateAnimation);
			showScreen(v);
			break;
		case R.id.iv_home_banner:
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			// Opens the web view with the link from the last banner response.
			bundle.putString("url", bannerUrl);
			startActivity(WebViewActivity.class, bundle);
			break;
		case R.id.iv_home_banner_close:
			isClose = true;
			// The banner is only hidden, and isClose keeps later banner responses from showing it
			// again.
			rlHomeBanner.setVisibility(View.GONE);
			break;
		case R.id.iv_tb_logo: {
			// Refreshes the visible page. Each case casts getItem's result to that page's class,
			// so this order (0 all, 1 selection, 2 attention, 3 beauty, 4 skin) has to match
			// HomeTabPagerAdapter's pages.
			switch (currIndex) {
			case 0:
				((HomeAllFragment)homeTabPagerAdapter.getItem(currIndex)).updataList();
				break;
			case 1:
				((HomeSelectionFragment)homeTabPagerAdapter.getItem(currIndex)).updataList();
				break;
			case 2:
				((HomeAttentionFragment)homeTabPagerAdapter.getItem(currIndex)).updataList();
				break;
			case 3:
				((HomeBeautyFragment)homeTabPagerAdapter.getItem(currIndex)).updataList();
				break;
			case 4:
				((HomeSkinFragment)homeTabPagerAdapter.getItem(currIndex)).updataList();
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Download link from the newest version response, read when the update button is tapped.
	 */
	private String apk_url="";
	
	/**
	 * 获取版本信息
	 * */
	private void getVersion() {
		// Parses the reply into YoixiVersion. Only when its versionCode is greater than the
		// installed one does it keep the link, join the exps lines with newlines (none after the
		// last, so ["a","b"] gives "a\nb") and show the dialog. Any exception here, from parsing
		// or from missing fields, shows the http_exception toast, and a failed request does
		// nothing.
		FGHttpClient.doGet(Config.getVersion(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					yoixiVersion = GsonTools.changeGsonToBean(result, YoixiVersion.class);
					if (yoixiVersion.versionCode > AppManager.getVersionCode(getActivity())) {
						apk_url = yoixiVersion.url;
						
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < yoixiVersion.exps.size(); i++) {
							sb.append(yoixiVersion.exps.get(i));
							if( i < yoixiVersion.exps.size() -1){
								sb.append("\n");
							}							
						}
						showNoticeDialog(sb.toString());
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			
			}
		});
	}
	
	/**
	 * 显示用户公告
	 */
	private void showNoticeDialog(String apk_desc) {

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window gets the custom layout, because setContentView on
		// the window after show() replaces the default content the dialog built.
		dialog.show();
	    Window window = dialog.getWindow();
	    window.setContentView(R.layout.dialog_window);
	    
	    ImageView img_top = (ImageView)window.findViewById(R.id.img_top);
	    img_top.setVisibility(View.VISIBLE);
	    TextView tv_title = (TextView)window.findViewById(R.id.tv_title_alertdialog);
	    tv_title.setText(getResources().getString(R.string.hint_update_hint));
	    TextView tv_desc = (TextView)window.findViewById(R.id.tv_desc_alertdialog);
	    tv_desc.setText(apk_desc);
	    tv_desc.setVisibility(View.VISIBLE);
	    
	    Button one = (Button) window.findViewById(R.id.bt_one_alertdialog);
	    one.setText(getResources().getString(R.string.hint_update));
	    one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下载新版本
				Intent intent = new Intent();
				// A VIEW intent for apk_url hands the link to whichever app handles it, such as a
				// browser, and the dialog then closes.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(apk_url);
				intent.setData(content_url);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	 
		Button two=(Button) window.findViewById(R.id.bt_two_alertdialog);
		// The later button only closes the dialog; apk_url keeps its value.
		two.setText(getResources().getString(R.string.hint_update_soon));
		two.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 显示筛选窗口
	 * */
	private void showScreen(View parent) {
		// If the labels are not loaded yet, they are requested. The reply arrives asynchronously,
		// and dealLabels refreshes the adapter if it exists by then.
		if (popupList.isEmpty()) {
			loadSysLabelTask();
		}

		if (popupWindow == null) {
			// Half the screen width by half the screen height minus 100 px, built once and reused.
			// For example, 1080x1920 gives 540x860.
			int pop_width = ScreenUtil.getScreenWidth(getActivity()) / 2;
			int pop_height = ScreenUtil.getScreenHeight(getActivity()) / 2;
			popupWindow = new PopupWindow(viewScreen, pop_width, pop_height - 100);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The dismiss listener is set again on each show and plays the reverse arrow rotation.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_tb_left.startAnimation(resetRotateAnimation);
			}
		});
		// 这里是位置显示方式,在控件的正下方
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is placed 10dp to the right of and 5dp below the button.
		popupWindow.showAsDropDown(parent, DensityUtil.dp2px(getActivity(), 10), DensityUtil.dp2px(getActivity(), 5));

		// The adapter is built the first time the popup shows, since its list view lives in
		// viewScreen; later calls give it the current popupList.
		if (popupAdapter == null) {
			popupListview = ((ExpandableListView) viewScreen.findViewById(R.id.lv_popup_topic_screen));
			popupListview.setOnChildClickListener(this);
			popupAdapter = new HomeScreenAdapter(getActivity(), popupList);
			popupListview.setAdapter(popupAdapter);
		} else {
			popupAdapter.setList(popupList);
		}

		// 将所有项设置成默认展开
		for (int i = 0; i < popupList.size(); i++) {
			popupListview.expandGroup(i);
		}
	}

	/**
	 * 获取标签
	 * */
	private void loadSysLabelTask() {
		// On success with a non-empty label list, the raw JSON is saved through UserInfoUtil
		// before the groups are built. On failure, the saved JSON is parsed the same way. Any
		// exception on either path shows the http_exception toast.
		FGHttpClient.doGet(Config.getSysLabelsUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					SysLabels sysLabels = GsonTools.changeGsonToBean(result, SysLabels.class);
					ArrayList<SysLabels.Label> list = sysLabels.sysLabels;
					if (list != null && !list.isEmpty()) {
						UserInfoUtil.setSysLabels(getActivity(), result);
						dealLabels(list);
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					String result = UserInfoUtil.getSysLabels(getActivity());
					SysLabels sysLabels = GsonTools.changeGsonToBean(result, SysLabels.class);
					ArrayList<SysLabels.Label> list = sysLabels.sysLabels;
					if (list != null && !list.isEmpty()) {
						UserInfoUtil.setSysLabels(getActivity(), result);
						dealLabels(list);
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
				}
			}
		});
	}

	/**
	 * 处理标签
	 * */
	protected void dealLabels(ArrayList<SysLabels.Label> list) {

		// Sorts labels by category, comparing against two string resources, and drops all other
		// categories. For example, [{age,"20s"},{skin,"dry"},{skin,"oily"}] gives an age group
		// with childCount 1 and childName0 "20s", and a skin group with childCount 2, childName0
		// "dry" and childName1 "oily".
		ages = new ArrayList<String>();
		skins = new ArrayList<String>();
		for (SysLabels.Label label : list) {
			if (getString(R.string.edit_tags_your_age).equals(label.category)) {
				ages.add(label.name);
			} else if (getString(R.string.edit_tags_your_skin).equals(label.category)) {
				skins.add(label.name);
			}
		}

		// Cleared in place so popupList stays the same object that was passed to
		// HomeScreenAdapter. Four groups are then added in a fixed order: all, age, skin,
		// attention.
		popupList.clear();

		HashMap<String, Object> hashmap_all = new HashMap<String, Object>();
		// The first and last groups have the literal header "none" and one fixed child each.
		hashmap_all.put("name", "none");
		hashmap_all.put("childCount", 1);
		hashmap_all.put("childName0", getString(R.string.home_frag_all));
		popupList.add(hashmap_all);

		HashMap<String, Object> hashmap_ages = new HashMap<String, Object>();
		hashmap_ages.put("name", getString(R.string.home_frag_age));
		hashmap_ages.put("childCount", ages.size());
		for (int i = 0; i < ages.size(); i++) {
			hashmap_ages.put("childName" + i, ages.get(i));
		}
		popupList.add(hashmap_ages);

		HashMap<String, Object> hashmap_skins = new HashMap<String, Object>();
		hashmap_skins.put("name", getString(R.string.home_frag_skin));
		hashmap_skins.put("childCount", skins.size());
		for (int i = 0; i < skins.size(); i++) {
			hashmap_skins.put("childName" + i, skins.get(i));
		}
		popupList.add(hashmap_skins);

		HashMap<String, Object> hashmap_attention = new HashMap<String, Object>();
		hashmap_attention.put("name", "none");
		hashmap_attention.put("childCount", 1);
		hashmap_attention.put("childName0", getString(R.string.home_frag_att));
		popupList.add(hashmap_attention);

		// If the popup has never been opened, the adapter is still null, and showScreen builds it
		// from popupList later.
		if (popupAdapter != null) {
			popupAdapter.setList(popupList);
			// 将所有项设置成默认展开
			for (int i = 0; i < popupList.size(); i++) {
				popupListview.expandGroup(i);
			}
		}
	}

	/**
	 * 获取首页banner
	 */
	private void getBanner() {
		// The response is parsed into FhPict by ReqNetCallBack. The banner is updated only when
		// success is true and the user has not closed it; state decides whether it shows, s_url is
		// the image and i_url is the link.
		ReqNetCallBack<FhPict> netCallBack = new ReqNetCallBack<FhPict>(FhPict.class);
		FGHttpClient.doGet(Config.getFhPict(), netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				if (data != null) {
					FhPict mFhPict = (FhPict) data;
					if (mFhPict.success && !isClose) {
						boolean isShow = mFhPict.infos.fhPict.state;
						String image = mFhPict.infos.fhPict.s_url;
						bannerUrl = mFhPict.infos.fhPict.i_url;
						if (isShow) {
							rlHomeBanner.setVisibility(View.VISIBLE);
							ImageLoaderUtil.displayImage(image, ivHomeBanner, R.drawable.placeholder_image4, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// After the image loads, the banner is made screen-wide and
									// its height is scaled by the image's aspect ratio. For
									// example, a 750x300 image on a screen 1080 wide gives
									// 300*1080/750 = 432. Multiplying before dividing avoids
									// losing precision in integer division.
									ViewGroup.LayoutParams lp = rlHomeBanner.getLayoutParams();
									lp.width = ScreenUtil.getScreenWidth(rlHomeBanner.getContext());
									lp.height = (loadedImage.getHeight() * lp.width / loadedImage.getWidth());
									rlHomeBanner.setLayoutParams(lp);
								}
							});
						} else {
							rlHomeBanner.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				// A failed request hides the banner.
				rlHomeBanner.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 筛选
	 * */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Reads the tapped child's text and checks it against two literal strings. The first
		// clears the label filter and goes to page 0. The second needs a login: without one it
		// shows a toast and opens sign-in, otherwise it goes to page 2, and in both cases it
		// returns early with no broadcast and no selection mark. Any other child becomes the label
		// filter on page 0.
		if ("全部".equals(popupList.get(groupPosition).get("childName" + childPosition).toString())) {
			//全部
			onlyLabel = false;
			mViewPager.setCurrentItem(0);
		} else if ("只看关注的人".equals(popupList.get(groupPosition).get("childName" + childPosition).toString())) {
			// 只看关注的人
			if (!UserInfoUtil.getUserLoginState(getActivity())) {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			} else {
				mViewPager.setCurrentItem(2);
			}
			popupWindow.dismiss();
			return false;
		} else {
			// 只看关注的标签
			onlyLabel = true;
			labelName = popupList.get(groupPosition).get("childName" + childPosition).toString();
			mViewPager.setCurrentItem(0);
		}

		// The all page gets the filter as a local broadcast with labelName and onlyLabel; then the
		// choice is marked as selected and the popup closes.
		Intent mIntent = new Intent("com.draralor.freegoumall.HOME_All");
		mIntent.putExtra("labelName", labelName);
		mIntent.putExtra("onlyLabel", onlyLabel);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);

		popupAdapter.setSelected(groupPosition, childPosition);
		popupWindow.dismiss();

		return false;
	}

	/**
	 * 点击顶部标签事件
	 */
	@Override
	public void onTabClick(View v, int position) {
		// Tabs 3 and 4 open the beauty and skin menus below the tapped tab; other positions do
		// nothing here.
		if (position == 3) {
			showBeauty(v);
		} else if (position == 4) {
			showSkin(v);
		}
	}

	/**
	 * 显示美妆菜单
	 */
	private void showBeauty(View parent) {

		// The popup is created once, full screen width and 100dp high. Its dismiss listener sets
		// the activity window's alpha back to 1.0 after the dimming below.
		if (popupBeauty == null) {
			popupBeauty = new PopupWindow(viewBeauty, ScreenUtil.getScreenWidth(getActivity()), DensityUtil.dp2px(getActivity(), 100));
			popupBeauty.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1.0f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		popupBeauty.setFocusable(true);
		popupBeauty.setOutsideTouchable(true);
		// 这里是位置显示方式,在控件的正下方
		popupBeauty.setBackgroundDrawable(new BitmapDrawable());

		// 设置背景变暗
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// The whole activity window is dimmed to half alpha while the menu shows.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		popupBeauty.showAsDropDown(parent, 0, 0);

		// The list and adapter are built on the first show. The loop stops at the shortest of the
		// three arrays, so extra entries in a longer array are left out.
		if (beautyAdapter == null) {
			lv_popup_topic_beauty = (HorizontalListView) viewBeauty.findViewById(R.id.lv_popup_topic_beauty);
			lv_popup_topic_beauty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupBeauty.dismiss();
					Intent mIntent = new Intent("com.draralor.freegoumall.HOME_BEAUTY");
					// The broadcast carries the full label, not the name: position 6 sends
					// "散粉/蜜粉/定妆粉" while its name is "定妆".
					mIntent.putExtra("labelName", beautyList.get(position).get("label").toString());
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
				}
			});

			beautyList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < beautyName.length && i < beautyRes.length && i < beautyLabel.length; i++) {
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("label", beautyLabel[i]);
				hashmap.put("name", beautyName[i]);
				hashmap.put("res", beautyRes[i]);
				beautyList.add(hashmap);
			}

			beautyAdapter = new HomeSMenuAdapter(getActivity(), beautyList);
			lv_popup_topic_beauty.setAdapter(beautyAdapter);
		} else {
			beautyAdapter.setDataChanged(beautyList);
		}
	}

	/**
	 * 显示护肤菜单
	 */
	private void showSkin(View parent) {
		// Works the same way as showBeauty, using the skin arrays and a HOME_SKIN broadcast.
		if (popupSkin == null) {
			popupSkin = new PopupWindow(viewSkin, ScreenUtil.getScreenWidth(getActivity()), DensityUtil.dp2px(getActivity(), 100));
			popupSkin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1.0f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		popupSkin.setFocusable(true);
		popupSkin.setOutsideTouchable(true);
		// 这里是位置显示方式,在控件的正下方
		popupSkin.setBackgroundDrawable(new BitmapDrawable());

		// 设置背景变暗
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		popupSkin.showAsDropDown(parent, 0, 0);

		if (skinAdapter == null) {
			lv_popup_topic_skin = (HorizontalListView) viewSkin.findViewById(R.id.lv_popup_topic_skin);
			lv_popup_topic_skin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupSkin.dismiss();
					Intent mIntent = new Intent("com.draralor.freegoumall.HOME_SKIN");
					// For example, position 11 sends "防晒/隔离" while its name is "防晒".
					mIntent.putExtra("labelName", skinList.get(position).get("label").toString());
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
				}
			});

			skinList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < skinName.length && i < skinRes.length && i < skinLabel.length; i++) {
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("label", skinLabel[i]);
				hashmap.put("name", skinName[i]);
				hashmap.put("res", skinRes[i]);
				skinList.add(hashmap);
			}

			skinAdapter = new HomeSMenuAdapter(getActivity(), skinList);
			lv_popup_topic_skin.setAdapter(skinAdapter);
		} else {
			skinAdapter.setDataChanged(skinList);
		}
	}

	/**
	 * 切换第一个页面
	 */
	public void setSwitchPage() {
		// Public entry that jumps to the first page; the null check covers a call made before
		// initView has set the pager.
		if (mViewPager != null)
			mViewPager.setCurrentItem(0);
	}
}
