/*
 * Shows one product in a like-to-unlock flash sale and drives it through its states. initData
 * hands the bound item to dealLikeProdData, which fills the views and compares likes received with
 * likes needed. While the target is unmet it shows progress. Once the target is met it compares
 * the current time with the sale start and end, then shows the ended state, the on-sale state or a
 * countdown. A like tap posts a request and, on success, reloads the product and runs
 * dealLikeProdData again. A Timer posts to the handler at sale end, and the attach-state listener
 * stops or restarts that Timer.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.ProductDetailsActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.AddLikeProd;
import com.draralor.freegoumall.bean.LikeProd;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.CustomDigitalClock;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 点赞抢购商品ViewHolder
 */
public class LikeHolder extends BaseViewHolder {

	/**
	 * Message code the sale-end Timer task posts, so that the handler switches the row to the
	 * ended state on the handler's own thread.
	 */
	private static final int WHAT_SALE_STOP = 1;
	/**
	 * Values of prod.sta from the server; any other value leaves isThumbUp and the like icon as
	 * they were.
	 */
	private static final String THUMB_STA_OK = "1";// 已点赞
	private static final String THUMB_STA_NO = "2";// 未点赞
	private ImageView prdtImage; // 产品图IV
	private TextView prdtName; // 产品名称
	private TextView prdtPrice; // 产品价格
	private TextView prdtCount; // 产品数量
	private TextView localPrice; // 当地产品价格(日本价格)
	private TextView panicBuy; // 抢购（即将抢购）
	private TextView snapUpState;
	private ImageView thumbUpImg;// 点赞按钮
	private LinearLayout thumbUp;
	private LinearLayout llShoProd;
	private LinearLayout waitForThumbUp;
	private LinearLayout waitForOpenGrabLl;
	private CustomDigitalClock min, sec; // 距离抢购倒计时
	private TextView shortCount;
	private TextView currntCount;
	private TextView actRule;
	private String sku;
	/**
	 * current is likes received (tot_num) and total is likes needed; both are set only by
	 * dealLikeProdData and drive the like-tap checks and the progress texts.
	 */
	private int current, total,prodId;
	private String shareUrl;
	/**
	 * Server msg codes for a refused like, compared in order; codes at index 1 to 3 each pick
	 * their own toast, and any unlisted code gets the generic failure toast.
	 */
	private final String[] addLikeError = { "001", "002", "003", "004" };
	/**
	 * Set when the minute clock ends; the second clock switches the row to the on-sale state only
	 * once this is true.
	 */
	private boolean minIsStop = false;
	/**
	 * Lets dealActivities schedule the sale-end Timer only on the first data load; later reloads
	 * after a like leave scheduling to the attach listener.
	 */
	private boolean isLoadLikeFirst = true;
	/**
	 * The sale-end Timer and its end. The Timer is cancelled when the row leaves the window (its
	 * screen gone, or scrolled away) and scheduled again when the row comes back.
	 */
	private Timer timer;
	private Date endDate;
	/**
	 * Mirrors prod.sta so that a second tap is refused locally without a request.
	 */
	private boolean isThumbUp = false;
	/**
	 * The Timer task runs on its own thread, so it cannot touch views; it sends a message here,
	 * and a Handler runs handleMessage on the Looper of the thread that created it.
	 */
	MyHandler handler = new MyHandler(context) {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Same ended-state view changes as dealLikeProdData applies when the sale is already
			// over at bind time.
			case WHAT_SALE_STOP:// 抢购结束
				waitForOpenGrabLl.setVisibility(View.GONE);
				snapUpState.setVisibility(View.VISIBLE);
				snapUpState.setBackgroundResource(R.drawable.shape_bg_r_gray2);
				snapUpState.setText(R.string.shp_frag_quickly);
				break;

			}
		};
	};

	public LikeHolder(View view, Context context) {
		super(view, context);
		llShoProd = (LinearLayout) view.findViewById(R.id.shp_frag_product_ll);
		actRule = (TextView) view.findViewById(R.id.shp_frag_action_rule);
		prdtImage = (ImageView) view.findViewById(R.id.shp_frag_product_image);
		prdtName = (TextView) view.findViewById(R.id.shp_frag_product_name);
		prdtPrice = (TextView) view.findViewById(R.id.shp_frag_product_price);
		prdtCount = (TextView) view.findViewById(R.id.shp_frag_product_count);
		localPrice = (TextView) view.findViewById(R.id.shp_frag_prd_local_price);
		thumbUp = (LinearLayout) view.findViewById(R.id.shp_frag_thumb_up);
		thumbUpImg = (ImageView) view.findViewById(R.id.shp_frag_thumb_up_img);
		waitForThumbUp = (LinearLayout) view.findViewById(R.id.waiting_to_thumb_up_ll);
		waitForOpenGrabLl = (LinearLayout) view.findViewById(R.id.wait_for_open_grab_ll);
		snapUpState = (TextView) view.findViewById(R.id.shp_frag_snap_up_state);
		min = (CustomDigitalClock) view.findViewById(R.id.shp_frag_min);
		sec = (CustomDigitalClock) view.findViewById(R.id.shp_frag_sec);
		panicBuy = (TextView) view.findViewById(R.id.shp_frag_panic_buying);
		shortCount = (TextView) view.findViewById(R.id.shp_frag_short_count);
		currntCount = (TextView) view.findViewById(R.id.shp_frag_current_count);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				// The null check keeps a reattach from starting a second Timer while one is still
				// pending.
				if (timer == null && endDate != null) {
					scheduleSaleStop();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
	}

	@Override
	public <T> void initData(T data) {
		super.initData(data);
		if (data != null) {
			LikeProd.LikeProdInfo likeInfo = (LikeProd.LikeProdInfo) data;
			dealLikeProdData(likeInfo);
		}
	}

	@Override
	protected void setListener() {
		thumbUp.setOnClickListener(this);
		llShoProd.setOnClickListener(this);
		actRule.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.shp_frag_action_rule://活动规则
			intent = new Intent(context, WebViewActivity.class);
			// shareUrl is a path appended to the server address and stays null until
			// dealLikeProdData has run.
			intent.putExtra("url", Config.getSrvAddr() + shareUrl);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			break;
		case R.id.shp_frag_thumb_up:
			// Checks run in this order, so with total 50 and current 50 the user gets the
			// limit-reached toast and no request is sent, even if the user has not liked yet.
			if (total == 0) {// 点赞失败
				showShortToast(R.string.shp_frag_thumb_up_fail);
			} else if (current == total) {// 点赞已到在上限
				showShortToast(R.string.shp_frag_has_reached);
			} else if (isThumbUp) {// 已点过赞
				showShortToast(R.string.shp_frag_hava_thumb);
			} else {// 执行点赞操作
				loadAddLikeProdTask();
			}

			break;
		case R.id.shp_frag_product_ll:
			if (!TextUtils.isEmpty(sku)) {
				intent = new Intent(context, ProductDetailsActivity.class);
				intent.putExtra("sku", sku);
				// The product id goes to the details screen as a string, next to the sku.
				intent.putExtra("pId", prodId + "");
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			} else {
				showShortToast(R.string.shp_frag_no_detail_page);
			}
			break;
		}
	}

	/**
	 * A logged-out user gets a toast and a local LIKE_LOGIN broadcast, and no request is sent.
	 * Otherwise the product id and user id are posted.
	 */
	private void loadAddLikeProdTask() {
		RequestParams params = new RequestParams();
		String userId = UserInfoUtil.getUserId(context);
		if (!UserInfoUtil.getUserLoginState(context)) {
			showShortToast(R.string.hint_login);
			Intent mIntent = new Intent("com.draralor.freegoumall.LIKE_LOGIN");
			LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
		} else {
			params.put("id", prodId);
			params.put("uId", userId);
			ReqNetCallBack<AddLikeProd> netCallBack = new ReqNetCallBack<AddLikeProd>(AddLikeProd.class);
			FGHttpClient.doPost(Config.getAddLikeProdUrl(), params, netCallBack);
			netCallBack.setNetCallBackListener(new INetCallBackListener() {

				@Override
				public <T> void onSuccessResp(T data) {
					if (data == null) {
						showShortToast(R.string.shp_frag_thumb_up_fail);
					} else {
						AddLikeProd addLikeProd = (AddLikeProd) data;
						if (addLikeProd.success) {
							showShortToast(R.string.shp_frag_thumb_up_success);
							// A successful like refetches the product so that counts, icon and
							// sale state come from the server, not from a local increment.
							loadLikeProdTask();
						} else {
							if (addLikeError[0].equals(addLikeProd.msg)) {
								
							} else if (addLikeError[1].equals(addLikeProd.msg)) {
								showShortToast(R.string.shp_frag_has_reached);
							} else if (addLikeError[2].equals(addLikeProd.msg)) {
								showShortToast(R.string.shp_frag_hava_thumb);
							} else if (addLikeError[3].equals(addLikeProd.msg)) {
								showShortToast(R.string.shp_frag_thumb_up_minus_intg_fail);
							} else {
								showShortToast(R.string.shp_frag_thumb_up_fail);
							}
						}
					}
				}

				@Override
				public <T> void onFailResp(T data) {
					showShortToast(R.string.shp_frag_thumb_up_fail);
				}
			});
		}
	}

	/**
	 * GET with the user id as query parameter; a failed call, null data or success false leaves
	 * the row unchanged.
	 */
	private void loadLikeProdTask() {
		String userId = UserInfoUtil.getUserId(context);
		ReqNetCallBack<LikeProd> netCallBack = new ReqNetCallBack<LikeProd>(LikeProd.class);
		FGHttpClient.doGet(Config.getLikeProdInfoUrl() + "?uId=" + userId, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				if (data != null) {
					LikeProd likeProd = (LikeProd) data;
					if (likeProd.success) {
						dealLikeProdData(likeProd.infos);
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
			}
		});
	}

	/**
	 * Nothing happens unless infos, prod and product are all non-null. Id, sku and share path are
	 * kept in fields for later clicks.
	 */
	protected void dealLikeProdData(LikeProd.LikeProdInfo infos) {
		if (infos != null) {
			if (infos.prod != null) {
				if (infos.prod.product != null) {
					LikeProd.Prod prod = infos.prod;
					LikeProd.Product product = prod.product;
					sku = product.sku;
					prodId = prod.id;
					shareUrl = prod.url;
					prdtName.setText(product.productName.trim());
					prdtCount.setText(context.getString(R.string.shp_frag_store)+prod.quantity+context.getString(R.string.shp_frag_piece));
					prdtPrice.setText(product.salesPrice);
					// 日本本地价格设置
					localPrice.setText(String.format(context.getString(R.string.price_japan), product.refPrice));
					// 产品图片设置
					ImageLoaderUtil.displayImage(product.mainImage, prdtImage);
					// Sets the liked flag and its pressed or plain icon.
					if (THUMB_STA_OK.equals(prod.sta)) {
						isThumbUp = true;
						thumbUpImg.setImageResource(R.drawable.button_topic_like_p);
					} else if (THUMB_STA_NO.equals(prod.sta)) {
						isThumbUp = false;
						thumbUpImg.setImageResource(R.drawable.button_topic_like);
					}
					total = prod.total;
					current = prod.tot_num;

					// Times come from CommonUtil.getTime as milliseconds. Example: pre_time 10:00,
					// d_time 10:30, now 10:15 gives stopTime greater than now, so dealActivities
					// shows the on-sale state.
					if (total == current) {
						waitForThumbUp.setVisibility(View.GONE);
						String preTime = prod.pre_time;
						String dTime = prod.d_time;
						long currentTime = System.currentTimeMillis();
						long startTime = CommonUtil.getTime(preTime);
						long stopTime = CommonUtil.getTime(dTime);
						if (currentTime >= stopTime) {// 抢购结束
							waitForOpenGrabLl.setVisibility(View.GONE);
							snapUpState.setVisibility(View.VISIBLE);
							snapUpState.setBackgroundResource(R.drawable.shape_bg_r_gray2);
							snapUpState.setText(R.string.shp_frag_quickly);
						} else {
							dealActivities(dTime, startTime, currentTime, stopTime, prod.quantity);
						}
					} else {
						// Example: total 50 and current 30 show 30 in currntCount and a shortfall
						// of 20 in shortCount.
						waitForThumbUp.setVisibility(View.VISIBLE);
						currntCount.setText(current+ context.getString(R.string.shp_frag_current_thumb_up_desc));
						shortCount.setText(context.getString(R.string.shp_frag_short) + (total - current) + context.getString(R.string.shp_frag_thumb_up_desc));
					}
				}
			}
		}
	}

	/**
	 * quantity 0 shows the ended state no matter the time and schedules no Timer; otherwise
	 * endDate is set and the state follows the three time ranges.
	 */
	protected void dealActivities(String dTime, long startTime, long currentTime,
			long stopTime, int quantity) {
		if (quantity == 0) {// 库存为空，执行停止倒计时任务
			waitForOpenGrabLl.setVisibility(View.GONE);
			snapUpState.setVisibility(View.VISIBLE);
			snapUpState.setBackgroundResource(R.drawable.shape_bg_r_gray2);
			snapUpState.setText(R.string.shp_frag_quickly);
		} else {
			// 停止倒计时提示抢购广告位
			endDate = CommonUtil.toDate(dTime);
			// A null endDate schedules nothing.
			if (endDate != null && isLoadLikeFirst) {
				scheduleSaleStop();
				isLoadLikeFirst = false;
			}

			// From start (inclusive) to stop (exclusive) the buy-now state shows; time at or after
			// stop is handled by the caller.
			if (currentTime >= startTime && currentTime < stopTime) {// 进入抢购阶段
				waitForOpenGrabLl.setVisibility(View.GONE);
				snapUpState.setVisibility(View.VISIBLE);
				snapUpState.setBackgroundResource(R.drawable.shape_bg_r_pinky2);
				snapUpState.setText(R.string.shp_frag_now_to_buy);
			} else if (currentTime < startTime) {// 距离抢购时间
				waitForOpenGrabLl.setVisibility(View.VISIBLE);
				snapUpState.setVisibility(View.GONE);
				panicBuy.setText(R.string.shp_frag_distance_to_buy);
				min.setEndTime(startTime, 0);
				sec.setEndTime(startTime, 1);
				min.setClockListener(new CustomDigitalClock.ClockListener() {

					@Override
					public void timeEnd() {
						minIsStop = true;
					}

					@Override
					public void remainFiveMinutes() {
					}
				});
				sec.setClockListener(new CustomDigitalClock.ClockListener() {

					@Override
					public void timeEnd() {
						// The on-sale state is set only after both clocks have ended, so the row
						// switches over once and not on the minute clock alone.
						if (minIsStop) {// 进入抢购时间设置状态
							waitForOpenGrabLl.setVisibility(View.GONE);
							snapUpState.setVisibility(View.VISIBLE);
							snapUpState.setBackgroundResource(R.drawable.shape_bg_r_pinky2);
							snapUpState.setText(R.string.shp_frag_now_to_buy);
						}

					}

					@Override
					public void remainFiveMinutes() {
					}
				});
			}
		}
	}

	/**
	 * One-shot: at endDate the task posts WHAT_SALE_STOP and cancels its Timer so the Timer
	 * thread ends.
	 */
	private void scheduleSaleStop() {
		// The local final copy lets the task cancel its own Timer even after this.timer is cleared
		// or replaced by a detach and reattach.
		final Timer timer = new Timer();
		this.timer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(WHAT_SALE_STOP);
				timer.cancel();
			}
		}, endDate);
	}

}
