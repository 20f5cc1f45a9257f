/*
 * Drives the signed-in user's center screen: a scrollable header with avatar, name, level, fan,
 * follow and point counts, five order shortcuts with count badges, and a pager of four child tab
 * pages. On each resume or unhide, showUserInfo fills the header from locally stored user info and
 * then starts two GET requests. Their callbacks parse JSON into attentionTotal or centerNotify and
 * post a message to the handler, which writes the values into the views. Changing the background
 * picks an image by camera or gallery, uploads the file, and then posts the returned URL in a
 * second request. Scroll callbacks from the container fade the title bar in and out.
 */
package com.draralor.freegoumall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.AfterSaleManagerActivity;
import com.draralor.freegoumall.FansConcernActivity;
import com.draralor.freegoumall.HomeActivity;
import com.draralor.freegoumall.OrderManagerActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.RankActivity;
import com.draralor.freegoumall.SettingsActivity;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.UserInfoActivity;
import com.draralor.freegoumall.adapter.CenterTabPagerAdapter;
import com.draralor.freegoumall.base.BaseFragment;
import com.draralor.freegoumall.bean.AttentionTotal;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.CenterNotify;
import com.draralor.freegoumall.bean.UploadPicBean;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.IntentUtil;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheet;
import com.draralor.freegoumall.view.CenterViewContainer;
import com.draralor.freegoumall.view.HorizontalScrollViewPager;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.RoundImageView;
import com.draralor.freegoumall.view.SquareImageView;
import com.draralor.freegoumall.view.SquareLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 我的中心
 */
