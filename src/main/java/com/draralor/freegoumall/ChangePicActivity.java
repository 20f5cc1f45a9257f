/*
 * Pop-up actions for one photo in a list of file paths: make it the cover, replace it from the
 * camera or gallery, or delete it. The launching intent supplies "index" and "filePaths". Each
 * change writes the edited list into that same intent under "newFilePaths" and returns it as the
 * RESULT_OK result. A replacement can arrive through onActivityResult or through the listener on
 * the shared ImagePickerHelper. The listener is cleared in onDestroy.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.IntentUtil;

import java.util.ArrayList;

/**
 * 
 * 类描述： 修改图片
 */
public class ChangePicActivity extends BaseActivity {

	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * Position of the photo being acted on; defaults to 0 when the extra is absent.
	 */
	private int index;
	private View topView;
	private Button setCover, changePhoto, deletePhoto, cancelBtn;
	private ArrayList<String> mDataList = new ArrayList<String>();
	private Intent lastIntent;
	/**
	 * A fresh save path is made for each replacement; the file is deleted if the pick is
	 * cancelled.
	 */
	private String picSavePaht;
	private ImagePickerHelper imagePicker;// 拍照、图片选择

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_pic;
	}

	@Override
	protected void setupViews() {
		setSwipeBackEnable(false);// 设置不允许滑动返回
		tintManager.setStatusBarTintResource(R.color.transparency);// 透明状态栏
		topView = findViewById(R.id.view_top);
		setCover = (Button) findViewById(R.id.btn_set_cover);
		changePhoto = (Button) findViewById(R.id.btn_change_photo);
		deletePhoto = (Button) findViewById(R.id.btn_delete_photo);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		lastIntent = getIntent();
		imagePicker = ImagePickerHelper.getInstance();
	}

	@Override
	protected void initData() {
		index = lastIntent.getIntExtra("index", 0);
		// Replaces the initial empty list with the extra, which may be null; this is why every
		// action checks mDataList first.
		mDataList = lastIntent.getStringArrayListExtra("filePaths");

	}

	@Override
	protected void setListener() {
		topView.setOnClickListener(this);
		setCover.setOnClickListener(this);
		changePhoto.setOnClickListener(this);
		deletePhoto.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.view_top:
		case R.id.btn_cancel:
			closeDialog();
			break;
		case R.id.btn_set_cover:// 设置封面
			// Moves the chosen path to the front; for example, [a, b, c] with index 2 becomes [c,
			// a, b].
			if (mDataList != null && mDataList.size() > index) {
				String temPath = mDataList.get(index);
				mDataList.remove(index);
				mDataList.add(0, temPath);
				setResult(RESULT_OK,
						lastIntent.putStringArrayListExtra("newFilePaths",
								mDataList));
				closeDialog();
			}
			break;
		case R.id.btn_change_photo:// 更换照片
			if (mDataList != null && mDataList.size() > index) {
				picSavePaht = FileUtil.getSaveImgPaht();// 更换文件保存路径
				// 拍照或选择图片
				Intent pickPhotoIntent = IntentUtil.getPickPhotoIntent(this,
						picSavePaht, 750);
				startActivityForResult(pickPhotoIntent, REQUEST_CODE_PICK_IMAGE);
				// The listener lives on a shared singleton, so it is removed in onDestroy.
				imagePicker
						.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {
							@Override
							public void onPictureTakeComplete(String picturePath) {
								if (TextUtils.isEmpty(picturePath)) {
									showShortToast(R.string.rect_camera_take_fail);
								} else {
									// Replaces in place to keep order; for example, [a, b, c] with
									// index 1 becomes [a, x, c].
									mDataList.remove(index);
									mDataList.add(index, picturePath);
									setResult(
											RESULT_OK,
											lastIntent
													.putStringArrayListExtra(
															"newFilePaths",
															mDataList));
									closeDialog();
								}
							}
						});

			}
			break;
		case R.id.btn_delete_photo:
			// The screen closes even when the index is out of range; in that case no result is
			// set.
			if (mDataList != null && mDataList.size() > index) {
				mDataList.remove(index);
				setResult(RESULT_OK,
						lastIntent.putStringArrayListExtra("newFilePaths",
								mDataList));
			}
			closeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:// 拍照或选择图片处理
			if (resultCode == RESULT_OK) {
				mDataList.remove(index);
				// On this path the picture is taken from the path created before the pick intent
				// was started.
				mDataList.add(index, picSavePaht);
				setResult(RESULT_OK,
						lastIntent.putStringArrayListExtra("newFilePaths",
								mDataList));
				closeDialog();
			} else {// 删除临时生成文件
				// A cancelled or failed pick leaves no photo, so the file at the prepared path is
				// removed.
				FileUtil.deleteFile(picSavePaht);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		closeDialog();
	}

	/**
	 * 空白处点击关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity and is not taken by a button closes it.
		closeDialog();
		return super.onTouchEvent(event);
	}

	/**
	 * 关闭activity
	 */
	public void closeDialog() {
		finish();
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}

	@Override
	protected void onDestroy() {
		// Clears the listener so the singleton no longer references this destroyed activity.
		imagePicker.setOnPictureTakeCompleteListener(null);
		super.onDestroy();
	}
}
