/*
 * Shows the signed-in user's membership rank. Cached profile values fill the header, a progress
 * bar animates across four level stages with the experience label sliding along it, and the four
 * latest rank records are fetched from the server. Entry is through initData, which either posts
 * WHAT_GET_RANK to the handler or first opens sign-in and continues on a successful result. The
 * handler runs both steps: WHAT_GET_RANK draws the cached info and starts the request, and a
 * successful response posts WHAT_RANK_SHOW to fill the record rows. The geometry fields set in
 * showUserInfo are read by the animation's update listener, so they must be set before animate
 * runs.
 */
package com.draralor.freegoumall;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Member;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.utils.WidgetControllerUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.RoundImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class RankActivity extends BaseActivity {
	private Button[] iv_rank_levels;
	private RoundImageView iv_rank_user_avatar;
	private RelativeLayout rl_rank_to_record;
	private ImageView iv_rank_user_rank;
	private TextView bt_rank_to_explain;
	private TextView tv_rank_user_name;
	private TextView tv_credit;
	private TextView tv_rank;
	private ProgressBar pb_rank;
	private TextView tv_rank_exp;
	/**
	 * Parallel arrays indexed 0 to 3, one slot per record row, filled in setupViews from rank_ids,
	 * time_ids, contant_ids and expInterval_ids at the same index.
	 */
	private LinearLayout[] ll_ranks;
	private TextView[] tv_times;
	private TextView[] tv_contants;
	private TextView[] tv_expInterval;

	private ProgressBarDialog mPD;
	/**
	 * Horizontal geometry for the experience label, in pixels: offSet is the margin on each side
	 * of the track, progressLength is the track width between those margins, and viewWidth is the
	 * label width used to center it.
	 */
	private int offSet;
	private int progressLength;
	private long exp;
	private int level;
	/**
	 * Bar position from 0 to 100, with each of the first three level stages taking about a third
	 * of the track.
	 */
	private int progressPosition;
	private ObjectAnimator mProgressBarAnimator;
	private int viewWidth;
	private Member member;

	/**
	 * REQUEST_CODE_LOGIN and WHAT_GET_RANK share the value 0 but never meet: one is an activity
	 * request code, the other a handler message.
	 */
	private final int REQUEST_CODE_LOGIN = 0;
	private final int WHAT_GET_RANK = 0;
	private final int WHAT_RANK_SHOW = 1;
	/**
	 * Index 0 is a placeholder so a rank level from 1 to 4 indexes its badge directly;
	 * showUserInfo skips level 0 and any out-of-range value.
	 */
	private int[] user_rank_ids = { 0, R.drawable.rank_v1, R.drawable.rank_v2, R.drawable.rank_v3, R.drawable.rank_v4 };
	/**
	 * Each array holds four ids: rank_level_ids for the four level buttons, and the rest for the
	 * four record rows that getRank requests.
	 */
	private int[] rank_level_ids = { R.id.bt_rank_level01, R.id.bt_rank_level02, R.id.bt_rank_level03, R.id.bt_rank_level04 };
	private int[] rank_ids = { R.id.rank_record_01, R.id.rank_record_02, R.id.rank_record_03, R.id.rank_record_04 };
	private int[] time_ids = { R.id.tv_rank_time01, R.id.tv_rank_time02, R.id.tv_rank_time03, R.id.tv_rank_time04 };
	private int[] contant_ids = { R.id.tv_rank_content01, R.id.tv_rank_content02, R.id.tv_rank_content03, R.id.tv_rank_content04 };
	private int[] expInterval_ids = { R.id.tv_rank_exp_interval01, R.id.tv_rank_exp_interval02, R.id.tv_rank_exp_interval03, R.id.tv_rank_exp_interval04 };
	/**
	 * Length of the progress animation in milliseconds.
	 */
	private int duration = 2000;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_rank;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);

		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				animFinish();
			}
		});
		setTitleBarTitle(R.string.rank_title);

		rl_rank_to_record = (RelativeLayout) findViewById(R.id.rl_rank_to_record);
		iv_rank_user_avatar = (RoundImageView) findViewById(R.id.iv_rank_user_avatar);
		iv_rank_user_rank = (ImageView) findViewById(R.id.iv_rank_user_rank);
		bt_rank_to_explain = (TextView) findViewById(R.id.bt_rank_to_explain);
		tv_rank_user_name = (TextView) findViewById(R.id.tv_rank_user_name);
		tv_credit = (TextView) findViewById(R.id.tv_credit);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		pb_rank = (ProgressBar) findViewById(R.id.pb_rank);
		tv_rank_exp = (TextView) findViewById(R.id.tv_rank_exp);

		iv_rank_levels = new Button[rank_level_ids.length];
		for (int i = 0; i < rank_level_ids.length; i++) {
			iv_rank_levels[i] = (Button) findViewById(rank_level_ids[i]);
		}

		ll_ranks = new LinearLayout[rank_ids.length];
		tv_times = new TextView[rank_ids.length];
		tv_contants = new TextView[rank_ids.length];
		tv_expInterval = new TextView[rank_ids.length];
		for (int i = 0; i < rank_ids.length; i++) {
			ll_ranks[i] = (LinearLayout) findViewById(rank_ids[i]);
			tv_times[i] = (TextView) findViewById(time_ids[i]);
			tv_contants[i] = (TextView) findViewById(contant_ids[i]);
			tv_expInterval[i] = (TextView) findViewById(expInterval_ids[i]);
		}
	}

	@Override
	protected void setListener() {
		rl_rank_to_record.setOnClickListener(this);
		bt_rank_to_explain.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// A signed-in user goes straight to loading; otherwise sign-in opens and onActivityResult
		// decides whether to load or close.
		if (UserInfoUtil.getUserLoginState(this)) {
			handler.sendEmptyMessage(WHAT_GET_RANK);
		} else {
			showShortToast(R.string.hint_login);
			startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
		}
	}

	@SuppressLint("NewApi")
	private void showUserInfo() {
		int rank_position = UserInfoUtil.getUserRankLevel(this);
		if (rank_position > 0 && rank_position < user_rank_ids.length)
			iv_rank_user_rank.setImageResource(user_rank_ids[rank_position]);
		ImageLoaderUtil.displayImage(UserInfoUtil.getUserFace(this), iv_rank_user_avatar, R.drawable.avatar_default);

		tv_rank_user_name.setText(UserInfoUtil.getUserName(this));
		tv_credit.setText(UserInfoUtil.getUserCredit(this) + "");
		tv_rank.setText(UserInfoUtil.getUserRankLevelName(this));

		// The track spans the screen width minus offSet on each side; for example, offSet 150 on a
		// 1080 px screen gives a progressLength of 780.
		offSet = DensityUtil.dp2px(this, 50);
		progressLength = ScreenUtil.getScreenWidth(this) - offSet * 2;

		exp = UserInfoUtil.getUserRankExp(this);
		tv_rank_exp.setText(String.format(getResources().getString(R.string.rank_exp), exp));
		// Measured after the text is set, because the width depends on the formatted experience
		// value.
		viewWidth = WidgetControllerUtil.getWidth(tv_rank_exp);

		level = UserInfoUtil.getUserRankLevel(this);
		// Each level reached overrides progressPosition, enables the next button and selects the
		// previous one, so level L ends with buttons 0 to L-1 enabled and 0 to L-2 selected. The
		// thresholds are 1000, 5000 and 10000 experience. Exp 600 at level 1 gives 20. Exp 3000 at
		// level 2 gives 2000/4000*100/3, truncated to 16, plus 33, which is 49. Exp 7500 at level
		// 3 gives 82, and level 4 pins the bar at 100. At level 0 or below, progressPosition and
		// the buttons are left unchanged.
		if (level >= 1) {
			progressPosition = (int) ((exp / 1000f * 100) / 3);
			iv_rank_levels[0].setEnabled(true);
			if (level >= 2) {
				progressPosition = (int) (((exp - 1000) / 4000f * 100) / 3) + 33;
				iv_rank_levels[0].setSelected(true);
				iv_rank_levels[1].setEnabled(true);
				if (level >= 3) {
					progressPosition = (int) (((exp - 5000) / 5000f * 100) / 3) + 66;
					iv_rank_levels[1].setSelected(true);
					iv_rank_levels[2].setEnabled(true);
					if (level >= 4) {
						progressPosition = 100;
						iv_rank_levels[2].setSelected(true);
						iv_rank_levels[3].setEnabled(true);
					}
				}
			}
		}

		// 为Progressbar添加移动动画
		if (Build.VERSION.SDK_INT >= 11) {
			// ObjectAnimator needs API 11, so older devices jump straight to the final bar and
			// label position in the else branch. The listener passed here does nothing on any
			// event.
			animate(pb_rank, new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			}, progressPosition, duration);
		} else {
			pb_rank.setProgress(progressPosition);
			// Centers the label the same way the animation does: offSet 150, progressLength 780
			// and position 49 give 150 + 7*49 = 493 minus half the label width, since
			// progressLength / 100 is integer division.
			WidgetControllerUtil.setLayoutX(tv_rank_exp, offSet + progressLength / 100 * progressPosition - viewWidth / 2);
		}
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_rank_to_record:
			startActivity(RankRecordActivity.class);
			break;
		case R.id.bt_rank_to_explain:
			startActivity(RankExplainActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

	/**
	 * Requests only the first page of four records, one per row, while the dialog covers the
	 * screen. Both callbacks dismiss the dialog. Only a parsed response with tradeSatus true posts
	 * WHAT_RANK_SHOW; a false flag, a parse error or a network failure shows a toast and leaves
	 * the rows as laid out.
	 */
	private void getRank() {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("pageNumber", 1);
		params.put("pageSize", 4);
		FGHttpClient.doGet(Config.toMember(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (mPD.isShowing())
					mPD.dismiss();
				try {
					String result = new String(responseBody);
					member = GsonTools.changeGsonToBean(result, Member.class);
					if (member.tradeSatus) {
						handler.sendEmptyMessage(WHAT_RANK_SHOW);
					} else {
						showShortToast(R.string.http_default);
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mPD.isShowing())
					mPD.dismiss();
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * Fills up to four rows from member.record.list. Rows past the list size keep their layout
	 * visibility, and a null list changes nothing. Each filled row shows the formatted date, the
	 * description and a colored summary of the credit and experience changes.
	 */
	protected void upData() {
		if (member.record.list != null) {
			for (int i = 0; i < ll_ranks.length; i++) {
				if (i < member.record.list.size()) {
					ll_ranks[i].setVisibility(View.VISIBLE);
					tv_times[i].setText(CommonUtil.formatDate("yyyy-MM-dd", member.record.list.get(i).time));
					tv_contants[i].setText(member.record.list.get(i).description + "");
					String expStr = "";
					int point = member.record.list.get(i).creditInterval;
					int exp = member.record.list.get(i).expInterval;
					String creditInterval = point + "";
					String expInterval = exp + "";
					// Only nonzero parts go into the summary. Credit 20 and experience 5 give the
					// credit label with +20, a slash, then the experience label with +5. Credit 0
					// and experience -3 give only the experience part with -3 and no slash, since
					// negative values carry their own minus sign.
					if (point > 0)
						expStr += "积分:+" + point;
					else if (point < 0)
						expStr += "积分:" + point;
					if (exp > 0) {
						if (!"".equals(expStr))
							expStr += "/";
						expStr += "经验值:+" + exp;
					} else if (exp < 0) {
						if (!"".equals(expStr))
							expStr += "/";
						expStr += "经验值:" + exp;
					}
					SpannableStringBuilder style = new SpannableStringBuilder(expStr);
					// The red span starts at the first occurrence of the credit digits, so a minus
					// sign is colored but a plus sign is not.
					if (point != 0) {
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.aty_rank_red)), expStr.indexOf(creditInterval), expStr.indexOf(creditInterval)
								+ creditInterval.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					if (exp != 0) {
						// the experience value is always the last part of the text
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.aty_rank_blue)), expStr.lastIndexOf(expInterval), expStr.lastIndexOf(expInterval)
								+ expInterval.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					tv_expInterval[i].setText(style);
				}
			}
		}
	}

	/**
	 * Animates the bar's progress property toward the target over the given duration and stores
	 * the animator in mProgressBarAnimator. The end listener sets the exact target, because update
	 * values are truncated to int. Each update also moves tv_rank_exp so it stays centered over
	 * the current position, using offSet, progressLength and viewWidth from showUserInfo. The
	 * caller's listener, if not null, is added after the internal one.
	 */
	@SuppressLint("NewApi")
	private void animate(final ProgressBar progressBar, final Animator.AnimatorListener listener, final int progress, final int duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}
		});
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();

		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value is a Float and is truncated toward zero to an int progress.
				int updatePosition = (int) (Float.valueOf(animation.getAnimatedValue().toString()) / 1f);
				progressBar.setProgress(updatePosition);

				WidgetControllerUtil.setLayoutX(tv_rank_exp, offSet + progressLength / 100 * updatePosition - viewWidth / 2);
			}
		});

		progressBar.setProgress(progress);
		mProgressBarAnimator.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from sign-in counts as success and starts loading; any other result
		// closes this screen.
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			if (resultCode == 1) {
				handler.sendEmptyMessage(WHAT_GET_RANK);
			} else {
				animFinish();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_GET_RANK:
				showUserInfo();
				getRank();
				break;
			case WHAT_RANK_SHOW:
				upData();
				break;
			}
		}
	};
}
