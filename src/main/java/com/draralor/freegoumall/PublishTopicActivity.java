/*
 * Lets the user compose a topic post from text, pictures and tags, then sends it in two network
 * steps. initData reads the launch extras: either one picture path, or, when "sendAgain" is set, a
 * comma-joined list of paths plus earlier text. Tag names are split from a comma-joined string
 * into the tag layout. Pictures come from a custom camera, a photo picker or a preview screen, and
 * each result lands in the static path list shared with the grid adapter. Publishing first uploads
 * the picture files, then posts the message with the returned picture URLs; leaving asks for
 * confirmation and reopens the tag editing screen with the current paths and text.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draralor.freegoumall.adapter.PublishTopicGVAdatper;
import com.draralor.freegoumall.adapter.PublishTopicTagsAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.PublishTopicTags;
import com.draralor.freegoumall.bean.UploadPicBean;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.ActionDialog;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.IntentUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.SharePrefUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheetDialog;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.flowlayout.TagFlowLayout;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PublishTopicActivity extends BaseActivity {
    private ImageView ivTbLeft;
    private EditText etContent;
    private GridView mGridView;
    private TagFlowLayout topicTags;
    private RelativeLayout publishRL;
    private Button btOk;
    /**
     * Static, so one list is shared with the grid adapter and outlives a single instance until
     * onDestroy clears it; onActivityResult and onRestoreInstanceState may swap in a new list,
     * which is then handed to the adapter through setDataChanged.
     */
    public static ArrayList<String> mDataList = new ArrayList<>();// 选择的图片的路径
    /**
     * Built from tagsNameStr in initData; only the name field of each entry is filled.
     */
    private List<PublishTopicTags> listTags = new ArrayList<PublishTopicTags>();
    private PublishTopicTagsAdapter topicAdapter;
    private PublishTopicGVAdatper mAdapter;
    /**
     * Captured in setupViews so initData can read the launch extras later.
     */
    private Intent lastIntent;
    private LinearLayout llTip;
    /**
     * Reused across grid clicks and cleared before each use, so extras from an earlier preview
     * launch never carry over.
     */
    private Bundle bundle;
    /**
     * Holds the launch path (one path, or a comma-joined list on resend) and is later overwritten
     * with the path returned by the camera.
     */
    private String picOutPath;
    /**
     * True when the screen is reopened from the leave dialog with earlier pictures and text.
     */
    private boolean isSendAgain = false;

    private ProgressBarDialog mPD;
    /**
     * contentVal is the trimmed text checked in onClickEffe and sent by publishTopic; the other
     * four come from launch extras and are posted unchanged.
     */
    private String contentVal, tagsIdStr, tagsNameStr, sku, star;
    /**
     * Upper limit on the trimmed text, counted in Java chars.
     */
    private static final int PUBLISH_CONTENT_LENGTH = 4000;
    /**
     * File path prepared before the picker opens; added to the list on success and deleted on
     * cancel.
     */
    private String picSavePaht;

    private ImagePickerHelper imagePicker;
    /**
     * These three codes tell onActivityResult which screen returned.
     */
    private static final int REQUEST_CODE_CHANGE_PIC = 0;  // 大图预览
    public static final int REQUEST_CODE_TACK_IMAGE = 1;  // 拍照
    public static final int REQUEST_CODE_PICK_IMAGE = 2;   //相册

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_topic;
    }

    @Override
    protected void setupViews() {
        // Stored first, because initData depends on it.
        lastIntent = getIntent();
        setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animFinish();
            }
        });
        setTitleBarTitle(R.string.publish_topic_title);
        ivTbLeft = (ImageView) findViewById(R.id.iv_tb_left);
        etContent = (EditText) findViewById(R.id.aty_publish_topic_content);
        mGridView = (GridView) findViewById(R.id.aty_publish_topic_grid);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        topicTags = (TagFlowLayout) findViewById(R.id.aty_publish_topic_tags);
        publishRL = (RelativeLayout) findViewById(R.id.aty_publish_topic_publish);
        btOk = (Button) findViewById(R.id.bt_ok);
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        // The tip shows on the first open only: the flag is saved as false right away, so every
        // later open hides it.
        boolean isFirstPublish = SharePrefUtil.getBoolean(this, "isFirstPublish", true);
        if (isFirstPublish) {
            llTip.setVisibility(View.VISIBLE);
            SharePrefUtil.saveBoolean(this, "isFirstPublish", false);
        } else {
            // INVISIBLE rather than GONE, so the tip still keeps its layout space.
            llTip.setVisibility(View.INVISIBLE);
        }
        // Built on the current static list; it is attached to the grid only in initData, once the
        // list has been filled.
        mAdapter = new PublishTopicGVAdatper(this, mDataList);
        mPD = new ProgressBarDialog(PublishTopicActivity.this, R.string.publishing);

        // 图片获取工具
        imagePicker = ImagePickerHelper.getInstance();
    }

    @Override
    protected void initData() {
        // The default text is set first, so the resend branch below can replace it with the
        // earlier text.
        etContent.setText(R.string.publish_topic_def_content);
        Bundle extras = lastIntent.getExtras();
        if (extras != null) {
            isSendAgain = extras.getBoolean("sendAgain", isSendAgain);
            picOutPath = extras.getString("picOutPath");
            // The list is static and may still hold paths from an earlier visit, so it is emptied
            // before the extras refill it.
            if (mDataList == null) {
                mDataList = new ArrayList<String>();
            } else {
                mDataList.clear();
            }
            if (isSendAgain) {
                // For example "a.jpg,b.jpg" yields two entries, in the order they were joined in
                // showDialog.
                String[] picPaths = picOutPath.split(",");
                for (int i = 0; i < picPaths.length; i++) {
                    mDataList.add(picPaths[i]);
                }
                String content = extras.getString("content");
                if (!TextUtils.isEmpty(content)) {
                    etContent.setText(content);
                }
            } else {
                // Without resend, a missing picture closes the screen, and the return skips the
                // tag setup below.
                if (TextUtils.isEmpty(picOutPath)) {
                    animFinish();
                    return;
                }
                mDataList.add(picOutPath);
            }
            mGridView.setAdapter(mAdapter);
            tagsIdStr = extras.getString("tagsIdStr");
            tagsNameStr = extras.getString("tagsNameStr");
            sku = extras.getString("sku");
            star = extras.getString("star");
            // For example "red,X,tall", where X equals the publish_topic_sex_hide string, shows
            // only red and tall; the hidden label is dropped from the display, but tagsNameStr
            // itself is still posted whole.
            String[] nameSplit = tagsNameStr.split(",");
            for (int i = 0; i < nameSplit.length; i++) {
                if (!getString(R.string.publish_topic_sex_hide).equals(nameSplit[i])) {
                    PublishTopicTags tags = new PublishTopicTags();
                    tags.name = nameSplit[i];
                    listTags.add(tags);
                }
            }
            // The adapter is reused if one already exists, and is only given the new tag list.
            if (topicAdapter == null) {
                topicAdapter = new PublishTopicTagsAdapter(this, listTags);
                topicTags.setAdapter(topicAdapter);
            } else {
                topicAdapter.setDataChanged(listTags);
            }
            // 设置Tags样式
            topicTags.setStyle(R.drawable.shape_tags_normal, R.drawable.shape_tags_normal);
        } else {
            // With no extras there is nothing to publish, so the screen closes.
            animFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The preview screen returns the whole edited list, which replaces the current one
            // rather than being merged with it.
            case REQUEST_CODE_CHANGE_PIC:
                if (resultCode == RESULT_OK && data != null) {
                    mDataList = data.getStringArrayListExtra("newFilePaths");
                    mAdapter.setDataChanged(mDataList);
                }
                break;
            case REQUEST_CODE_TACK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The camera result carries a file Uri, and its path part is what goes into
                    // the list.
                    Uri photoUri = data.getData();
                    picOutPath = photoUri.getPath();
                    if (!TextUtils.isEmpty(picOutPath)) {
                        mDataList.add(picOutPath);
                        mAdapter.setDataChanged(mDataList);
                    }
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The picker wrote its image to the path prepared before launch, so that path
                    // is added here.
                    mDataList.add(picSavePaht);
                    mAdapter.setDataChanged(mDataList);
                } else {
                    // On cancel, the prepared target file is removed so no empty file is left
                    // behind.
                    FileUtil.deleteFile(picSavePaht);
                }
                break;
        }
    }

    @Override
    protected void setListener() {
        // The activity itself handles these clicks; the view ids are matched in onClickEffe.
        publishRL.setOnClickListener(this);
        ivTbLeft.setOnClickListener(this);
        btOk.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isEffeClick()) {
                    // Positions inside the list open the preview at that index; a position at or
                    // past the list size is treated as the add-picture cell.
                    if (mDataList.size() > position) {
                        Intent intent = new Intent(PublishTopicActivity.this, ChangePicActivity.class);
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.clear();
                        bundle.putStringArrayList("filePaths", (ArrayList<String>) mDataList);
                        bundle.putInt("index", position);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_CHANGE_PIC);
                    } else {
                        getTopicPicDialog(); // 弹出相机或者本地
                    }
                }
            }
        });
        mAdapter.setOnDelSelectPicListener(new PublishTopicGVAdatper.OnDelSelectPicListener() {
            @Override
            public void onDelSelectPic(int index) {
                // Only a refresh happens here; this listener makes no change to mDataList itself.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void getTopicPicDialog() {
        final ActionSheetDialog dialog = new ActionSheetDialog(PublishTopicActivity.this);
        dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        String disc_order_take_photo = getString(R.string.disc_order_take_photo);
        String disc_order_pick_photo = getString(R.string.disc_order_pick_photo);
        dialog.addSheetItem(disc_order_take_photo, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                if (CommonUtil.isEffeClick()) {
                    dialog.dismissDialog();
                    // The custom camera is launched only when SDCardUtil reports a usable card;
                    // otherwise a tip is shown.
                    if (!SDCardUtil.isSDCardEnable()) {
                        showShortToast(R.string.no_sd_card_tip);
                    } else {
                        Intent startCustomCameraIntent = new Intent(PublishTopicActivity.this, CameraActivity.class);// 自定义相机
                        startActivityForResult(startCustomCameraIntent, REQUEST_CODE_TACK_IMAGE);
                    }
                }
            }
        });
        dialog.addSheetItem(disc_order_pick_photo, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                if (CommonUtil.isEffeClick()) {
                    dialog.dismissDialog();
                    // A fresh target path is made before each launch, so onActivityResult knows
                    // which file to add or delete.
                    picSavePaht = FileUtil.getSaveImgPaht();
                    Intent pickIntent = IntentUtil.getPickPhotoIntent(PublishTopicActivity.this, picSavePaht, 750);
                    startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE);
                    // This listener on the shared helper instance adds the path as well; onDestroy
                    // clears it so the helper drops its link to this activity.
                    imagePicker.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {

                        @Override
                        public void onPictureTakeComplete(String picturePath) {
                            if (TextUtils.isEmpty(picturePath)) {
                                showShortToast(R.string.rect_camera_take_fail);
                            } else {
                                mDataList.add(picturePath);
                                mAdapter.setDataChanged(mDataList);
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClickEffe(View view) {
        switch (view.getId()) {
            case R.id.aty_publish_topic_publish:
                // The network check comes first, so nothing is validated or uploaded while
                // offline.
                if (!NetUtil.isConnected(this)) {
                    showToast(R.string.not_net_tip);
                    return;
                }
                contentVal = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(contentVal)) {
                    showShortToast(R.string.publish_topic_is_empty);
                } else {
                    // For example 4000 chars passes and 4001 is rejected with a length toast.
                    if (contentVal.length() <= PUBLISH_CONTENT_LENGTH) {
                        // The dialog stays up until a callback in uploadFile or publishTopic
                        // dismisses it.
                        mPD.show();
                        uploadFile();
                    } else {
                        showShortToast(R.string.publish_topic_content_length);
                    }
                }
                break;
            case R.id.iv_tb_left:
                showDialog();
                break;
            case R.id.bt_ok:
                llTip.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void uploadFile() {
        // The array has the same size as the list, so index i always matches path i.
        File[] files = new File[mDataList.size()];
        for (int i = 0; i < mDataList.size(); i++) {
            File file = new File(mDataList.get(i));
            // A missing or empty file only triggers a toast naming its path; its slot is left
            // unset and the loop goes on.
            if (file == null || !file.exists() || file.length() <= 0) {
                showShortToast(getString(R.string.publish_topic_file) + mDataList.get(i) + getString(R.string.publish_topic_no_exist));
            } else {
                files[i] = file;
            }
        }
        // An empty list closes the progress dialog opened in onClickEffe and asks the user to pick
        // a picture.
        if (mDataList.size() == 0) {
            mPD.dismiss();
            showShortToast(R.string.publish_select_pic_tip);
        } else {
            try {
                RequestParams params = new RequestParams();
                // The whole array is sent under one form key.
                params.put("profile_picture", files); // 添加图片上传
                ReqNetCallBack<UploadPicBean> callBack = new ReqNetCallBack<>(UploadPicBean.class);
                // The user token goes in the query string of the upload URL.
                FGHttpClient.doPost(Config.getuploadPicUrl() + "?freetoken=" + UserInfoUtil.getUserToken(this), params, callBack);
                callBack.setNetCallBackListener(new INetCallBackListener() {
                    @Override
                    public <T> void onSuccessResp(T t) {
                        mPD.dismiss();
                        if (t == null) {
                            showToast(R.string.publish_topic_fail);
                        } else {
                            UploadPicBean uploadPicBean = (UploadPicBean) t;
                            if (!uploadPicBean.success) {
                                showToast(R.string.publish_topic_fail);
                            } else {
                                UploadPicBean.UploadInfo uploadInfo = uploadPicBean.infos;
                                // Success needs a non-empty pictUrl list; those URLs, not the
                                // local paths, are what publishTopic posts.
                                if (uploadInfo == null || uploadInfo.pictUrl == null || uploadInfo.pictUrl.size() <= 0) {
                                    showToast(R.string.publish_topic_fail);
                                } else {
                                    List<String> picPahts = uploadInfo.pictUrl;
                                    publishTopic(picPahts);
                                }
                            }
                        }
                    }

                    @Override
                    public <T> void onFailResp(T t) {
                        mPD.dismiss();
                        showShortToast(R.string.publish_topic_fail);
                    }
                });

            } catch (FileNotFoundException e) {
                if ((mPD != null) && mPD.isShowing()) {
                    mPD.dismiss();
                }
                showShortToast(R.string.publish_topic_fail);
            }
        }

    }

    private void publishTopic(List<String> picPaths) {
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("sku", sku);
        params.put("star", star);
        params.put("message", contentVal);
        params.put("labelids", tagsIdStr);
        params.put("labelnames", tagsNameStr);
        // Joining ["u1","u2"] gives "u1,u2,", and the substring cuts the trailing comma to give
        // "u1,u2"; the caller only passes non-empty lists, so the cut never runs on an empty
        // string.
        String picPath = "";
        for (int i = 0; i < picPaths.size(); i++) {
            picPath += picPaths.get(i) + ",";
        }
        params.put("image", picPath.substring(0, picPath.length() - 1));
        ReqNetCallBack<BaseBean> callBack = new ReqNetCallBack<>(BaseBean.class);
        FGHttpClient.doPost(Config.getSaveTopicUrl(), params, callBack);
        callBack.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T t) {
                mPD.dismiss();
                if (t == null) {
                    showToast(R.string.publish_topic_fail);
                } else {
                    BaseBean baseBean = (BaseBean) t;
                    if (!baseBean.success) {
                        showShortToast(R.string.publish_topic_fail);
                    } else {
                        showShortToast(R.string.publish_topic_success);
                        Bundle bundle = new Bundle();
                        // Index 0 is passed to HomeActivity in the bundle.
                        bundle.putInt("index", 0);
                        startActivity(HomeActivity.class, bundle);
                    }
                }
            }

            @Override
            public <T> void onFailResp(T t) {
                mPD.dismiss();
                showShortToast(R.string.publish_topic_fail);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy of the list is saved, not the static list itself.
        outState.putStringArrayList("mDataList", new ArrayList<String>(mDataList));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored list replaces the static reference and is pushed to the adapter.
        mDataList = savedInstanceState.getStringArrayList("mDataList");
        mAdapter.setDataChanged(mDataList);
    }

    private void showDialog() {
        ActionDialog dialog = new ActionDialog().create(this);
        dialog.showDialog(R.string.dialog_tip, R.string.edit_tags_exit_tip);
        dialog.setOnDialogButtonClickListener(new ActionDialog.OnDialogButtonClickListener() {

            @Override
            public void onDialogButtonClick(int clickId) {
                // Only button 0 leaves; any other id keeps the user on this screen.
                if (clickId == 0) {
                    animFinish();
                    Intent intent = new Intent(PublishTopicActivity.this, EditTagsActivity.class);
                    String picPahtStr = "";
                    // Joined without a trailing comma, in the same format that initData splits on
                    // resend.
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (i != (mDataList.size() - 1)) {
                            picPahtStr += mDataList.get(i) + ",";
                        } else {
                            picPahtStr += mDataList.get(i);
                        }
                    }
                    intent.putExtra("picOutPath", picPahtStr);
                    intent.putExtra("content", etContent.getText().toString().trim());
                    // The sendAgain flag makes initData take the resend branch when this screen is
                    // opened again.
                    intent.putExtra("sendAgain", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same leave confirmation as the title bar back button.
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataList != null) {
            // The static list is emptied so the next instance starts with no leftover paths.
            mDataList.clear();
        }
        imagePicker.setOnPictureTakeCompleteListener(null);
    }


}
