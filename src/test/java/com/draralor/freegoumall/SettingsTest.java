/*
 * Robolectric tests that walk the settings and profile screens as a user would: they sign in
 * through Host, open screens, tap views, and read back toasts, dialogs and started intents. After
 * a save, each profile test checks two stores: the server, queried with Host.api and the user's
 * token, and the phone, through UserInfoUtil. The helpers at the end build touch gestures for
 * LoopView wheels and find those wheels inside dialogs. They also work out the expected dates and
 * count the image loader's disk cache files.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.widget.LoopView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/** Settings jobs: edit the profile, clear the image cache, contact customer service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test method, so Host.start comes before any other Host or
        // BackendServer call in a test.
        Host.start();
    }

    /** From My Center's avatar, change the picture (camera), nickname, gender and birthday, then save. */
    @Test
    public void editProfileFromMyCenter() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(home.getSupportFragmentManager().findFragmentByTag("center").getView().findViewById(R.id.iv_mc_user_avatar));
        final UserInfoActivity profile = Host.launched(UserInfoActivity.class);
        // The stored birthday is read before any edit, so the expected date strings below can be
        // derived from it rather than hard-coded.
        long birthday = UserInfoUtil.getUserBirthday(profile);
        assertEquals("小美", Host.text(profile, R.id.et_user_info_name));
        assertEquals(profile.getString(R.string.user_info_female), Host.text(profile, R.id.tv_user_info_gender));
        assertEquals(day(birthday), Host.text(profile, R.id.tv_user_info_birthday));
        // Saving before any edit must be refused with the nothing-changed toast, not sent.
        Host.tap(profile.findViewById(R.id.tv_tb_right));
        assertEquals(profile.getString(R.string.user_info_nodata_change), Host.toast());

        // Picture: the camera's photo is uploaded and shown.
        Host.tap(profile.findViewById(R.id.rl_user_info_avatar));
        Host.tapText(Host.dialog(), profile.getString(R.string.disc_order_take_photo));
        Host.takePhoto(profile);
        final ImageView avatar = profile.findViewById(R.id.iv_user_info_avatar);
        // pixel returns 0 until the view holds a bitmap, so the poll keeps waiting until the
        // uploaded photo is actually drawn.
        assertTrue(Host.waitFor(() -> pixel(avatar.getDrawable()) == Host.PHOTO));

        // Nickname: an empty one is refused.
        type(profile, R.id.et_user_info_name, "");
        // The name was just set to an empty string, so the save must stop with the no-name toast.
        Host.tap(profile.findViewById(R.id.tv_tb_right));
        assertEquals(profile.getString(R.string.user_info_no_name), Host.toast());
        type(profile, R.id.et_user_info_name, "小美美");

        // Gender: the wheel opens on the stored one (female); a drag down picks male.
        Host.tap(profile.findViewById(R.id.rl_user_info_gender));
        Intent pickSex = Host.started();
        // The request carries the stored gender as 2 (female), while the wheel shows it at index
        // 1. Male ends up as index 0 here and as sex 1 on the server.
        assertEquals(2, pickSex.getIntExtra("sex", 0));
        SexSelectActivity sexScreen = Host.launch(pickSex);
        LoopView wheel = sexScreen.findViewById(R.id.aty_sex_select_view);
        assertEquals(1, wheel.getSelectedItem());
        // With a scaled density of 1, rowHeight(18) is 36 px, so this drags 72 px downward, and
        // the selection is expected to move from 1 to 0.
        drag(wheel, 2 * rowHeight(18));
        assertEquals(0, wheel.getSelectedItem());
        Host.tap(sexScreen.findViewById(R.id.aty_sex_select_confirm));
        assertTrue(sexScreen.isFinishing());
        // This delivers the sex screen's result to the profile for the pickSex request, as if the
        // picker had returned.
        Host.returnResult(profile, pickSex, sexScreen);
        assertEquals(profile.getString(R.string.user_info_male), Host.text(profile, R.id.tv_user_info_gender));

        // Birthday: the date wheels open on the stored day; one year later is picked.
        Host.tap(profile.findViewById(R.id.rl_user_info_birthday));
        // The first wheel found is dragged up by one 16 sp row; a negative dy moves the finger
        // upward, which is expected to add one year.
        drag(wheels(Host.dialog())[0], -rowHeight(16));
        Host.tapText(Host.dialog(), profile.getString(R.string.confirm));
        long newBirthday = yearLater(birthday);
        assertEquals(day(newBirthday), Host.text(profile, R.id.tv_user_info_birthday));

        Host.tap(profile.findViewById(R.id.tv_tb_right));
        // The test polls, since the screen is not expected to be finishing the moment the tap
        // returns.
        assertTrue(Host.waitFor(profile::isFinishing));
        assertEquals(profile.getString(R.string.user_info_success), Host.toast());
        JsonObject person = Host.api("getPerson", "freetoken", UserInfoUtil.getUserToken(profile));
        assertEquals("小美美", person.getAsJsonObject("customer").get("displayName").getAsString());
        JsonObject member = person.getAsJsonObject("member");
        // The server now holds the picked male as 1, and the birthday as the exact milliseconds
        // from yearLater, which is midnight of that day.
        assertEquals(1, member.get("sex").getAsInt());
        assertEquals(newBirthday, member.get("birthday").getAsLong());
        // A face path such as ".../pic/u12.jpg" passes; any directory before /pic/ is allowed.
        assertTrue(member.get("face").getAsString().matches(".*/pic/u\\d+\\.jpg"));
        // The phone keeps what the server now holds.
        assertEquals("小美美", UserInfoUtil.getUserName(profile));
        assertEquals(1, UserInfoUtil.getUserSex(profile));
        assertEquals(newBirthday, UserInfoUtil.getUserBirthday(profile));
        assertEquals(member.get("face").getAsString(), UserInfoUtil.getUserFace(profile));
        // The cached user JSON must still carry the same token after the save.
        assertTrue(UserInfoUtil.getUserInfo(profile).contains("\"freetoken\":\"" + UserInfoUtil.getUserToken(profile) + "\""));
    }

    /** Profile rules: a failed upload and a closed gender wheel change nothing; so saving has nothing to save. */
    @Test
    public void profileKeepsValuesWhenUploadFailsOrGenderIsClosed() throws Exception {
        Host.signIn();
        // This opens the profile directly, skipping My Center, since only its rules are checked
        // here.
        UserInfoActivity profile = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        Host.tap(profile.findViewById(R.id.rl_user_info_gender));
        Intent pickSex = Host.started();
        SexSelectActivity sexScreen = Host.launch(pickSex);
        // Closing the wheel without confirming must leave the stored female gender in place.
        Host.tap(sexScreen.findViewById(R.id.view_close));
        assertTrue(sexScreen.isFinishing());
        Host.returnResult(profile, pickSex, sexScreen);
        assertEquals(profile.getString(R.string.user_info_female), Host.text(profile, R.id.tv_user_info_gender));

        // With the backend stopped, the photo upload cannot succeed.
        BackendServer.stop();
        Host.tap(profile.findViewById(R.id.rl_user_info_avatar));
        Host.tapText(Host.dialog(), profile.getString(R.string.disc_order_take_photo));
        Host.takePhoto(profile);
        // The failure toast arrives later, so the test polls for it instead of reading it once.
        assertTrue(Host.waitFor(() -> profile.getString(R.string.user_info_modify_fail).equals(Host.toast())));
        Host.tap(profile.findViewById(R.id.tv_tb_right));
        // Neither the closed wheel nor the failed upload counts as a change.
        assertEquals(profile.getString(R.string.user_info_nodata_change), Host.toast());
    }

    /** Settings rows that need a user ask a signed-out one to sign in; sign-out is hidden. */
    @Test
    public void settingsAsksSignedOutUserToSignIn() throws Exception {
        SettingsActivity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // No sign-in happens in this test, so the logout button must be gone.
        assertEquals(View.GONE, settings.findViewById(R.id.bt_set_logout).getVisibility());
        // Each guarded row must both toast the hint and start SignInActivity; the loop checks both
        // rows the same way.
        for (int row : new int[]{R.id.rl_set_userinfo, R.id.rl_set_address}) {
            Host.tap(settings.findViewById(row));
            assertEquals(settings.getString(R.string.hint_login), Host.toast());
            assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
        }
    }

    /** Settings clears the image cache: the pictures My Center loaded leave memory and disk. */
    @Test
    public void clearImageCache() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        final ImageLoader images = ImageLoader.getInstance();
        // The test waits until memory and disk both hold pictures, so the emptiness checked after
        // clearing is real.
        assertTrue("pictures cached", Host.waitFor(() -> !images.getMemoryCache().keys().isEmpty()
                && cachedFiles(images) > 0));
        Host.tap(home.getSupportFragmentManager().findFragmentByTag("center").getView().findViewById(R.id.iv_tb_right));
        SettingsActivity settings = Host.launched(SettingsActivity.class);
        Host.tap(settings.findViewById(R.id.rl_set_cache));
        assertTrue(Host.texts(Host.dialog()).contains(settings.getString(R.string.settings_cache_tip)));
        // Only the confirm-all choice in the dialog clears; the tip shown first does not.
        Host.tapText(Host.dialog(), settings.getString(R.string.settings_cache_all));
        assertEquals(settings.getString(R.string.settings_cache_success), Host.toast());
        assertTrue(images.getMemoryCache().keys().isEmpty());
        // Counts only the top-level entries of the disk cache directory.
        assertEquals(0, cachedFiles(images));
    }

    /** Settings → contact: a mail with my name as subject; the phone row calls customer service. */
    @Test
    public void contactCustomerService() throws Exception {
        Host.signIn();
        SettingsActivity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        Host.tap(settings.findViewById(R.id.rl_set_contact));
        ContactActivity contact = Host.launched(ContactActivity.class);
        assertEquals(contact.getString(R.string.settings_contact), Host.text(contact, R.id.tv_tb_title));

        Host.tap(contact.findViewById(R.id.rl_contact_email));
        Intent mail = Host.started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.contact_email_action), mail.getDataString());
        // The subject is the signed-in user's nickname, the same "小美" the profile shows.
        assertEquals("小美", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Host.tap(contact.findViewById(R.id.rl_contact_phone));
        assertTrue(Host.texts(Host.dialog()).contains(contact.getString(R.string.contact_phone_tip)));
        // The call intent is started only after the dialog's action is tapped.
        Host.tapText(Host.dialog(), contact.getString(R.string.contact_phone_action));
        Intent call = Host.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + contact.getString(R.string.yoixi_phone), call.getDataString());
    }

    // ---- helpers ----

    /** A finger drags the wheel by dy pixels (down is positive), slowly, and lets go. */
    private static void drag(View wheel, float dy) {
        // All four events share the down time t, so the wheel sees one gesture. The moves at half
        // and full distance are 500 ms apart, and UP repeats the last point so release adds no
        // distance.
        long t = SystemClock.uptimeMillis();
        float x = 10, y = 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The height of a wheel's row for its text size in sp (the wheel's rows are twice the text). */
    private static float rowHeight(float sp) {
        // applyDimension scales sp by the display's scaled density, and the row is taken as twice
        // that. For example, at density 1, 16 sp gives 32 px.
        return 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /** The wheels under root (year, month, day for the date picker). */
    private static LoopView[] wheels(View root) {
        List<LoopView> found = new ArrayList<>();
        collect(root, found);
        return found.toArray(new LoopView[0]);
    }

    /**
     * This walks depth-first in child order and does not look inside a LoopView. The result is in
     * layout order, so [0] is the first wheel laid out.
     */
    private static void collect(View v, List<LoopView> found) {
        if (v instanceof LoopView) {
            found.add((LoopView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static String day(long time) {
        // Formats in the default time zone with Locale.US digits; for example, a day in March 1995
        // gives "1995-03-08".
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The same day one year later, at the start of that day. */
    private static long yearLater(long time) throws Exception {
        // "1995-03-08" becomes "1996-03-08", parsed as midnight in the default zone.
        // SimpleDateFormat is lenient by default, so "1997-02-29" would roll to 1997-03-01.
        String[] ymd = day(time).split("-");
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .parse((Integer.parseInt(ymd[0]) + 1) + "-" + ymd[1] + "-" + ymd[2]).getTime();
    }

    private static int pixel(Drawable d) {
        // This samples one pixel at (5, 5); anything that is not a loaded bitmap reads as 0.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    private static int cachedFiles(ImageLoader images) {
        // listFiles returns null when the directory is missing or unreadable; that case counts as
        // zero files.
        File[] files = images.getDiskCache().getDirectory().listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * This sets the text directly, with no key events, which is enough for the screen to read the
     * field on save.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
