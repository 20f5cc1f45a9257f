/*
 * Lets the user take a photo or pick a gallery image, sends it to ImageClipActivity, and then
 * either returns the clipped path to the caller or opens EditTagsActivity with it. A button tap
 * goes to takePhoto or pickPhoto, and the result comes back through onActivityResult. From there
 * doPhoto checks the Uri and cropImage starts the clip screen. The clip result ends the flow with
 * finish. photoUri is shared across these calls: takePhoto sets it and the camera result case
 * reads it back.
 */
package com.draralor.freegoumall;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.BitmapUtil;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.SDCardUtil;

/**
 * 选择拍照还是从图库中选择，选择选取的图片后剪切
 */
public class GetPicActivity extends BaseActivity {
	/**
	 * Request codes for the three startActivityForResult calls; onActivityResult switches on them
	 * to know which screen returned.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;// 拍照
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;// 图库
	private static final int CROP_PIC_BY_SELECT_PHOTO = 3;// 剪切图片
	public static final String KEY_PHOTO_PATH = "clipPicPaht"; // 剪切后图片地址
	private View topView; // 上方透明区域
	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	/**
	 * Kept because initData reads isReturn from it, and it is sent back as the result Intent with
	 * the clipped path added.
	 */
	private Intent lastIntent;// 上一个intent
	/**
	 * Holds the media entry the camera writes to, or the Uri of the picked image; doPhoto and
	 * cropImage read it.
	 */
	private Uri photoUri;// 图片路径
	private boolean isReturn = true;// 值为false时，选好照片后，进入编辑标签界面

	@Override
	protected int getLayoutId() {
		return R.layout.activity_get_pic;
	}

	@Override
	protected void setupViews() {
		// 无侧滑返回
		setSwipeBackEnable(false);
		// 沉浸
		tintManager.setStatusBarTintResource(R.color.transparency);
		// 上面布局区
		topView = findViewById(R.id.view_top);
		// 拍照
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		// 选择图片
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		// 取消
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		lastIntent = getIntent();
	}

	@Override
	protected void initData() {
		// Defaults to true when the caller passes no flag, so the clipped path is returned rather
		// than opening the tag editor.
		isReturn = lastIntent.getBooleanExtra("isReturn", true);
	}

	@Override
	protected void setListener() {
		topView.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_top:
			// 点击透明区域，关闭自己
			closeDialog();
			break;
		case R.id.btn_take_photo:
			// 拍照
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			// 选择图片
			pickPhoto();
			break;
		default:
			// 点击取消，关闭自己
			closeDialog();
			break;
		}
	}

	@Override
	public void onClickEffe(View v) {
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		if (SDCardUtil.isSDCardEnable()) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// Creates an empty image entry in external storage and hands its Uri to the camera
				// through EXTRA_OUTPUT, so the photo is written there.
				photoUri = getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} catch (Exception e) {
				showShortToast(R.string.disc_order_open_camera_fail);
				e.printStackTrace();
			}
		} else {
			showShortToast(R.string.no_sd_card_tip);
		}
	}

	/**
	 * 选择图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PIC_BY_TACK_PHOTO:
			// 拍照
			if (resultCode == RESULT_OK) {
				doPhoto(requestCode, data);
			} else {
				// 拍照失败
				finish();
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			// 选择图库里面图片
			if (resultCode == RESULT_OK) {
				doPhoto(requestCode, data);
			} else {
				// 失败(取消)
				finish();
			}
			break;
		case CROP_PIC_BY_SELECT_PHOTO:
			// 剪切完成
			if (resultCode == RESULT_OK && data != null) {
				// 截取图片完成
				if (isReturn) {
					String picOutPath = data.getStringExtra("picOutPath");
					lastIntent.putExtra(KEY_PHOTO_PATH, picOutPath);
					setResult(RESULT_OK, lastIntent);
				} else {
					String picOutPath = data.getStringExtra("picOutPath");
					Intent intent = new Intent(this,
							EditTagsActivity.class);
					intent.putExtra("picOutPath", picOutPath);
					startActivity(intent);
				}

			} else {
				// 剪切失败
				showShortToast(R.string.clip_img_fail);
			}
			// Runs for success and failure alike, so this screen never outlives the clip step.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 针对requestCode做拍照或者从图库选取图片一些处理
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// 从相册取图片，返回数据可能为空
			if (data == null) {
				showShortToast(R.string.select_pic_error);
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				showShortToast(R.string.select_pic_error);
				return;
			}
		}
		// The camera case ignores the returned data and relies on the photoUri set in takePhoto.
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri == null) {
			showShortToast(R.string.get_pic_take_photo_fail);
			return;
		}
		cropImage(photoUri);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void cropImage(Uri uri) {
		// Resolves the Uri to a file path; an empty result means no readable file, so a toast is
		// shown and no clip screen opens.
		String absImagePath = BitmapUtil.getImageAbsolutePath(this, uri);
		if (!TextUtils.isEmpty(absImagePath)) {
			// 取照片的旋转角度
			int degree = BitmapUtil.getBitmapDegree(absImagePath);
			Intent intent = new Intent(this, ImageClipActivity.class);
			intent.putExtra("key_pic_path", absImagePath);
			intent.putExtra("key_pic_save_path", FileUtil.getSaveImgPaht());
			intent.putExtra("degree", degree);
			startActivityForResult(intent, CROP_PIC_BY_SELECT_PHOTO);
		} else {
			showShortToast(R.string.get_pic_open_photo_fail);
		}
	}

	// 点击BACK键，关闭当前Activity
	@Override
	public void onBackPressed() {
		closeDialog();
	}

	// 触摸屏幕，关闭当前Activity
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, outside the buttons, closes it.
		closeDialog();
		return super.onTouchEvent(event);
	}

	/**
	 * 关闭GetPicActivity
	 */
	public void closeDialog() {
		finish();
		// Called after finish so the exit uses the slide-down animation.
		overridePendingTransition(R.anim.push_bottom_stay,
				R.anim.push_bottom_out);
	}

}
