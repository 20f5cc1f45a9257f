package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.db.TopicDao;
import com.draralor.freegoumall.fragment.HomeAllFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Community feed jobs: J12 feed, J13 filter, J14 official articles, J15 search, J16 label topics. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** J12: the feed shows the server's topics; page 1 replaces the cache, which the offline feed shows once each. */
    @Test
    public void feedShowsTopicsAndOfflineShowsPageOneCache() throws Exception {
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(home)).equals(Arrays.asList("1", "2", "3", "4", "5"))));
        assertTrue(Host.waitFor(() -> cached().equals(Arrays.asList("1", "2", "3", "4", "5"))));

        // Another user posts; the title logo reloads page 1, which replaces the cached rows.
        String lili = Host.api("login", "username", "13800138002", "password", "lili1234")
                .getAsJsonObject("infos").get("freetoken").getAsString();
        Host.api("getSaveTopicUrl", "freetoken", lili, "message", "新买的面霜很好用", "labelnames", "干性肌肤");
        Host.tap(home.findViewById(R.id.iv_tb_logo));
        List<String> page1 = Arrays.asList("9", "1", "2", "3", "4", "5");
        assertTrue(Host.waitFor(() -> ids(feed(home)).equals(page1)));
        assertTrue("cache holds exactly page 1: " + cached(), Host.waitFor(() -> cached().equals(page1)));

        offline();
        HomeActivity offlineHome = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(offlineHome)).equals(page1)));
    }

    /** J13: an age label filters the feed; a label no topic carries empties it; 全部 brings all back. */
    @Test
    public void labelFilterReplacesFeed() throws Exception {
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(home)).equals(Arrays.asList("1", "2", "3", "4", "5"))));

        Host.tap(home.findViewById(R.id.iv_tb_left));
        Host.touchText(popupList(), "26-30岁");
        assertTrue(Host.waitFor(() -> ids(feed(home)).equals(Arrays.asList("2"))));

        Host.tap(home.findViewById(R.id.iv_tb_left));
        Host.touchText(popupList(), "20岁以下");
        assertTrue("no topic carries 20岁以下: " + ids(feed(home)), Host.waitFor(() -> ids(feed(home)).isEmpty()));

        Host.tap(home.findViewById(R.id.iv_tb_left));
        assertTrue("the chosen label stays marked", textView(popupList(), "20岁以下").isSelected());
        Host.touchText(popupList(), home.getString(R.string.home_frag_all));
        assertTrue(Host.waitFor(() -> ids(feed(home)).size() == 5));

        // Followed users only: a signed-out user is sent to sign in.
        Host.tap(home.findViewById(R.id.iv_tb_left));
        ExpandableListView filter = popupList();
        filter.setSelection(filter.getCount() - 1);
        Host.waitFor(() -> true);
        Host.touchText(filter, home.getString(R.string.home_frag_att));
        assertEquals(home.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    // ---- helpers ----

    /** The list of the feed filter popup now shown. */
    private static ExpandableListView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup_topic_screen);
    }

    private static View textView(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** The topics of the 全部 feed list, in order. */
    private static ExpandableListAdapter feed(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            if (f instanceof HomeAllFragment && f.getView() != null) {
                return ((ExpandableListView) f.getView().findViewById(R.id.float_lv_topic)).getExpandableListAdapter();
            }
        }
        return null;
    }

    private static List<String> ids(ExpandableListAdapter a) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            ids.add(((TopicList.Topic) a.getGroup(i)).id);
        }
        return ids;
    }

    private static List<String> cached() {
        List<String> ids = new ArrayList<>();
        for (TopicList.Topic t : new TopicDao(RuntimeEnvironment.getApplication()).queryAll("all")) {
            ids.add(t.id);
        }
        return ids;
    }
}
