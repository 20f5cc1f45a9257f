/*
 * Each test starts the backend in setUp and opens Home through the Host helpers, then drives the
 * bottom menu by tapping its icons. Each tab's result is checked two ways: the icon's selected
 * state and whether the fragment with the tab's tag is visible. Tapping the mine tab in a test
 * that never signs in starts SignInActivity instead of switching tabs. Recreating Home must leave
 * one fragment per visited tab, in the order they were added, and a first Back press only shows a
 * toast.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Open the app and move between the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Splash, then Home on tab 0 with the feed from the server. */
    private HomeActivity openHome() throws Exception {
        final HomeActivity home = Host.openHome();
        // waitFor's result goes to assertTrue, so a feed that never arrives fails with the message
        // "feed shown" instead of hanging.
        assertTrue("feed shown", Host.waitFor(() -> Host.texts(home.getWindow().getDecorView()).contains("早晚都在用这款洗面奶")));
        return home;
    }

    @Test
    public void tabsSwitchAndMineNeedsSignIn() throws Exception {
        HomeActivity home = openHome();
        assertTrue(home.findViewById(R.id.iv_bottom_menu_home).isSelected());

        Host.tap(home.findViewById(R.id.iv_bottom_menu_official));
        assertTrue(home.findViewById(R.id.iv_bottom_menu_official).isSelected());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("official").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        assertTrue(home.findViewById(R.id.iv_bottom_menu_shopping).isSelected());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("shopping").isVisible());

        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        // nextStarted can return null (hence the assertNotNull), so a mine tap that starts nothing
        // fails here and not on the class check.
        Intent signIn = Host.nextStarted();
        assertNotNull(signIn);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The tap on mine leaves the selection on shopping and never selects mine: the tab does
        // not change while signed out.
        assertTrue(home.findViewById(R.id.iv_bottom_menu_shopping).isSelected());
        assertFalse(home.findViewById(R.id.iv_bottom_menu_mine).isSelected());
    }

    /** Home recreated (as on a rotation) holds one fragment per tab, and the tabs still switch. */
    @Test
    public void recreatedHomeKeepsOneFragmentPerTab() throws Exception {
        Host.openHome();
        // Host.home is the controller of the Home opened on the line above, which lets the test
        // call recreate on the same activity.
        ActivityController<HomeActivity> c = Host.home;
        Host.tap(c.get().findViewById(R.id.iv_bottom_menu_official));
        HomeActivity home = c.recreate().get();
        Host.waitFor(() -> true);
        FragmentManager fm = home.getSupportFragmentManager();
        // After recreation only the two visited tabs have fragments, home then official, with no
        // copies. Shopping has none yet because it was never opened.
        assertEquals(Arrays.asList("home", "official"), fm.getFragments().stream().map(Fragment::getTag).collect(Collectors.toList()));
        // The recreated Home shows the home tab, even though official was selected before
        // recreate.
        assertTrue(fm.findFragmentByTag("home").isVisible());
        Host.tap(home.findViewById(R.id.iv_bottom_menu_official));
        assertTrue(fm.findFragmentByTag("official").isVisible());
        assertFalse(fm.findFragmentByTag("home").isVisible());
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        assertTrue(fm.findFragmentByTag("shopping").isVisible());
        // The first visit to shopping appends its fragment third, after the two that survived
        // recreation.
        assertEquals(Arrays.asList("home", "official", "shopping"), fm.getFragments().stream().map(Fragment::getTag).collect(Collectors.toList()));
    }

    @Test
    public void backTwiceExits() throws Exception {
        HomeActivity home = openHome();
        // The first Back shows the main_exit toast and leaves Home running. The second Back, with
        // nothing between the two presses, finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
