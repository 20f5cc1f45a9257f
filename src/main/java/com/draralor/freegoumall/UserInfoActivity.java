/*
 * Lets the signed-in user edit their avatar, nickname, gender and birthday, then save them to the
 * server. initData loads the stored values into the fields face, userName, sex and birthday, and
 * update() copies those fields into the views. Each editor writes a field and then calls update():
 * the text watcher, the gender screen's result, the date picker and the avatar upload. A new
 * avatar is uploaded first, and only the returned URL is kept in face. Saving posts all four
 * fields, re-fetches the profile on success, stores it locally and closes the screen.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.UploadPicBean;
import com.draralor.freegoumall.bean.UserInfo;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.IntentUtil;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheetDialog;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.RoundImageView;
import com.draralor.freegoumall.view.datepicker.DatePicker;
import com.draralor.freegoumall.view.swipeback.SwipeBackLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息维护
 */
public class UserInfoActivity extends BaseActivity implements TextWatcher {

	/**
	 * Shown with the uploading text while an avatar uploads; mPDTwo covers the save request and
	 * the profile re-fetch that follows it.
	 */
	private ProgressBarDialog mPD;
	private ProgressBarDialog mPDTwo;// ProgressBar
	private RoundImageView iv_user_info_avatar;// 头像
	private EditText et_user_info_name;// 昵称
	private RelativeLayout rl_user_info_avatar;// 设置头像
	private RelativeLayout rl_user_info_gender;// 性别
	private RelativeLayout rl_user_info_birthday;// 出生年月
	private TextView tv_user_info_gender;// 性别
	private TextView tv_user_info_birthday;// 出生年月

	/**
	 * Last profile parsed in getPerson; it is read only there.
	 */
	private UserInfo userInfo;
	/**
	 * Filled lazily by uploadAvatar and used only in the upload URL's query string.
	 */
	private String token;
	/**
	 * Index into genderType, in the order unknown, male, female; 0 is also the default when the
	 * gender screen returns no value.
	 */
	private int sex;
	private String face;
	private String userName;
	/**
	 * Only ever produced and consumed through CommonUtil.formatDate, so its unit is whatever that
	 * helper uses.
	 */
	private long birthday;

	/**
	 * Singleton helper; this activity registers a completion listener in getPic and clears it in
	 * onDestroy, so the shared instance stops pointing at a destroyed activity.
	 */
	private ImagePickerHelper imagePicker;

	/** 调用照相机 */
	private static final int REQUEST_CODE_TACK_IMAGE = 1;
	/** 图片本地路径 */
	private String picOutPath;
	/** 调用本地相册 */
	public static final int REQUEST_CODE_PICK_IMAGE = 2;
	/** 本地图片路径 */
	private String picSavePaht;

	/**
	 * Built from the application context when the activity instance is created; positions must
	 * match the sex codes sent to the server.
	 */
	private String[] genderType = {DraraLorApp.app.getString(R.string.user_info_nunknoew),
			DraraLorApp.app.getString(R.string.user_info_male), DraraLorApp.app.getString(R.string.user_info_female)};

