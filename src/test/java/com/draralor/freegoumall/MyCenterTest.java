package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.freegoumall.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** My Center jobs: background, overview and my lists, level, points and records. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** A picture taken with the camera becomes My Center's background, on the server too. */
    @Test
    public void cameraPictureBecomesBackground() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(home.findViewById(R.id.ll_login));
        Host.tapText(Host.dialog(), home.getString(R.string.yoixi_take_pic));
        Host.takePhoto(home);
        final String token = token(home);
        assertTrue("server holds the upload", Host.waitFor(() -> background(token).matches(".*/pic/u\\d+\\.jpg")));
        // The header draws the picture taken (green), not the old one.
        final ImageView bg = home.findViewById(R.id.background_image);
        assertTrue(Host.waitFor(() -> bg.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(5, 5) == Host.PHOTO));
    }

    /** My Center shows the user and their lists; tab 3 and back to tab 0 reloads my topics. */
    @Test
    public void overviewAndListsFromTopicsToRepliesAndBack() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        View center = home.getSupportFragmentManager().findFragmentByTag("center").getView();
        assertEquals("小美", Host.text(center, R.id.tv_mc_user_name));
        assertEquals("V2", Host.text(center, R.id.tv_mc_user_vip));
        assertEquals("500", Host.text(center, R.id.tv_mc_user_point));
        // Fans and following come from the server.
        assertTrue(Host.waitFor(() -> "2".equals(Host.text(center, R.id.tv_yoixi_fans))));
        assertEquals("2", Host.text(center, R.id.tv_yoixi_follow));
        // Order badges: one order waits for payment, one to be sent.
        assertTrue(Host.waitFor(() -> "1".equals(Host.text(center, R.id.tv_msg_order_unpaid))));

        assertTrue("my topic shown", Host.waitFor(() -> topics(center) == 1));
        Host.tap(center.findViewById(R.id.rl_tab_mc_revert));
        showFrames(home);
        assertTrue(center.findViewById(R.id.tv_tab_mc_revert).isSelected());
        assertTrue("replies to me shown", Host.waitFor(() -> Host.texts(center).contains("看起来效果不错，求链接")));
        assertTrue(Host.texts(center).contains("已下单，谢谢"));

        // Back to tab 0: the pager rebuilds the page it dropped, which loads my topics again.
        Host.tap(center.findViewById(R.id.rl_tab_mc_topic));
        showFrames(home);
        assertTrue(center.findViewById(R.id.tv_tab_mc_topic).isSelected());
        assertTrue("my topic shown again", Host.waitFor(() -> topics(center) == 1));
        assertTrue(UserInfoUtil.getUserLoginState(home));
    }

    /** My Center rules: a tab with news shows a dot; opening it reads the news on the server and drops the dot. */
    @Test
    public void tabDotGoesWhenItsTabIsOpened() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        final View center = home.getSupportFragmentManager().findFragmentByTag("center").getView();
        final View repliesDot = center.findViewById(R.id.tv_tab_msg_revert);
        assertTrue(Host.waitFor(() -> repliesDot.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_tab_msg_liked).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.tv_tab_msg_topic).getVisibility());

        Host.tap(center.findViewById(R.id.rl_tab_mc_revert));
        showFrames(home);
        assertTrue(Host.waitFor(() -> repliesDot.getVisibility() == View.GONE));
        final String token = UserInfoUtil.getUserToken(home);
        assertTrue(Host.waitFor(() -> Host.api("getNotify", "freetoken", token).getAsJsonObject("infos").get("109").getAsInt() == 0));
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_tab_msg_liked).getVisibility());
    }

    /** My Center rules: a user with no topics of their own sees the empty picture, which opens publishing's photo sheet. */
    @Test
    public void noTopicsPictureOpensPublishing() throws Exception {
        SignInActivity signIn = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        ((TextView) signIn.findViewById(R.id.et_signin_phone_number)).setText("13800138001");
        ((TextView) signIn.findViewById(R.id.et_signin_password)).setText("admin1234");
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertTrue(Host.waitFor(signIn::isFinishing));
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        final View center = home.getSupportFragmentManager().findFragmentByTag("center").getView();
        assertTrue(Host.waitFor(() -> center.findViewById(R.id.ll_mc_tab_topic_nodata).getVisibility() == View.VISIBLE));
        assertEquals(0, topics(center));
        Host.tap(center.findViewById(R.id.iv_mc_tab_topic_nodata));
        assertTrue(Host.texts(Host.dialog()).contains(home.getString(R.string.disc_order_take_photo)));
        assertTrue(Host.texts(Host.dialog()).contains(home.getString(R.string.disc_order_pick_photo)));
    }

    /** From My Center's level badge to my level, points and latest records, then all records. */
    @Test
    public void levelPointsAndRecords() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(home.findViewById(R.id.ll_mc_vip));
        final RankActivity rank = Host.launched(RankActivity.class);
        View screen = rank.getWindow().getDecorView();
        assertEquals(rank.getString(R.string.rank_title), Host.text(screen, R.id.tv_tb_title));
        assertEquals("小美", Host.text(screen, R.id.tv_rank_user_name));
        assertEquals("500", Host.text(screen, R.id.tv_credit));
        assertEquals("白银会员", Host.text(screen, R.id.tv_rank));
        assertEquals(String.format(rank.getString(R.string.rank_exp), 1200), Host.text(screen, R.id.tv_rank_exp));
        // Level 2 of 4: the first level is passed, the second reached; exp 1200 of 1000..5000.
        assertTrue(screen.findViewById(R.id.bt_rank_level01).isSelected());
        assertTrue(screen.findViewById(R.id.bt_rank_level02).isEnabled());
        assertFalse(screen.findViewById(R.id.bt_rank_level03).isEnabled());
        final ProgressBar bar = rank.findViewById(R.id.pb_rank);
        assertTrue(Host.waitFor(() -> bar.getProgress() == 34));
        // The four latest records, newest first.
        assertTrue(Host.waitFor(() -> "点赞抢购：点赞解锁 眼膜限时抢".equals(Host.text(screen, R.id.tv_rank_content01))));
        assertEquals("积分:-10", Host.text(screen, R.id.tv_rank_exp_interval01));
        assertEquals("发布话题", Host.text(screen, R.id.tv_rank_content02));
        assertEquals("积分:+5/经验值:+10", Host.text(screen, R.id.tv_rank_exp_interval02));
        assertEquals("确认收货：订单2000000001", Host.text(screen, R.id.tv_rank_content04));

        Host.tap(rank.findViewById(R.id.rl_rank_to_record));
        final RankRecordActivity records = Host.launched(RankRecordActivity.class);
        assertEquals(String.format(records.getString(R.string.rank_record_point), 500),
                Host.text(records.getWindow().getDecorView(), R.id.tv_rank_record_point));
        final ListView list = records.findViewById(R.id.lv_rank_record);
        assertTrue("all five records", Host.waitFor(() -> list.getAdapter().getCount() == 5));
        Host.tap(records.findViewById(R.id.bt_rank_to_explain));
        RankExplainActivity explain = Host.launched(RankExplainActivity.class);
        assertEquals("file:///android_asset/rankExplain.html",
                shadowOf((WebView) explain.findViewById(R.id.webview_rank_explain)).getLastLoadedUrl());
    }

    /** A signed-out user is asked to sign in first; closing sign-in closes the level screen too. */
    @Test
    public void levelAsksSignedOutUserToSignIn() throws Exception {
        RankActivity rank = Host.launch(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        assertEquals(rank.getString(R.string.hint_login), Host.toast());
        Intent request = Host.started();
        assertEquals(SignInActivity.class.getName(), request.getComponent().getClassName());
        SignInActivity signIn = Host.launch(request);
        Host.tap(signIn.findViewById(R.id.iv_tb_right));
        Host.returnResult(rank, request, signIn);
        assertTrue(rank.isFinishing());
    }

    /**
     * The display shows the window's frames for about a second: the pager's page scroll runs to its
     * end, and the pager drops the pages far from the one shown, as on a phone.
     */
    private static void showFrames(Activity a) {
        View decor = a.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(frame);
        }
    }

    /** The number of topics in the "my topics" grid shown. */
    private static int topics(View center) {
        GridView grid = center.findViewById(R.id.gv_mc_tab_topic);
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    private static String background(String token) throws Exception {
        return Host.api("getAttentionTotalUrl", "freetoken", token).getAsJsonObject("infos").get("background").getAsString();
    }

    private static String token(HomeActivity home) {
        return com.draralor.freegoumall.utils.UserInfoUtil.getUserToken(home);
    }
}
