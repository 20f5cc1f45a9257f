package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Center jobs: J9 background. */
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

    private static String background(String token) throws Exception {
        return Host.api("getAttentionTotalUrl", "freetoken", token).getAsJsonObject("infos").get("background").getAsString();
    }

    private static String token(HomeActivity home) {
        return com.draralor.freegoumall.utils.UserInfoUtil.getUserToken(home);
    }
}
