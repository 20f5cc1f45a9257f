/*
 * Hosts the home screen and its four bottom tabs, which map to fragments from FragmentFactoty.
 * Each fragment is added once and afterwards only hidden or shown, so it keeps its state, and the
 * chosen tab's image and text are marked selected. The centre publish button needs a login. It
 * then either offers to resend a stored failed post, counted through FailTopicDao on each resume,
 * or opens a sheet to take a photo in CameraActivity or pick and crop one; onActivityResult sends
 * both results on to EditTagsActivity. Back presses go through onKeyDown, so a second press within
 * two seconds exits the app, and onNewIntent can switch tabs from an "index" extra.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.bean.FailTopicBean;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.db.FailTopicDao;
import com.draralor.freegoumall.fragment.FragmentFactoty;
import com.draralor.freegoumall.fragment.HomeFragment;
import com.draralor.freegoumall.utils.ActionDialog;
import com.draralor.freegoumall.utils.AppManager;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.IntentUtil;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.ToastUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheetDialog;

import java.util.ArrayList;

/**
 * com.draralor.freegoumall
 * 首页
 */
public class HomeActivity extends BaseFragmentActivity {

    /**
     * Tab fragments keyed by tab index. Entries are filled lazily by switchFragment or restored in
     * intView, then reused, so each tab's fragment is built once per activity instance.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Currently visible fragment, kept in step with topIndex. switchFragment compares against it
     * to decide whether a transaction is needed at all.
     */
    private Fragment topFragment;
    private ImageView topImageView = null;
    private TextView topTextView = null;
    /**
     * Parallel arrays: index i here, index i in bottomButtonTextIds and the position passed to
     * FragmentFactoty all mean the same tab, so their order must match.
     */
    private int[] bottomButtonImgIds = {R.id.iv_bottom_menu_home, R.id.iv_bottom_menu_official,
            R.id.iv_bottom_menu_shopping, R.id.iv_bottom_menu_mine};
    private ImageView iv_bottom_menu_publish;
    private int[] bottomButtonTextIds = {R.id.tv_bottom_menu_home, R.id.tv_bottom_menu_official,
            R.id.tv_bottom_menu_shopping, R.id.tv_bottom_menu_mine};
    /**
     * Taken from the image id array only; the loops index the text arrays with the same bound, so
     * both id arrays must keep equal length.
     */
    private int bottomButtonCount = bottomButtonImgIds.length;    // 按钮的个数
    private ImageView[] ivBottomMenus;
    private TextView[] tvBottomMenus;
    private int topIndex = 0;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private FailTopicDao failTopicDao;
    /**
     * Refreshed in onResume and after the resend dialog. A value above zero makes the publish
     * button show the resend dialog instead of the photo sheet.
     */
    private int failTopicCount;// 发送失败的帖子个数
    private Bundle bundle;
    private ImagePickerHelper imagePicker;
    /**
     * Crop output path chosen before the pick intent starts. It is kept in a field because
     * onActivityResult reads it in a later callback.
     */
    private String picSavePaht;
    /**
     * Milliseconds allowed between two back presses for the second one to exit.
     */
    private static final int EXIT_INTERVAL_TIME = 2000;
    private static final int REQUEST_CODE_TACK_IMAGE = 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void intView() {
        setSwipeBackEnable(false);
        tintManager.setStatusBarTintResource(R.color.transparency);
        ivBottomMenus = new ImageView[bottomButtonCount];
        tvBottomMenus = new TextView[bottomButtonCount];
        for (int i = 0; i < bottomButtonCount; i++) {
            ivBottomMenus[i] = (ImageView) findViewById(bottomButtonImgIds[i]);
            ivBottomMenus[i].setTag(i);
            tvBottomMenus[i] = (TextView) findViewById(bottomButtonTextIds[i]);
            tvBottomMenus[i].setTag(i);
        }
        iv_bottom_menu_publish = (ImageView) findViewById(R.id.iv_bottom_menu_publish);
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // After recreation the FragmentManager may already hold tab fragments under their factory
        // tags. They are put back into the map and all but the current tab are hidden, so no
        // duplicates are created and restored tabs don't overlap.
        for (int i = 0; i < bottomButtonCount; i++) {
            Fragment restored = fm.findFragmentByTag(FragmentFactoty.getFragmentName(i));
            if (restored == null) continue;
            fragments.put(i, restored);
            if (i == topIndex) topFragment = restored;
            else ft.hide(restored);
        }
        if (topFragment == null) {
            // 没有topFragment实例，创建
            topFragment = FragmentFactoty.createFragment(topIndex);
            fragments.put(topIndex, topFragment);
            ft.add(R.id.activity_home_root_ll, topFragment, FragmentFactoty.getFragmentName(topIndex));
        } else {
            // The restored top fragment is shown explicitly in case it was saved in a hidden
            // state.
            ft.show(topFragment);
        }
        // Allows the commit even after state has been saved, at the cost that this transaction may
        // be lost on a later restore.
        ft.commitAllowingStateLoss();
        // Marks the initial tab; topImageView and topTextView are still null, so nothing is
        // deselected.
        switchBottomButton(topIndex);
        imagePicker = ImagePickerHelper.getInstance();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // Only the tab images get listeners; the text views are only selected or deselected along
        // with their image.
        for (int i = 0; i < bottomButtonCount; i++) {
            ivBottomMenus[i].setOnClickListener(this);
        }
        iv_bottom_menu_publish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The "mine" tab needs a login; without one, sign-in opens and the current tab stays.
        // Other ids are matched to their tab index, and the publish id is in neither array, so it
        // falls through here.
        if (v.getId() == R.id.iv_bottom_menu_mine && !UserInfoUtil.getUserLoginState(mContext)) {
            startActivity(SignInActivity.class);
        } else
            for (int i = 0; i < bottomButtonCount; i++) {
                if (v.getId() == bottomButtonImgIds[i]) {
                    switchFragment(i);
                    return;
                }
            }
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.iv_bottom_menu_publish:// 底部中间发布按钮响应
                if (!UserInfoUtil.getUserLoginState(HomeActivity.this)) {// 未登录，需跳转登录
                    startActivity(SignInActivity.class);
                    showShortToast(R.string.hint_login);
                    return;
                }
                // While a failed post is stored, the user must resend or discard it before
                // starting a new one.
                if (failTopicCount > 0) {
                    showResendFialTopicDialog();// 显示重新发送或删除彩贴对话框
                } else {
                    buttonMenuPublish();
                }
                break;

        }
    }

    /**
     * 底部中间按钮
     * 开始晒买家秀（拍照，从相册里选择）
     */
    public void buttonMenuPublish() {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.addSheetItem(getString(R.string.disc_order_take_photo),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        dialog.dismissDialog();
                        // The camera path needs external storage; without it only a toast is
                        // shown.
                        if (SDCardUtil.isSDCardEnable()) {
                            Intent cameraIntent = new Intent(mContext, CameraActivity.class);
                            startActivityForResult(cameraIntent, REQUEST_CODE_TACK_IMAGE);
                        } else {
                            showShortToast(R.string.no_sd_card_tip);
                        }
                    }
                });

        dialog.addSheetItem(getString(R.string.disc_order_pick_photo),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        dialog.dismissDialog();
                        //跳转至自己的图库选择器（剪裁）
                        picSavePaht = FileUtil.getSaveImgPaht();
                        Intent pickPhotoIntent = IntentUtil.getPickPhotoIntent(HomeActivity.this,
                                picSavePaht, 750);
                        startActivityForResult(pickPhotoIntent, REQUEST_CODE_PICK_IMAGE);
                        // The listener is set on the shared ImagePickerHelper instance. An empty
                        // path shows a failure toast; otherwise EditTagsActivity opens as a new
                        // post (sendAgain false).
                        imagePicker.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {
                            @Override
                            public void onPictureTakeComplete(String picturePath) {
                                if (TextUtils.isEmpty(picturePath)) {
                                    showShortToast(R.string.rect_camera_take_fail);
                                } else {
                                    Intent intent = new Intent(mContext, EditTagsActivity.class);
                                    intent.putExtra("picOutPath", picturePath);
                                    intent.putExtra("sendAgain", false);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
        dialog.show();
    }

    /**
     * 显示重新发送或删除彩贴对话框
     */
    private void showResendFialTopicDialog() {
        // In this dialog, button type 0 reopens the draft for editing and any other type discards
        // all drafts.
        final ActionDialog dialog = new ActionDialog().create(HomeActivity.this);
        dialog.showDialog("", getString(R.string.edit_tags_open_draft_tips));
        dialog.setOnDialogButtonClickListener(new ActionDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int type) {
                if (failTopicDao == null)
                    failTopicDao = new FailTopicDao(HomeActivity.this);
                if (type == 0) {
                    //如果上次发布失败则重新进入编辑页面发布
                    ArrayList<FailTopicBean> failTopics = failTopicDao.queryAll();
                    // Only the first stored draft is reopened; deleteAll below then clears every
                    // stored draft, including any after the first.
                    if (failTopics.isEmpty()) return;
                    FailTopicBean failTopic = failTopics.get(0);
                    // The bundle field is reused, so it is cleared first to keep keys from an
                    // earlier use from carrying over.
                    if (bundle == null) bundle = new Bundle();
                    bundle.clear();
                    bundle.putString("picOutPath", failTopic.getPicPath());
                    bundle.putString("tagsIdStr", failTopic.getTagsIdStr());
                    bundle.putString("tagsNameStr", failTopic.getTagsNameStr());
                    bundle.putString("star", failTopic.getStar());
                    bundle.putString("sku", failTopic.getSku());
                    bundle.putString("content", failTopic.getContent());
                    bundle.putBoolean("sendAgain", true);
                    startActivity(EditTagsActivity.class, bundle);
                    // 删除数据库该草稿内容
                    failTopicDao.deleteAll();
                } else {
                    failTopicDao.deleteAll();
                }
                // 更新发送失败的帖子个数
                failTopicCount = failTopicDao.getTotalCount();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera returns the photo as a Uri in data, and its path is forwarded; no
            // sendAgain extra is set here.
            case REQUEST_CODE_TACK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri photoUri = data.getData();
                    String picOutPath = photoUri.getPath();
                    Intent intent = new Intent(mContext, EditTagsActivity.class);
                    intent.putExtra("picOutPath", picOutPath);
                    startActivity(intent);
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(mContext, EditTagsActivity.class);
                    intent.putExtra("picOutPath", picSavePaht);
                    intent.putExtra("sendAgain", false);
                    startActivity(intent);
                } else FileUtil.deleteFile(picSavePaht);// 裁剪返回也删除一下
                break;
        }
    }

    // 切换Fragment
    public void switchFragment(int position) {
        // The fragment is created on first visit to a tab and stored for reuse.
        Fragment to = fragments.get(position);
        if (to == null) {
            to = FragmentFactoty.createFragment(position);
            fragments.put(position, to);
        }
        // Tapping the tab that is already shown does nothing.
        if (topFragment != to) {
            ft = fm.beginTransaction();
            // On first visit the fragment is added under its factory tag so intView can find it
            // after recreation; later visits only show it.
            if (!to.isAdded()) {
                // 隐藏当前的fragment，add下一个到Activity中
                ft.hide(topFragment).add(R.id.activity_home_root_ll, to, FragmentFactoty.getFragmentName(position));
            } else {
                ft.hide(topFragment).show(to);
            }
            topIndex = position;
            topFragment = to;
            ft.commitAllowingStateLoss();
            //更新底部按钮
            switchBottomButton(position);
        }
    }

    //更新底部按钮
    public void switchBottomButton(int position) {
        // Deselects the previous image and text and selects the new pair; position must lie in
        // 0..bottomButtonCount-1 or the array index throws.
        if (topImageView != null) {
            topImageView.setSelected(false);
        }
        topImageView = ivBottomMenus[position];
        topImageView.setSelected(true);
        if (topTextView != null) {
            topTextView.setSelected(false);
        }
        topTextView = tvBottomMenus[position];
        topTextView.setSelected(true);

    }

    // 屏蔽默认返回处理，退出由onKeyDown双击处理
    @Override
    public void onBackPressed() {
    }

    /**
     * 双击退出函数
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回按键，退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10000 ms and 11500 ms. The first shows the toast because 10000 -
            // 0 > 2000 and records 10000. The second gives 1500 ≤ 2000 and exits, while a press at
            // 12500 would show the toast again.
            if (System.currentTimeMillis() - mExitTime > EXIT_INTERVAL_TIME) {
                showShortToast(getResources().getString(R.string.main_exit));
                mExitTime = System.currentTimeMillis();
            } else {
                ToastUtil.cancelToast();
                AppManager.getAppManager().AppExit(mContext);
            }
        }
        // Super may route back to onBackPressed, which is empty here, so only the double-press
        // logic above closes the app.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            if (bundle.containsKey("index")) {
                int index = bundle.getInt("index", 0);
                switchFragment(index);
                Intent mIntent = new Intent("com.draralor.freegoumall.HOME_All");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                if (topFragment != null && topFragment instanceof HomeFragment) {
                    HomeFragment partienFragment = (HomeFragment) topFragment;
                    partienFragment.setSwitchPage();
                }
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (failTopicDao == null) {
            failTopicDao = new FailTopicDao(this);
        }
        // Recounted on every resume, so drafts saved by other screens affect the next publish tap.
        failTopicCount = failTopicDao.getTotalCount();

    }

}