	// 性别选择
	private static final int REQUEST_CODE_SELECT_SEX = 3;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void setupViews() {
		// When a swipe-back gesture starts at edge flag 1, the nickname keyboard is hidden so it
		// does not stay up while the screen slides away.
		getSwipeBackLayout().addSwipeListener(
				new SwipeBackLayout.SwipeListener() {
					@Override
					public void onScrollStateChange(int state,
							float scrollPercent) {
					}

					@Override
					public void onEdgeTouch(int edgeFlag) {
						switch (edgeFlag) {
						case 1:// 左边缘
							InputFormatUtil.hideSoftInput(UserInfoActivity.this,
									et_user_info_name);
							break;
						}
					}

					@Override
					public void onScrollOverThreshold() {
					}
				});

		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						animFinish();
					}
				});
		setTitleBarTitle(R.string.user_info_title);
		// The right title button routes its clicks to this activity; its view id tv_tb_right is
		// the save case in onClickEffe.
		setTitleBarRight(getResources().getString(R.string.save),
				UserInfoActivity.this);

		rl_user_info_avatar = (RelativeLayout) findViewById(R.id.rl_user_info_avatar);
		rl_user_info_gender = (RelativeLayout) findViewById(R.id.rl_user_info_gender);
		rl_user_info_birthday = (RelativeLayout) findViewById(R.id.rl_user_info_birthday);

		iv_user_info_avatar = (RoundImageView) findViewById(R.id.iv_user_info_avatar);
		et_user_info_name = (EditText) findViewById(R.id.et_user_info_name);
		tv_user_info_gender = (TextView) findViewById(R.id.tv_user_info_gender);
		tv_user_info_birthday = (TextView) findViewById(R.id.tv_user_info_birthday);

		mPD = new ProgressBarDialog(this, R.string.user_info_uploading);
		mPDTwo = new ProgressBarDialog(this);

		imagePicker = ImagePickerHelper.getInstance();
	}

	@Override
	protected void setListener() {
		// Every keystroke is copied into userName by afterTextChanged, so the save check always
		// sees the current text.
		et_user_info_name.addTextChangedListener(this);
		rl_user_info_avatar.setOnClickListener(UserInfoActivity.this);
		rl_user_info_gender.setOnClickListener(UserInfoActivity.this);
		rl_user_info_birthday.setOnClickListener(UserInfoActivity.this);
	}

	@Override
	protected void initData() {
		// These stored values are the baseline that the save case re-reads and compares against to
		// detect changes.
		face = UserInfoUtil.getUserFace(UserInfoActivity.this);
		userName = UserInfoUtil.getUserName(UserInfoActivity.this);
		sex = UserInfoUtil.getUserSex(UserInfoActivity.this);
		birthday = UserInfoUtil.getUserBirthday(UserInfoActivity.this);

		update();
	}

	private void update() {
		// A camera photo path, once set, takes priority and is decoded from disk; otherwise the
		// remote face URL is loaded with a width suffix and the default avatar as placeholder.
		if (!TextUtils.isEmpty(picOutPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(picOutPath);
			iv_user_info_avatar.setImageBitmap(bitmap);
		} else {
			ImageLoaderUtil.displayImage(face
					+ ImageLoaderUtil
							.getImageWidthSize(0),
					iv_user_info_avatar, R.drawable.avatar_default);
		}
		et_user_info_name.setText(userName);
		// Places the cursor after the last character of the nickname.
		et_user_info_name.setSelection(userName.length());
		// A code of 0 or one outside genderType leaves the gender label as it was.
		if (sex > 0 && sex < genderType.length) {
			tv_user_info_gender.setText(genderType[sex]);
		}
		tv_user_info_birthday.setText(CommonUtil.formatDate(
				"yyyy-MM-dd", birthday));
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_user_info_avatar:// 修改头像
			getPic();
			break;
		case R.id.rl_user_info_gender:// 选择性别
			Intent intent_gender = new Intent();
			intent_gender.setClass(UserInfoActivity.this, SexSelectActivity.class);
			// Only a known gender is passed on, so the selection screen gets no preselection when
			// sex is 0.
			if (sex > 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("sex", sex);
				intent_gender.putExtras(bundle);
			}
			startActivityForResult(intent_gender, REQUEST_CODE_SELECT_SEX);
			break;
		case R.id.rl_user_info_birthday:// 选择出生年月
			DatePicker picker = new DatePicker(UserInfoActivity.this);
			// Limits the picker to the years 1970 through 2020.
			picker.setRange(1970, 2020);
			// Preselects the stored date by formatting it into year, month and day strings and
			// parsing each one; for example, a birthday that formats as 1990-05-08 yields 1990, 5
			// and 8.
			picker.setSelectedItem(
					Integer.valueOf(CommonUtil.formatDate("yyyy", birthday)),
					Integer.valueOf(CommonUtil.formatDate("MM", birthday)),
					Integer.valueOf(CommonUtil.formatDate("dd", birthday)));
			picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
				@Override
				public void onDatePicked(String year, String month, String day) {
					// The picked parts are joined with dashes into a date string, which the
					// formatDate overload turns back into the long used everywhere else.
					birthday = CommonUtil.formatDate(year + "-" + month + "-"
							+ day);
					update();
				}
			});
			picker.show();
			break;
		case R.id.tv_tb_right:// 保存个人信息
			// The stored values are read again at click time, so a change that is undone before
			// saving counts as no change.
			String myFace = UserInfoUtil.getUserFace(UserInfoActivity.this);
			String myUserName = UserInfoUtil
					.getUserName(UserInfoActivity.this);
			int mySex = UserInfoUtil.getUserSex(UserInfoActivity.this);
			long myBirthday = UserInfoUtil
					.getUserBirthday(UserInfoActivity.this);
			if (userName.equals("")) {// 昵称不能为空
				showShortToast(R.string.user_info_no_name);
			} else if (face.equals(myFace) && userName.equals(myUserName)
					&& sex == mySex && birthday == myBirthday) {
				// 数据没有改变
				showShortToast(R.string.user_info_nodata_change);
			} else {
				savePerson();
			}
			break;
		}
	}

	/**
	 * 获取图片
	 */
	private void getPic() {
		// Offers two choices: the in-app camera, whose result arrives in onActivityResult, or the
		// photo picker.
		final ActionSheetDialog dialog = new ActionSheetDialog(this);
		dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
		String takePhoto = getString(R.string.disc_order_take_photo);
		String pickPhoto = getString(R.string.disc_order_pick_photo);
		dialog.addSheetItem(takePhoto, ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						dialog.dismissDialog();
						// The camera screen is opened only when external storage is available;
						// otherwise a toast explains why.
						if (SDCardUtil.isSDCardEnable()) {
							Intent startCustomCameraIntent = new Intent(
									UserInfoActivity.this, CameraActivity.class);
							startActivityForResult(startCustomCameraIntent,
									REQUEST_CODE_TACK_IMAGE);
						} else {
							showShortToast(R.string.no_sd_card_tip);
						}
					}
				});
		dialog.addSheetItem(pickPhoto, ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						dialog.dismissDialog();
						// Clears any earlier camera path so that update() shows the uploaded face
						// URL rather than an old local file.
						picOutPath = null;
						// The picker is given a fresh save path; onActivityResult uploads that
						// same path on success or deletes it on cancel.
						picSavePaht = FileUtil.getSaveImgPaht();
						Intent intent = IntentUtil.getPickPhotoIntent(
								UserInfoActivity.this, picSavePaht, 500);
						startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
						// Also registers with the shared picker helper; an empty path reports
						// failure, and any other path goes through the same upload.
						imagePicker
								.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {
									@Override
									public void onPictureTakeComplete(
											String picturePath) {
										if (TextUtils.isEmpty(picturePath)) {
											showShortToast(R.string.rect_camera_take_fail);
										} else {
											uploadAvatar(picturePath);
										}
									}
								});
					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TACK_IMAGE:
			if (resultCode == RESULT_OK) {
				// The camera screen returns the photo as a Uri whose path is kept in picOutPath,
				// so update() then shows the local file.
				Uri photoUri = data.getData();
				picOutPath = photoUri.getPath();

				if (!TextUtils.isEmpty(picOutPath)) {
					uploadAvatar(picOutPath);
				} else {
					showShortToast(R.string.user_info_modify_fail);
				}
			}
			break;
		case REQUEST_CODE_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				uploadAvatar(picSavePaht);
			} else {
				// On cancel or failure, the file prepared at picSavePaht is removed.
				FileUtil.deleteFile(picSavePaht);
			}
			break;

		case REQUEST_CODE_SELECT_SEX:// 选择性别
			// The gender is read only when the result carries data and its code is
			// RESULT_CANCELED; a missing extra gives 0 (unknown).
			if (data != null && resultCode == RESULT_CANCELED) {
				sex = data.getIntExtra("sex", 0);
				update();
			}
			break;
		}
	}

	/**
	 * 保存个人信息
	 */
	private void savePerson() {
		// Posts the token and all four editable fields; the listener is attached right after
		// doPost.
		mPDTwo.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("username", userName);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("face", face);
		ReqNetCallBack<BaseBean> netCallBack = new ReqNetCallBack<BaseBean>(
				BaseBean.class);
		FGHttpClient.doPost(Config.savePerson(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				mPDTwo.dismiss();
				if (data == null) {
					showShortToast(R.string.http_exception);
				} else {
					BaseBean baseBean = (BaseBean) data;
					// Status 4000 or 5000 is handled as an invalid login: local user data is wiped
					// and the sign-in screen is opened instead of showing the message.
					if (baseBean.status == 4000 || baseBean.status == 5000) {
						UserInfoUtil.cleanUserInfo(UserInfoActivity.this);
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
						return;
					}
					if (baseBean.success) {
						// On success the profile is re-fetched so that local storage matches the
						// server before the screen closes.
						getPerson();
					} else {
						showShortToast(baseBean.msg);
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				mPDTwo.dismiss();
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * 获取个人信息
	 */
	private void getPerson() {
		// A raw AsyncHttpResponseHandler is used here instead of ReqNetCallBack, because the
		// response body is needed twice: once as a bean and once as a JSON object.
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		FGHttpClient.doGet(Config.getPerson(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mPDTwo.dismiss();

						try {
							String result = new String(responseBody);
							userInfo = GsonTools.changeGsonToBean(result,
									UserInfo.class);
							// On success, the customer and member parts are saved first and the
							// full JSON record afterwards; on failure, neither is saved.
							if (userInfo.isSuccess) {
								UserInfoUtil.saveUserInfo(
										UserInfoActivity.this,
										userInfo.customer, userInfo.member);
							}
							if (!userInfo.isSuccess) {
								showShortToast(R.string.http_exception);
								return;
							}

							// The raw response is stored only when isSuccess is true.
							// displayName and freetoken are overwritten from local storage, so the
							// stored record keeps the current token.
							JSONObject json = new JSONObject(result);
							json.put("displayName",
									UserInfoUtil.getUserName(UserInfoActivity.this));
							json.put("freetoken",
									UserInfoUtil.getUserToken(UserInfoActivity.this));
							UserInfoUtil.saveUserInfo(UserInfoActivity.this,
									json.toString());

							showShortToast(R.string.user_info_success);
							animFinish();
						} catch (JSONException e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mPDTwo.dismiss();
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 头像上传
	 */
	public void uploadAvatar(String picPath) {
		// The token is read from storage only once per activity and reused for later uploads.
		if (TextUtils.isEmpty(token)) {
			token = UserInfoUtil.getUserToken(this);
		}

		mPD.show();
		File[] files = { new File(picPath) };
		RequestParams params = new RequestParams();
		try {
			// Adding the file throws FileNotFoundException when the path does not exist; the
			// dialog is then closed and the upload is abandoned.
			params.put("file", files);
		} catch (FileNotFoundException e) {
			mPD.dismiss();
			showShortToast(R.string.user_info_modify_fail);
			return;
		}

		ReqNetCallBack<UploadPicBean> netCallBack = new ReqNetCallBack<UploadPicBean>(
				UploadPicBean.class);
		// The token is appended to the upload URL because the request body carries only the
		// multipart file.
		FGHttpClient.doPost(Config.getuploadPicUrl() + "?freetoken=" + token,
				params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();

				if (data == null) {
					showShortToast(R.string.user_info_modify_fail);
				} else {
					UploadPicBean uploadPicBean = (UploadPicBean) data;
					if (!uploadPicBean.success) {// 上传失败
						showShortToast(R.string.user_info_modify_fail);
					} else if (uploadPicBean.infos != null
							&& uploadPicBean.infos.pictUrl != null
							&& uploadPicBean.infos.pictUrl.size() > 0) {
						uploadPicBean.infos.pictUrl.get(0);
						face = uploadPicBean.infos.pictUrl.get(0);
						update();
					} else {// 没有获取到上传的URL
						showShortToast(R.string.user_info_modify_fail);
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				mPD.dismiss();
				showShortToast(R.string.user_info_modify_fail);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The system back key leaves the screen through the same animated finish as the title-bar
		// back button.
		animFinish();
	}

	@Override
	protected void onDestroy() {
		if (imagePicker != null) {
			imagePicker.setOnPictureTakeCompleteListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty string here makes the save case refuse to submit.
		userName = s.toString();
	}
}
