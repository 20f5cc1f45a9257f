package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** My Center jobs: J9 background, J55 overview and my lists, J56 level, points and records. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** J9: a picture taken with the camera becomes My Center's background, on the server too. */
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

    /** J55: My Center shows the user and their lists; tab 3 and back to tab 0 reloads my topics. */
    @Test
    public void overviewAndListsFromTopicsToRepliesAndBack() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        View center = home.getSupportFragmentManager().findFragmentByTag("center").getView();
        assertEquals("小美", text(center, R.id.tv_mc_user_name));
        assertEquals("V2", text(center, R.id.tv_mc_user_vip));
        assertEquals("500", text(center, R.id.tv_mc_user_point));
        // Fans and following come from the server.
        assertTrue(Host.waitFor(() -> "2".equals(text(center, R.id.tv_yoixi_fans))));
        assertEquals("2", text(center, R.id.tv_yoixi_follow));
        // Order badges: one order waits for payment, one to be sent.
        assertTrue(Host.waitFor(() -> "1".equals(text(center, R.id.tv_msg_order_unpaid))));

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

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String background(String token) throws Exception {
        return Host.api("getAttentionTotalUrl", "freetoken", token).getAsJsonObject("infos").get("background").getAsString();
    }

    private static String token(HomeActivity home) {
        return com.draralor.freegoumall.utils.UserInfoUtil.getUserToken(home);
    }
}