public class MyCenterFragment extends BaseFragment implements CenterViewContainer.OnViewChangeListener, CenterViewContainer.OnScrollListener, View.OnClickListener {
	/**
	 * Request code for the gallery pick; onActivityResult tells it apart from the camera code
	 * below.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 2;
	private static final int REQUEST_CODE_TACK_IMAGE = 1;
	private ImagePickerHelper imagePicker;

	/**
	 * Order filter values sent as the "index" extra by startOrderActivity; the fourth shortcut
	 * (after-sales) opens its own screen instead.
	 */
	private static final int ORDER_TYPE_WAIT_PAY = 1;
	private static final int ORDER_TYPE_WAIT_SEND = 2;
	private static final int TYPE_ORDER_WAIT_RECEIVER = 3;
	private static final int TYPE_ORDER_WAIT_DISCUSS = 4;
	/**
	 * Latest parsed fan/follow/credit response. A network callback writes it before posting
	 * WHAT_USER_INFO, and the handler reads it.
	 */
	private AttentionTotal attentionTotal;
	/**
	 * What-codes for the handler; each one selects the field (attentionTotal or centerNotify)
	 * whose data gets applied to the views.
	 */
	private final int WHAT_USER_INFO = 0;
	private final int WHAT_NOTIFY = 1;
	private RelativeLayout rl_title_bar_bg;
	private CenterViewContainer view_container;
	private LinearLayout llLogin;
	private SquareImageView background_image;
	private TextView tv_tb_title;
	private LinearLayout ll_mc_fans;
	private LinearLayout ll_mc_follow;
	private LinearLayout ll_mc_vip;
	private LinearLayout ll_mc_point;
	private TextView tv_mc_user_point;
	private RelativeLayout rl_mc_order_all;
	private SquareLayout slUnpaid;
	private SquareLayout slUnsend;
	private SquareLayout slReceipt;
	private RoundImageView iv_mc_user_avatar;
	private TextView tv_mc_user_name;
	private TextView tv_mc_user_vip;
	private TextView tv_yoixi_fans;
	private TextView tv_yoixi_follow;
	private ProgressBarDialog mPD;
	/**
	 * Captured in uploadUserBackGroud and reused as-is by uploadBgUrl, so both requests of one
	 * background change carry the same token.
	 */
	private String token;
	private String picOutPath;
	/**
	 * Badge ids in notification order: position i shows centerNotify.infos.notify101 + i
	 * (notify101 through notify105).
	 */
	private int[] id_order_msgs = { 
			R.id.tv_msg_order_unpaid, R.id.tv_msg_order_unsent, 
			R.id.tv_msg_order_receipt,R.id.tv_msg_order_unevaluated, 
			R.id.tv_msg_order_after_sales };
	private TextView[] tv_order_msgs = new TextView[id_order_msgs.length];
	/**
	 * Latest parsed notification counts, written on the network callback and read by the handler
	 * for WHAT_NOTIFY.
	 */
	private CenterNotify centerNotify;
	/**
	 * Parallel to id_tabs and id_tab_msgs below: index i in each of the three arrays is page i of
	 * vp_mc.
	 */
	private int[] id_rl_tabs = { R.id.rl_tab_mc_topic, R.id.rl_tab_mc_liked,
			R.id.rl_tab_mc_like, R.id.rl_tab_mc_revert };
	private RelativeLayout rl_tabs[] = new RelativeLayout[id_rl_tabs.length];
	private int[] id_tabs = { R.id.tv_tab_mc_topic, R.id.tv_tab_mc_liked,
			R.id.tv_tab_mc_like, R.id.tv_tab_mc_revert };
	private TextView tv_tabs[] = new TextView[id_tabs.length];
	/**
	 * Dot views for the tabs, driven by notify106 through notify109 in tab order.
	 */
	private int[] id_tab_msgs = { R.id.tv_tab_msg_topic, R.id.tv_tab_msg_liked,
			R.id.tv_tab_msg_like, R.id.tv_tab_msg_revert };
	private View[] tv_tab_msgs = new View[id_tab_msgs.length];
	private ImageView ivTbRight;
	/**
	 * Target file for the gallery pick, created before the intent starts; it is uploaded on
	 * RESULT_OK and deleted on any other result.
	 */
	private String picSavePaht;
	/**
	 * Starts empty so the first showUserInfo always loads the avatar; it then holds the last
	 * loaded avatar URL to skip reloading an unchanged one.
	 */
	private String the_avatar = "";
	private View ll_top_view;
	private View iv_tab_mc_line;
	private HorizontalScrollViewPager vp_mc;
	/**
	 * One quarter of the screen width, so the indicator line spans exactly one of the four tabs.
	 */
	private int tab_width = 0;
	/**
	 * Page currently shown; the handler uses it to pick which tab's dot to hide and which child
	 * page to refresh.
	 */
	private int currIndex = 0;
	private int last_tab_index = 0;
	private CenterTabPagerAdapter centerTabPagerAdapter;
	private SquareLayout slUnevaluated;
	private SquareLayout slAfterSales;
	/**
	 * Single Bundle reused for every launch; each use clears it first so extras from an earlier
	 * click don't leak into the next one.
	 */
	private Bundle bundle;
	private String retPicUrl;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_USER_INFO:
				tv_yoixi_fans.setText(attentionTotal.infos.anum + "");
				tv_yoixi_follow.setText(attentionTotal.infos.num + "");
				tv_mc_user_point.setText(attentionTotal.infos.credit + "");
				if (!TextUtils.isEmpty(attentionTotal.infos.background)) {
					// A server background is loaded with a width suffix from ImageLoaderUtil, and
					// the container gets a gray tint; with no URL the container stays transparent
					// over the bundled default image.
					ImageLoaderUtil.displayImage(attentionTotal.infos.background + ImageLoaderUtil.getImageWidthSize(4), background_image, R.drawable.background_image);
					view_container.setBackgroundColor(getResources().getColor(R.color.gray_20));
				} else {
					view_container.setBackgroundColor(getResources().getColor(R.color.transparency));
					background_image.setBackgroundResource(R.drawable.background_image);
				}
				break;
			case WHAT_NOTIFY:
				// Order badges show the count when it is positive and are removed from layout when
				// it is zero or negative, e.g. notify102 = 3 shows "3" on the unsent badge.
				int[] order_notifys = { centerNotify.infos.notify101,
						centerNotify.infos.notify102,
						centerNotify.infos.notify103,
						centerNotify.infos.notify104,
						centerNotify.infos.notify105 };
				for (int i = 0; i < order_notifys.length; i++) {
					if (order_notifys[i] > 0) {
						tv_order_msgs[i].setVisibility(View.VISIBLE);
						tv_order_msgs[i].setText(order_notifys[i] + "");
					} else {
						tv_order_msgs[i].setVisibility(View.GONE);
					}
				}
				int[] notifys = { centerNotify.infos.notify106,
						centerNotify.infos.notify107,
						centerNotify.infos.notify108,
						centerNotify.infos.notify109 };
				// Tab dots carry no number, only visibility.
				for (int i = 0; i < notifys.length; i++) {
					if (notifys[i] > 0) {
						tv_tab_msgs[i].setVisibility(View.VISIBLE);
					} else {
						tv_tab_msgs[i].setVisibility(View.GONE);
					}
				}
				// If the page on screen has news, its dot is hidden at once and that child page is
				// refreshed in place, since the user is already looking at it.
				if(notifys[currIndex]>0){
					tv_tab_msgs[currIndex].setVisibility(View.GONE);
					switch (currIndex) {
					case 0:
						((CenterTopicFragment)centerTabPagerAdapter.getItem(currIndex)).updataTopic();
						break;
					case 1:
						((CenterLikedFragment)centerTabPagerAdapter.getItem(currIndex)).updataLiked();
						break;
					case 2:
						((CenterLikeFragment)centerTabPagerAdapter.getItem(currIndex)).updataLike();
						break;
					case 3:
						((CenterRevertFragment)centerTabPagerAdapter.getItem(currIndex)).updataRevert();
						break;

					default:
						break;
					}
				}
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_center;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		// Runs first because it finds the tab views and the line, sizes the line, and attaches the
		// pager adapter that the handler later casts from.
		initFragment();

