/*
 * Lets the user write a review for one ordered product, attach photos, and submit it. Photo paths
 * sit in the static mDataList, which the grid adapter also holds. Tapping a stored photo opens a
 * viewer, and tapping beyond the stored photos opens a sheet to shoot or pick one. Each added path
 * comes back through onActivityResult or the picker helper's listener. On send, a review without
 * photos is posted at once. Otherwise each photo is uploaded in its own request, the returned URLs
 * gather in retPaths, and the review is posted once every photo has a URL.
 */
package com.draralor.freegoumall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.DiscussOrderGVAdatper;
import com.draralor.freegoumall.adapter.DiscussOrderGVAdatper.OnDelSelectPicListener;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.UploadPicBean;
import com.draralor.freegoumall.bean.UploadPicBean.UploadInfo;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.IntentUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheetDialog;
import com.draralor.freegoumall.view.ActionSheetDialog.OnSheetItemClickListener;
import com.draralor.freegoumall.view.ActionSheetDialog.SheetItemColor;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单--评价
 * 
 */
public class DiscussOrderActivity extends BaseActivity {
	/**
	 * 存放拍摄的图片
	 */
	public static ArrayList<String> mDataList;

	private ImageView productImg;
	private TextView productDesc;
	private EditText discContent;
	private Button sendDisc;
	private GridView mGridView;
	private DiscussOrderGVAdatper mAdapter;
	private ProgressBarDialog mPD;