		rl_title_bar_bg = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar_bg);
		// mutate() gives this view its own drawable state before alpha 0 makes the bar fully
		// transparent while the header is at rest.
		rl_title_bar_bg.getBackground().mutate().setAlpha(0);
		ivTbRight = (ImageView) rootView.findViewById(R.id.iv_tb_right);

		background_image = (SquareImageView) rootView.findViewById(R.id.background_image);
		ll_top_view = rootView.findViewById(R.id.ll_top_view);
		view_container = (CenterViewContainer) rootView.findViewById(R.id.view_container);
		view_container.setOnViewChangeListener(this);
		tv_tb_title = (TextView) rootView.findViewById(R.id.tv_tb_title);
		// The title starts as fully transparent white; OnViewChange and onScroll raise its alpha
		// together with the bar's.
		tv_tb_title.setTextColor(Color.argb(0, 255, 255, 255));

		llLogin = (LinearLayout) rootView.findViewById(R.id.ll_login);
		iv_mc_user_avatar = (RoundImageView) rootView.findViewById(R.id.iv_mc_user_avatar);
		tv_mc_user_name = (TextView) rootView.findViewById(R.id.tv_mc_user_name);
		ll_mc_fans = (LinearLayout) rootView.findViewById(R.id.ll_mc_fans);
		tv_yoixi_fans = (TextView) rootView.findViewById(R.id.tv_yoixi_fans);
		ll_mc_follow = (LinearLayout) rootView.findViewById(R.id.ll_mc_follow);
		tv_yoixi_follow = (TextView) rootView.findViewById(R.id.tv_yoixi_follow);
		ll_mc_vip = (LinearLayout) rootView.findViewById(R.id.ll_mc_vip);
		tv_mc_user_vip = (TextView) rootView.findViewById(R.id.tv_mc_user_vip);
		ll_mc_point = (LinearLayout) rootView.findViewById(R.id.ll_mc_point);
		tv_mc_user_point = (TextView) rootView.findViewById(R.id.tv_mc_user_point);
		rl_mc_order_all = (RelativeLayout) rootView.findViewById(R.id.rl_mc_order_all);
		slUnpaid = (SquareLayout) rootView.findViewById(R.id.sl_mc_order_unpaid);
		slUnsend = (SquareLayout) rootView.findViewById(R.id.sl_mc_order_unsent);
		slReceipt = (SquareLayout) rootView.findViewById(R.id.sl_mc_order_receipt);
		slUnevaluated = (SquareLayout) rootView.findViewById(R.id.sl_mc_order_unevaluated);
		slAfterSales = (SquareLayout) rootView.findViewById(R.id.sl_mc_order_after_sales);
		
		// Order badge views are collected in the same order as id_order_msgs so the handler can
		// index them by notification position.
		for (int i = 0; i < tv_order_msgs.length; i++) {
			tv_order_msgs[i] = (TextView) rootView.findViewById(id_order_msgs[i]);
		}
		mPD = new ProgressBarDialog(context, R.string.yoixi_changing_bg);
		imagePicker = ImagePickerHelper.getInstance();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// From KitKat on, both the title bar and the top view are padded by the status bar height.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			rl_title_bar_bg.setPadding(0, ScreenUtil.getStatusHeight(this.getActivity()), 0, 0);
			ll_top_view.setPadding(0, ScreenUtil.getStatusHeight(this.getActivity()), 0, 0);
		}
		// Hands the background image to the container as its header view.
		view_container.setmHeaderView(background_image);
	}

	@Override
	protected void setListener() {
		view_container.setOnScrollListener(this);
		ivTbRight.setOnClickListener(this);
		llLogin.setOnClickListener(this);
		iv_mc_user_avatar.setOnClickListener(this);
		ll_mc_fans.setOnClickListener(this);
		ll_mc_follow.setOnClickListener(this);
		ll_mc_vip.setOnClickListener(this);
		ll_mc_point.setOnClickListener(this);
		rl_mc_order_all.setOnClickListener(this);
		slUnpaid.setOnClickListener(this);
		slUnsend.setOnClickListener(this);
		slReceipt.setOnClickListener(this);
		slUnevaluated.setOnClickListener(this);
		slAfterSales.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		// Clicks on a tab's layout or its label are handled here: they refresh the notification
		// counts and switch the pager, and never reach the base class.
		for (int i = 0; i < rl_tabs.length && i<tv_tabs.length; i++) {
			if(view.getId()==id_rl_tabs[i]||view.getId()==id_tabs[i]){
				getNotify();
				vp_mc.setCurrentItem(i);
				return ;
			}
		}
		// Any other view falls through to the base class handling.
		super.onClick(view);
	}

	@Override
	public void onClickEffe(View view) {
		switch (view.getId()) {
		case R.id.iv_tb_right:
			startActivity(SettingsActivity.class);
			break;
		case R.id.ll_login:
			showActionSheetDialog();
			break;
		case R.id.iv_mc_user_avatar:
			startActivity(UserInfoActivity.class);
			break;
		case R.id.ll_mc_fans:
			if(bundle==null)
				bundle=new Bundle();
			bundle.clear();
			// typeFlag 0 opens the fans list and 1 the follow list, both for the current user's
			// id.
			bundle.putInt("typeFlag", 0);
			bundle.putString("customerId", UserInfoUtil.getUserId(getActivity()));
			startActivity(FansConcernActivity.class,bundle);
			break;
		case R.id.ll_mc_follow:
			if(bundle==null)
				bundle=new Bundle();
			bundle.clear();
			bundle.putInt("typeFlag", 1);
			bundle.putString("customerId", UserInfoUtil.getUserId(getActivity()));
			startActivity(FansConcernActivity.class,bundle);
			break;
		case R.id.ll_mc_vip:
		// The level and point areas both open the rank screen.
		case R.id.ll_mc_point:
			startActivity(RankActivity.class);
			break;
		case R.id.rl_mc_order_all:
			startActivity(OrderManagerActivity.class);
			break;
		case R.id.sl_mc_order_unpaid:
			startOrderActivity(ORDER_TYPE_WAIT_PAY);
			break;
		case R.id.sl_mc_order_unsent:
			startOrderActivity(ORDER_TYPE_WAIT_SEND);
			break;
		case R.id.sl_mc_order_receipt:
			startOrderActivity(TYPE_ORDER_WAIT_RECEIVER);
			break;
		case R.id.sl_mc_order_unevaluated:
			startOrderActivity(TYPE_ORDER_WAIT_DISCUSS);
			break;
		case R.id.sl_mc_order_after_sales:
			startActivity(AfterSaleManagerActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Option 0 of the sheet takes a photo with the in-app camera; option 1 picks from the gallery
	 * into a fresh file.
	 */
	private void showActionSheetDialog() {
		ActionSheet.showSheet(context, R.color.base_blue, R.string.yoixi_chg_backgroud,
				R.string.yoixi_take_pic, R.string.yoixi_select_pic, 
				true, new ActionSheet.OnActionSheetSelected() {
					@Override
					public void onClick(int which) {
						switch (which) {
						case 0:
							// The camera path needs the SD card; without one only a toast is shown
							// and no activity starts.
							if(SDCardUtil.isSDCardEnable()){
								Intent startCustomCameraIntent = new Intent(context, CameraActivity.class);  
								MyCenterFragment.this.startActivityForResult(startCustomCameraIntent, REQUEST_CODE_TACK_IMAGE); 
							}else{
								showShortToast(R.string.no_sd_card_tip);
							}
							
							break;
						case 1:
							// Clearing picOutPath here makes uploadBgUrl show the uploaded URL
							// rather than a stale camera file.
							picOutPath = null;
							picSavePaht = FileUtil.getSaveImgPaht();
							// The pick intent writes into picSavePaht; 750 is passed through to
							// IntentUtil.
							Intent pickPhotoIntent = IntentUtil.getPickPhotoIntent(context,picSavePaht, 750);
							startActivityForResult(pickPhotoIntent, REQUEST_CODE_PICK_IMAGE);
							// The shared picker's callback uploads the returned path, or shows a
							// failure toast when the path is empty.
							imagePicker.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {
								
								@Override
								public void onPictureTakeComplete(String picturePath) {
									if(TextUtils.isEmpty(picturePath)){
										showShortToast(R.string.rect_camera_take_fail);
									}else {
										uploadUserBackGroud(picturePath);
									}
								}
							});
							break;
						default:
							break;
						}
					}
		}, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TACK_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// The camera result path is kept in picOutPath until a gallery pick starts, and
				// uploadBgUrl then shows that local file instead of the uploaded URL.
				Uri photoUri=data.getData();
				// The camera activity returns its saved file as the result data's URI, and only
				// the path part is used.
				picOutPath = photoUri.getPath();
				if(!TextUtils.isEmpty(picOutPath)){
					uploadUserBackGroud(picOutPath);
				}else{
					showShortToast(R.string.yoixi_mc_chg_bg_fail);
				}
			}
			break;
		case REQUEST_CODE_PICK_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// A successful pick has already written into picSavePaht, so that path is what
				// gets uploaded.
				uploadUserBackGroud(picSavePaht);
			}else {
				FileUtil.deleteFile(picSavePaht);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传用户背景图片
	 */
	public void uploadUserBackGroud(String picPath) {
		// Shows the progress dialog, then sends the file as multipart field "file"; every result
		// path below dismisses the dialog before any toast.
		token = UserInfoUtil.getUserToken(context);
		mPD.show();
		File[] files = { new File(picPath) };
		RequestParams params = new RequestParams();
		try {
			// RequestParams throws FileNotFoundException when the file is absent; the dialog is
			// then closed and the upload skipped.
			params.put("file", files);
		} catch (FileNotFoundException e) {
			closeDialog();
			showShortToast(R.string.yoixi_mc_chg_bg_fail);
			e.printStackTrace();
			return;
		}
		ReqNetCallBack<UploadPicBean> netCallBack = new ReqNetCallBack<UploadPicBean>(UploadPicBean.class);
		// The token travels as the freetoken query parameter, not in the multipart body.
		FGHttpClient.doPost(Config.getuploadPicUrl() + "?freetoken=" + token,params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				closeDialog();
				// Each failure (null data, success false, no infos, empty pictUrl list) ends in
				// the same failure toast; only the first returned URL is used.
				if (data == null) {
					showShortToast(R.string.yoixi_mc_chg_bg_fail);
				} else {
					UploadPicBean uploadPicBean=(UploadPicBean) data;
					if(!uploadPicBean.success){
						showShortToast(R.string.yoixi_mc_chg_bg_fail);
					}else{
						if(uploadPicBean.infos!=null){
							if(uploadPicBean.infos.pictUrl!=null&&uploadPicBean.infos.pictUrl.size()>0){
								String userBgImg = uploadPicBean.infos.pictUrl.get(0);
								retPicUrl = uploadPicBean.infos.pictUrl.get(0);
								// Second step: this call records the uploaded URL as the user's
								// background.
								uploadBgUrl(retPicUrl);
							}else {
								showShortToast(R.string.yoixi_mc_chg_bg_fail);
							}
						}else {
							showShortToast(R.string.yoixi_mc_chg_bg_fail);
						}
					}
				}
			}
			@Override
			public <T> void onFailResp(T data) {
				closeDialog();
				showShortToast(R.string.yoixi_mc_chg_bg_fail);
			}
		});
	}

	private void uploadBgUrl(final String retPicUrl) {
		ReqNetCallBack<BaseBean> netCallBack = new ReqNetCallBack<BaseBean>(BaseBean.class);
		// The URL is added to the query string as-is, with no encoding applied here.
		FGHttpClient.doPost(Config.getUpdateBackGroundUrl() + "?freetoken="+token+"&url="+retPicUrl,netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			
			@Override
			public <T> void onSuccessResp(T data) {
				if (data == null) {
					showShortToast(R.string.yoixi_mc_chg_bg_fail);
				} else {
					BaseBean baseBean=(BaseBean) data;
					if(!baseBean.success){
						showShortToast(R.string.yoixi_mc_chg_bg_fail);
					}else{
						// After a camera shot the local file is decoded and shown directly;
						// otherwise the remote image is loaded.
						if(!TextUtils.isEmpty(picOutPath)){
							Bitmap bitmap = BitmapFactory.decodeFile(picOutPath);
							background_image.setImageBitmap(bitmap);
						}else{
							// The requested width is the screen width plus 30, e.g. a 1080 px wide
							// screen gives retPicUrl + "@1110w".
							String imgUrl = retPicUrl+"@"+(ScreenUtil.getScreenWidth(context)+30)+"w";
							ImageLoaderUtil.displayImage(imgUrl, background_image, R.drawable.background_image);
						}
					}
				}
			}
			
			@Override
			public <T> void onFailResp(T data) {
				showShortToast(R.string.yoixi_mc_chg_bg_fail);
			}
		});
	}

	/**
	 * 请求消息数量的网络接口
	 */
	private void getNotify() {
		// GET with only the token; on success the parsed counts are handed to the handler through
		// WHAT_NOTIFY, and HTTP failures are ignored.
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		FGHttpClient.doGet(Config.getNotify(), params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = new String(responseBody);
					// A parse problem or other exception here only shows the generic network
					// toast, and no message is posted.
					centerNotify = GsonTools.changeGsonToBean(result, CenterNotify.class);
					if (centerNotify.success) {
						handler.sendEmptyMessage(WHAT_NOTIFY);
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 查看订单分类
	 */
	private void startOrderActivity(int index) {
		// "index" carries one of the ORDER_TYPE / TYPE_ORDER values, e.g. tapping unpaid sends 1.
		if(bundle==null)
			bundle=new Bundle();
		bundle.clear();
		bundle.putInt("index", index);
		startActivity(OrderManagerActivity.class,bundle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//判断是否已经登陆
		if (!UserInfoUtil.getUserLoginState(getActivity())) {
			((HomeActivity)getActivity()).switchFragment(0);
		}else {
			// Logged in: refresh the header and restart both count requests.
			showUserInfo();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The fragment is swapped by hiding, so becoming visible again refreshes the same way as a
		// resume.
		if(!hidden){
			showUserInfo();
		}
	}
	
	private void showUserInfo() {
		// The avatar is fetched only when the stored face URL differs from the one last loaded,
		// which avoids reloading the image on every resume.
		if (TextUtils.isEmpty(the_avatar) || !the_avatar.equals(UserInfoUtil.getUserFace(getActivity()))) {
			the_avatar = UserInfoUtil.getUserFace(getActivity());
			ImageLoaderUtil.displayImage(the_avatar, iv_mc_user_avatar, R.drawable.avatar_default);
		}
		tv_tb_title.setText(UserInfoUtil.getUserName(getActivity()));
		tv_mc_user_name.setText(UserInfoUtil.getUserName(getActivity()));
		// The level is shown with a "V" prefix, e.g. level 3 shows "V3".
		tv_mc_user_vip.setText("V" + UserInfoUtil.getUserRankLevel(getActivity()));
		// The locally stored credit is shown at once; WHAT_USER_INFO later replaces it with the
		// server value.
		tv_mc_user_point.setText(String.valueOf(UserInfoUtil.getUserCredit(getActivity())));
		loadAttentionTotal();
		getNotify();
	}
	
	// 初始化viewpage
	private void initFragment() {
		
		// E.g. a 1080 px wide screen gives tab_width 270.
		tab_width = ScreenUtil.getScreenWidth(getActivity()) / 4;

		iv_tab_mc_line = rootView.findViewById(R.id.iv_tab_mc_line);
		ViewGroup.LayoutParams params = iv_tab_mc_line.getLayoutParams();
		params.width = tab_width;
		iv_tab_mc_line.setLayoutParams(params);

		// The loop stops at the shortest of the parallel arrays, and each tab's layout and label
		// share the same click listener.
		for (int i = 0; i < tv_tabs.length && i<id_rl_tabs.length && i<id_tab_msgs.length; i++) {
			rl_tabs[i] = (RelativeLayout)rootView.findViewById(id_rl_tabs[i]);
			rl_tabs[i].setOnClickListener(this);
			tv_tabs[i] = (TextView) rootView.findViewById(id_tabs[i]);
			tv_tabs[i].setOnClickListener(this);
			tv_tab_msgs[i] = rootView.findViewById(id_tab_msgs[i]);
		}
		
		vp_mc = (HorizontalScrollViewPager) rootView.findViewById(R.id.vp_mc);
		vp_mc.addOnPageChangeListener(new MyOnPageChangeListener());
		
		// Selecting page 0 and marking tab 0 happen before the adapter is set, so the indicator
		// and label states are right from the start.
		vp_mc.setCurrentItem(currIndex);
		selectedButton(currIndex);

		centerTabPagerAdapter = new CenterTabPagerAdapter(getChildFragmentManager());

		vp_mc.setAdapter(centerTabPagerAdapter);
		vp_mc.invalidate();
		centerTabPagerAdapter.notifyDataSetChanged();
	}

	// 设置选中哪个控件
	@SuppressWarnings("deprecation")
	private void selectedButton(int index) {

		// Deselects the previous label, selects the new one, and slides the line from the old
		// tab's offset to the new one, e.g. 1 to 3 with width 270 moves from 270 to 810 px.
		int from_index = last_tab_index;
		tv_tabs[last_tab_index].setSelected(false);
		last_tab_index = index;
		tv_tabs[last_tab_index].setSelected(true);

		// 让滚动条动起来
		Animation animation = new TranslateAnimation(tab_width * from_index, tab_width * index, 0, 0);
		// setFillAfter keeps the line at its end position; the line's layout position itself never
		// changes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_tab_mc_line.startAnimation(animation);
	}

	/**
	 * ViewPager切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(final int position) {
			// Swipes and tab clicks both end here, so currIndex and the tab highlight follow the
			// page actually shown.
			currIndex = position;
			selectedButton(currIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 *  获取粉丝 关注 总条数
	 */
	public void loadAttentionTotal() {
		// GET with token and customer id; the response drives the fan, follow, credit and
		// background views through WHAT_USER_INFO.
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		params.put("customerId", UserInfoUtil.getUserId(getActivity()));
		FGHttpClient.doGet(Config.getAttentionTotalUrl(), params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = new String(responseBody);
					attentionTotal = GsonTools.changeGsonToBean(result, AttentionTotal.class);
					// Status 4000 or 5000 clears the stored user info, shows a toast and opens
					// sign-in, and no view update is posted.
					if(attentionTotal.status==4000||attentionTotal.status==5000){
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
						return ;
					}
					if (attentionTotal != null && attentionTotal.success) {
						handler.sendEmptyMessage(WHAT_USER_INFO);
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Container page index from OnViewChange; setViewCanPullDown only acts when it is 1.
	 */
	private int nowViewContainer = 0;

	@Override
	public void OnViewChange(int position) {
		nowViewContainer = position;
		if (position == 0) {
			rl_title_bar_bg.getBackground().mutate().setAlpha(0);
			tv_tb_title.setTextColor(Color.argb(0, 255, 255, 255));
		} else {
			rl_title_bar_bg.getBackground().mutate().setAlpha(255);
			tv_tb_title.setTextColor(Color.argb(255, 255, 255, 255));
		}
	}

	public void setViewCanPullDown(boolean is) {
		// Child pages can change the container's pull-down flag only while its second page (index
		// 1) is showing.
		if (nowViewContainer == 1) {
			view_container.canPullDown = is;
		}
	}

	/**
	 * Dismisses the upload progress dialog only if it is showing, so it is harmless to call from
	 * every result path.
	 */
	public void closeDialog() {
		if (mPD != null && mPD.isShowing()) {
			mPD.dismiss();
		}
	}

	//背景图片最多显示155dp
	private int header_visible_height = 155;

	@Override
	public void onScroll(int scrollY) {
		if (scrollY < 0) {
			rl_title_bar_bg.getBackground().mutate().setAlpha(0);
			tv_tb_title.setTextColor(Color.argb(0, 255, 255, 255));
		} else if (scrollY < DensityUtil.dp2px(getActivity(),header_visible_height)) {

			int top_height = DensityUtil.dp2px(getActivity(),header_visible_height);

			int alpha = (int) (scrollY / (top_height * 1.0f) * 255);
			rl_title_bar_bg.getBackground().mutate().setAlpha(alpha);
			tv_tb_title.setTextColor(Color.argb(alpha, 255, 255, 255));
		} else {
			rl_title_bar_bg.getBackground().mutate().setAlpha(255);
			tv_tb_title.setTextColor(Color.argb(255, 255, 255, 255));
		}
	}
}