	/**
	 * Loaded from user info on the first submit and reused on later submits.
	 */
	private String token;
	private String discContentValue;
	/**
	 * Destination chosen just before the gallery pick starts, so onActivityResult can either add
	 * this path or delete the file at it.
	 */
	private String picSavePaht;
	private String orderNum;
	private String sku;
	public static final int REQUEST_CODE_TACK_IMAGE = 1;
	public static final int REQUEST_CODE_PICK_IMAGE = 2;
	private final static int REQUEST_CODE_VIEW_PIC = 3;
	/**
	 * Server URLs of uploaded photos, in the order the upload responses arrive; its size is
	 * compared with mDataList to tell when every upload is done.
	 */
	private List<String> retPaths;
	/**
	 * Overwritten by each upload started in the loop, so it refers to the most recently started
	 * request when a callback cancels.
	 */
	private RequestHandle reqHandle;
	private ImagePickerHelper imagePicker;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_discuss_order;
	}

	@Override
	protected void setupViews() {
		// The back arrow goes through the same exit confirmation as the back key.
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						openDialogTip();
					}
				});
		setTitleBarTitle(R.string.disc_order_title);
		productImg = (ImageView) findViewById(R.id.activity_discuss_order_product_img);
		productDesc = (TextView) findViewById(R.id.activity_discuss_order_product_desc);
		discContent = (EditText) findViewById(R.id.activity_discuss_order_content);
		sendDisc = (Button) findViewById(R.id.activity_discuss_order_send);
		mGridView = (GridView) findViewById(R.id.activity_discuss_order_gridview);
		// A transparent selector hides the default highlight when a grid cell is pressed.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter gets this same list instance, so later additions show after setDataChanged;
		// 5 is only the initial capacity, not a limit.
		mDataList = new ArrayList<String>(5);
		mAdapter = new DiscussOrderGVAdatper(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mPD = new ProgressBarDialog(this);
		imagePicker = ImagePickerHelper.getInstance();
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no order or sku to review, so the screen closes at once.
		if (bundle == null) {
			animFinish();
			return;
		}
		orderNum = bundle.getString("orderNum");
		sku = bundle.getString("sku");
		String imgUrl = bundle.getString("productImg");
		String productName = bundle.getString("ProductNAME");
		ImageLoaderUtil.displayImage(imgUrl, productImg);
		productDesc.setText(productName);
	}

	@Override
	protected void setListener() {
		sendDisc.setOnClickListener(this);
		mAdapter.setOnDelSelectPicListener(new OnDelSelectPicListener() {
			@Override
			public void onDelSelectPic(int i) {
				// The listener only refreshes the grid from the list the adapter already holds.
				mAdapter.notifyDataSetChanged();
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below the list size are stored photos; any position at or past it
				// opens the photo source sheet.
				if (mDataList.size() > position) {
					mDataList.get(position);
					Bundle bundle = new Bundle();
					// The viewer receives the whole path list plus the tapped index and returns a
					// list under "delPaths", handled in onActivityResult.
					bundle.putStringArrayList("filePaths", mDataList);
					bundle.putInt("index", position);
					startActivityForResult(ViewPictureActivity.class, bundle,
							REQUEST_CODE_VIEW_PIC);
				} else {
					GetPicture();
				}
			}
		});
	}

	/**
	 * 获得图片活动
	 */
	private void GetPicture() {
		// Builds a cancelable two-item sheet: one item starts the camera screen, the other starts
		// a gallery pick.
		final ActionSheetDialog dialog = new ActionSheetDialog(this);
		dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
		dialog.addSheetItem(getString(R.string.disc_order_take_photo),
				SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						dialog.dismissDialog();
						// The camera screen is started only when the SD card check passes;
						// otherwise a toast is shown.
						if (SDCardUtil.isSDCardEnable()) {
							Intent intent = new Intent(
									DiscussOrderActivity.this,
									CameraActivity.class);
							startActivityForResult(intent,
									DiscussOrderActivity.REQUEST_CODE_TACK_IMAGE);
						} else {
							showShortToast(R.string.no_sd_card_tip);
						}
					}
				});
		dialog.addSheetItem(getString(R.string.disc_order_pick_photo),
				SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						dialog.dismissDialog();
						// The path is fixed before the intent starts because onActivityResult
						// reads it back for the PICK request code.
						picSavePaht = FileUtil.getSaveImgPaht();
						Intent intent = IntentUtil.getPickPhotoIntent(
								DiscussOrderActivity.this, picSavePaht, 750);
						startActivityForResult(intent,
								DiscussOrderActivity.REQUEST_CODE_PICK_IMAGE);
						// Also registers a listener on the shared picker helper that appends any
						// non-empty returned path; onDestroy removes it.
						imagePicker
								.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {
									@Override
									public void onPictureTakeComplete(
											String picturePath) {
										if (TextUtils.isEmpty(picturePath)) {
											showShortToast(R.string.rect_camera_take_fail);
										} else {
											mDataList.add(picturePath);
											mAdapter.setDataChanged(mDataList);
										}
									}
								});
					}
				});
		dialog.show();
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.activity_discuss_order_send:// 发送
			// Sending needs a network connection and non-empty text after trimming.
			if (!NetUtil.isConnected(this)) {
				showToast(R.string.not_net_tip);
			} else {
				discContentValue = discContent.getText().toString().trim();
				if (!TextUtils.isEmpty(discContentValue)) {
					loadDiscTask();
				} else {
					showShortToast(R.string.disc_order_no_content);
				}
			}
			break;
		}
	}

	/**
	 * 提交
	 */
	public void loadDiscTask() {
		// The progress dialog stays up until whichever callback ends the flow dismisses it.
		mPD.show();
		if (TextUtils.isEmpty(token)) {
			token = UserInfoUtil.getUserToken(this);
		}
		if (retPaths == null) {
			retPaths = new ArrayList<String>();
		}
		// Cleared on each submit so URLs from an earlier, failed attempt are not counted toward
		// completion.
		retPaths.clear();
		// With no photos the upload step is skipped and the review is posted directly.
		if (mDataList.size() == 0) {
			sendDiscuss();
		} else {
			uploadFile();
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadFile() {
		// Starts one asynchronous upload per photo without waiting for earlier ones. For example,
		// with 3 photos, 3 requests go out, and the third successful response brings retPaths to
		// 3, which triggers sendDiscuss.
		for (int x = 0; x < mDataList.size(); x++) {
			File file = new File(mDataList.get(x));
			// At the first missing or zero-length file the loop stops, with a toast naming the
			// path followed by a failure toast.
			if (file.exists() && file.length() > 0) {
				RequestParams params = new RequestParams();
				try {
					// The file is sent as the multipart field "profile_picture", with token and
					// sku in the URL query string.
					params.put("profile_picture", file);
				} catch (FileNotFoundException e) {
					showToast(R.string.disc_order_send_fail);
					e.printStackTrace();
					return;
				}
				ReqNetCallBack<UploadPicBean> netCallBack = new ReqNetCallBack<UploadPicBean>(
						UploadPicBean.class);
				reqHandle = FGHttpClient.doPost(Config.getUploadPictUrl()
						+ "?freetoken=" + token + "&sku=" + sku, params,
						netCallBack);
				netCallBack
						.setNetCallBackListener(new INetCallBackListener() {
							@Override
							public <T> void onSuccessResp(T data) {
								if (data == null) {
									mPD.dismiss();
									showToast(R.string.disc_order_send_fail);
								} else {
									UploadPicBean uploadPic = (UploadPicBean) data;
									// A false success flag is reported with the already-reviewed
									// message, and the upload handle is cancelled.
									if (!uploadPic.success) {
										mPD.dismiss();
										showToast(R.string.disc_order_already_disc);
										FGHttpClient.canel(reqHandle, true);
									} else {
										UploadInfo infos = uploadPic.infos;
										// Only the first URL in each response is kept, one per
										// uploaded photo.
										if (infos != null
												&& infos.pictUrl != null
												&& infos.pictUrl.size() > 0) {
											retPaths.add(infos.pictUrl.get(0));
											// Posting happens only in the callback that completes
											// the count.
											if (mDataList.size() == retPaths
													.size()) {
												sendDiscuss();
											}
										} else {
											mPD.dismiss();
											showToast(R.string.disc_order_send_fail);
										}
									}
								}

							}

							@Override
							public <T> void onFailResp(T data) {
								mPD.dismiss();
								showToast(R.string.disc_order_send_fail);
								FGHttpClient.canel(reqHandle, true);
							}
						});
			} else {
				String message = getString(R.string.disc_order_upload_pic)
						+ mDataList.get(x)
						+ getString(R.string.disc_order_no_exist);
				showShortToast(message);
				showToast(R.string.disc_order_send_fail);
				mPD.dismiss();
				break;
			}
		}
	}

	/**
	 * 上传评价
	 */
	public void sendDiscuss() {
		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("remarkContent", discContentValue);
		params.put("sku", sku);
		params.put("orderNum", orderNum);
		// Example: retPaths ["a","b"] builds "a,b,", and the substring drops the trailing comma,
		// sending "a,b".
		if (mDataList.size() != 0) {
			StringBuffer buf = new StringBuffer();
			for (String retPath : retPaths) {
				buf.append(retPath + ",");
			}
			String pathStr = buf.toString();
			params.put("imageUrl", pathStr.substring(0, pathStr.length() - 1));
		}
		ReqNetCallBack<UploadPicBean> netCallBack = new ReqNetCallBack<UploadPicBean>(
				UploadPicBean.class);
		FGHttpClient.doPost(Config.getOrderCommentUrl(), params, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();
				// A null body still shows the success toast but leaves the screen open; only a
				// true success flag closes it.
				if (data == null) {
					showToast(R.string.disc_order_send_success);
				} else {
					UploadPicBean result = (UploadPicBean) data;
					if (result.success) {
						showToast(R.string.disc_order_send_success);
						finish();
					} else {
						// When the server reports failure, its own msg text is shown.
						showToast(result.msg);
					}
				}

			}

			@Override
			public <T> void onFailResp(T data) {
				mPD.dismiss();
				showToast(R.string.disc_order_send_fail);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			// A successful pick adds the path chosen before launch; a cancelled pick deletes the
			// file at that path.
			if (resultCode == Activity.RESULT_OK) {
				mDataList.add(picSavePaht);
				mAdapter.setDataChanged(mDataList);
			} else {
				FileUtil.deleteFile(picSavePaht);
			}
			break;
		case REQUEST_CODE_TACK_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// 来自拍照
				Uri photoUri = data.getData();
				String retPicPath = photoUri.getPath();
				if (!TextUtils.isEmpty(retPicPath)) {
					mDataList.add(retPicPath);
					mAdapter.setDataChanged(mDataList);
				}
			}
			break;
		case REQUEST_CODE_VIEW_PIC:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The viewer's returned list replaces the static field, so the adapter is handed
				// the new instance.
				mDataList = data.getStringArrayListExtra("delPaths");
				mAdapter.setDataChanged(mDataList);
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy of the paths is saved so onRestoreInstanceState can put the photo list back after
		// the activity is recreated.
		outState.putStringArrayList("mDataList", new ArrayList<String>(mDataList));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mDataList = savedInstanceState.getStringArrayList("mDataList");
		mAdapter.setDataChanged(mDataList);
	}

	private void openDialogTip() {
		// Confirm closes the screen with its animation; cancel only dismisses the dialog and keeps
		// the draft.
		final Dialog dialog = new Dialog(this, R.style.ThemeIOSDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.dialog_window, null);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.tv_title_alertdialog);
		TextView desc = (TextView) view.findViewById(R.id.tv_desc_alertdialog);
		title.setText(R.string.dialog_tip);
		desc.setVisibility(View.VISIBLE);
		desc.setText(R.string.disc_order_exit_tip);
		Button cancel = (Button) view.findViewById(R.id.bt_one_alertdialog);
		Button confirm = (Button) view.findViewById(R.id.bt_two_alertdialog);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setText(R.string.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				animFinish();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		openDialogTip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list is emptied when the screen goes away, and the helper listener is cleared
		// so the shared helper no longer points at this activity.
		if (mDataList != null) {
			mDataList.clear();
		}
		imagePicker.setOnPictureTakeCompleteListener(null);
	}

}
