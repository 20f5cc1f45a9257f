package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.db.OfficialDao;
import com.draralor.freegoumall.db.TopicDao;
import com.draralor.freegoumall.fragment.HomeAllFragment;
import com.draralor.freegoumall.fragment.HomeAttentionFragment;
import com.draralor.freegoumall.fragment.HomeBeautyFragment;
import com.draralor.freegoumall.fragment.HomeSelectionFragment;
import com.draralor.freegoumall.fragment.HomeSkinFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Community feed jobs: feed, filter, official articles, search, label topics. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The feed shows the server's topics; page 1 replaces the cache, which the offline feed shows once each. */
    @Test
    public void feedShowsTopicsAndOfflineShowsPageOneCache() throws Exception {
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(home)).equals(Arrays.asList("1", "2", "3", "4", "5"))));
        assertTrue(Host.waitFor(() -> cached().equals(Arrays.asList("1", "2", "3", "4", "5"))));

        // Another user posts; the title logo reloads page 1, which replaces the cached rows.
        Host.api("getSaveTopicUrl", "freetoken", lili(), "message", "新买的面霜很好用", "labelnames", "干性肌肤");
        Host.tap(home.findViewById(R.id.iv_tb_logo));
        List<String> page1 = Arrays.asList("9", "1", "2", "3", "4", "5");
        assertTrue(Host.waitFor(() -> ids(feed(home)).equals(page1)));
        assertTrue("cache holds exactly page 1: " + cached(), Host.waitFor(() -> cached().equals(page1)));

        // The newest topic's body opens its detail.
        Host.tap(firstRow(home, R.id.ll_topic_child));
        Intent detail = Host.started();
        assertEquals(TopicDetailUserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("topicId"));

        // Offline the app shows the cached page once; a reload is refused.
        Host.offline(true);
        HomeActivity offlineHome = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(offlineHome)).equals(page1)));
        ShadowToast.reset();
        Host.tap(offlineHome.findViewById(R.id.iv_tb_logo));
        assertEquals(home.getString(R.string.not_net_tip), Host.toast());
    }

    /** An age label filters the feed; a label no topic carries empties it; 全部 brings all back. */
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
        // The person scrolls the filter to its end.
        filter.setSelection(filter.getCount() - 1);
        Host.waitFor(() -> true);
        Host.touchText(filter, home.getString(R.string.home_frag_att));
        assertEquals(home.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    /** Official articles open as web pages; page 1 replaces their cache, which the offline tab shows. */
    @Test
    public void officialArticlesOpenAndShowOffline() throws Exception {
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_official));
        View page = home.getSupportFragmentManager().findFragmentByTag("official").getView();
        List<String> titles = Arrays.asList("春季护肤指南：换季如何稳住肌肤", "防晒霜怎么选？一文看懂", "新品速递：极润化妆水");
        assertTrue(Host.waitFor(() -> titles(page).equals(titles)));
        assertTrue(Host.waitFor(() -> cachedOfficial().equals(Arrays.asList(titles.get(0) + " 1", titles.get(1) + " 0", titles.get(2) + " 0"))));

        // Another user likes the first article; the title reloads page 1, which replaces the cache.
        Host.api("addLikes", "freetoken", lili(), "topicId", "6");
        Host.tap(page.findViewById(R.id.tv_tb_title));
        List<String> page1 = Arrays.asList(titles.get(0) + " 2", titles.get(1) + " 0", titles.get(2) + " 0");
        assertTrue("cache holds exactly page 1: " + cachedOfficial(), Host.waitFor(() -> cachedOfficial().equals(page1)));

        Host.touchText(page, titles.get(0));
        Intent web = Host.started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/topic/sysTopic?topicId=6"));

        Host.offline(true);
        HomeActivity offlineHome = Host.openHome();
        Host.tap(offlineHome.findViewById(R.id.iv_bottom_menu_official));
        View offlinePage = offlineHome.getSupportFragmentManager().findFragmentByTag("official").getView();
        assertTrue(Host.waitFor(() -> titles(offlinePage).equals(titles)));
    }

    /** A label chip finds the user topics that carry it; a label none carries shows the no-data view; an empty keyword is refused. */
    @Test
    public void searchTopicsByLabel() throws Exception {
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_tb_right));
        Intent intent = Host.started();
        assertEquals(TopicSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", -1));
        TopicSearchActivity search = Host.launch(intent);
        View flow = search.findViewById(R.id.flow_topic_search);
        assertTrue(Host.waitFor(() -> Host.texts(flow).contains("20-25岁")));

        Host.touchText(flow, "20-25岁");
        ExpandableListView list = search.findViewById(R.id.float_topic_search_list);
        assertTrue(Host.waitFor(() -> ids(list.getExpandableListAdapter()).equals(Arrays.asList("1", "3", "4"))));
        assertTrue(Host.texts(list).contains("早晚都在用这款洗面奶"));

        searchFor(search, "中性肌肤");
        View noData = search.findViewById(R.id.ll_topic_search_nodata);
        assertTrue("no-data view shown", Host.waitFor(() -> noData.isShown()));
        assertFalse("old results gone", Host.texts(list).contains("早晚都在用这款洗面奶"));

        searchFor(search, " ");
        assertEquals("请输入关键词", Host.toast());
    }

    /** Official articles found by label; a label none carries shows the no-data view. */
    @Test
    public void searchOfficialByLabel() throws Exception {
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_official));
        Host.tap(home.getSupportFragmentManager().findFragmentByTag("official").getView().findViewById(R.id.iv_tb_left));
        Intent intent = Host.started();
        assertEquals(0, intent.getIntExtra("type", -1));
        TopicSearchActivity search = Host.launch(intent);

        searchFor(search, "防晒/隔离");
        View list = search.findViewById(R.id.official_list);
        assertTrue(Host.waitFor(() -> Host.texts(list).contains("防晒霜怎么选？一文看懂")));
        searchFor(search, "中性肌肤");
        View noData = search.findViewById(R.id.ll_topic_search_nodata);
        assertTrue("no-data view shown", Host.waitFor(() -> noData.isShown()));
        assertFalse("old results gone", Host.texts(list).contains("防晒霜怎么选？一文看懂"));
    }

    /** A label chip in the feed opens the label's page: its user topics and its official articles. */
    @Test
    public void labelPageShowsItsTopicsAndArticles() throws Exception {
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(home)).size() == 5));
        Host.touchText(firstRow(home, R.id.flow_topic_label), "护肤");
        Intent intent = Host.started();
        assertEquals(TopicLabelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("护肤", intent.getStringExtra("label"));
        TopicLabelActivity label = Host.launch(intent);
        assertEquals("护肤", ((TextView) label.findViewById(R.id.tv_tb_title)).getText().toString());

        View shared = label.findViewById(R.id.frag_user_shared_gv);
        assertTrue(Host.waitFor(() -> Host.texts(shared).contains("#洁面#早晚都在用这款洗面奶，泡沫细腻，洗完不紧绷。")));
        assertFalse("not carrying 护肤", Host.texts(shared).contains("#妆前隔离#夏天用这款控油效果不错。"));
        Host.touchText(shared, "#面膜#敷完第二天上妆很服帖，性价比高。");
        Intent detail = Host.started();
        assertEquals(TopicDetailUserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("topicId"));

        Host.tapText(label.findViewById(R.id.pager_sliding_tab), label.getString(R.string.topic_label_news_pager));
        View news = label.findViewById(R.id.frag_news_pager_lv);
        assertTrue(Host.waitFor(() -> Host.texts(news).contains("春季护肤指南：换季如何稳住肌肤")));
        Host.touchText(news, "春季护肤指南：换季如何稳住肌肤");
        assertTrue(Host.started().getStringExtra("url").endsWith("/topic/sysTopic?topicId=6"));

        // A label no topic carries: the no-data page.
        TopicLabelActivity none = Host.launch(new Intent(home, TopicLabelActivity.class).putExtra("label", "中性肌肤"));
        assertTrue(Host.waitFor(() -> none.findViewById(R.id.ll_user_shared_nodata).isShown()));
    }

    /** Each sub-tab loads its own topics: 精选 the recommended, 关注 the followed users', 美妆/护肤 their category's label. */
    @Test
    public void subTabsLoadTheirOwnTopics() throws Exception {
        HomeActivity home = Host.openHome();
        View tabs = home.findViewById(R.id.pager_sliding_tab);
        Host.tapText(tabs, "精选");
        assertTrue(Host.waitFor(() -> ids(feed(home, HomeSelectionFragment.class)).equals(Arrays.asList("1", "2"))));

        // 关注: nobody followed while signed out; signed in, the logo reloads the followed users' topics.
        Host.tapText(tabs, "关注");
        View attention = page(home, HomeAttentionFragment.class);
        assertTrue(Host.waitFor(() -> Host.texts(attention).contains(home.getString(R.string.fans_concern_no_attention))));
        Host.signIn();
        Host.tap(home.findViewById(R.id.iv_tb_logo));
        assertTrue(Host.waitFor(() -> ids(feed(home, HomeAttentionFragment.class)).equals(Arrays.asList("1", "4"))));
        assertFalse(Host.texts(attention).contains(home.getString(R.string.fans_concern_no_attention)));

        // 美妆 starts on 妆前隔离; its menu picks another label (唇妆 = 唇膏/唇彩, which no topic carries).
        Host.tapText(tabs, "美妆");
        assertTrue(Host.waitFor(() -> ids(feed(home, HomeBeautyFragment.class)).equals(Arrays.asList("4"))));
        Host.touchText(latestPopup(), "唇妆");
        assertTrue(Host.waitFor(() -> ids(feed(home, HomeBeautyFragment.class)).isEmpty()));

        // 护肤 starts on 洁面; its menu picks 面膜.
        Host.tapText(tabs, "护肤");
        assertTrue(Host.waitFor(() -> ids(feed(home, HomeSkinFragment.class)).equals(Arrays.asList("1"))));
        Host.touchText(latestPopup(), "面膜");
        assertTrue(Host.waitFor(() -> ids(feed(home, HomeSkinFragment.class)).equals(Arrays.asList("2"))));
    }

    /** The banner opens its page and its close button hides it. */
    @Test
    public void bannerOpensItsPageAndCloses() throws Exception {
        HomeActivity home = Host.openHome();
        View banner = home.findViewById(R.id.rl_home_banner);
        assertTrue(Host.waitFor(banner::isShown));
        Host.tap(home.findViewById(R.id.iv_home_banner));
        Intent web = Host.started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/page/fh"));
        Host.tap(home.findViewById(R.id.iv_home_banner_close));
        assertFalse(banner.isShown());
    }

    /** A row shows at most 55 characters of its text (blanks dropped); its author needs a signed-in user. */
    @Test
    public void feedRowCutsLongTextAndAuthorNeedsSignIn() throws Exception {
        String text = "这款面霜质地很轻薄，涂上去很快就吸收了，第二天起来皮肤摸起来软软的，干皮姐妹冬天可以试试，真的不会搓泥，用完一定会回购";
        Host.api("getSaveTopicUrl", "freetoken", lili(), "message", text.substring(0, 10) + " \n" + text.substring(10));
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> ids(feed(home)).size() == 6));
        TextView message = (TextView) firstRow(home, R.id.tv_topic_message);
        assertEquals(text.substring(0, 55) + "...", message.getText().toString());

        Host.tap(firstRow(home, R.id.rl_topic_group));
        assertEquals(home.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    /** Offline with nothing cached, the feed, the official tab and a label page tell there is no network. */
    @Test
    public void offlineWithoutCacheTellsNoNetwork() throws Exception {
        Host.offline(true);
        HomeActivity home = Host.openHome();
        String noNet = home.getString(R.string.not_net_tip);
        assertTrue(Host.waitFor(() -> noNet.equals(Host.toast())));
        assertTrue(ids(feed(home)).isEmpty());

        ShadowToast.reset();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_official));
        assertTrue(Host.waitFor(() -> noNet.equals(Host.toast())));
        assertTrue(titles(home.getSupportFragmentManager().findFragmentByTag("official").getView()).isEmpty());

        ShadowToast.reset();
        Host.launch(new Intent(home, TopicLabelActivity.class).putExtra("label", "护肤"));
        assertTrue(Host.waitFor(() -> noNet.equals(Host.toast())));
    }

    /** The same keyword again sends no request until the text is cleared, a chip always reloads; clearing the text or the back button returns to the chips. */
    @Test
    public void searchRepeatsAndReturns() throws Exception {
        TopicSearchActivity search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class).putExtra("type", 1));
        ExpandableListView list = search.findViewById(R.id.float_topic_search_list);
        searchFor(search, "20-25岁");
        assertTrue(Host.waitFor(() -> ids(list.getExpandableListAdapter()).equals(Arrays.asList("1", "3", "4"))));

        Host.api("getSaveTopicUrl", "freetoken", lili(), "message", "控油散粉", "labelnames", "20-25岁");
        searchFor(search, "20-25岁");
        assertEquals("same keyword: nothing asked", Arrays.asList("1", "3", "4"), ids(list.getExpandableListAdapter()));

        // Clearing the text goes back to the chips and empties the results.
        Host.tap(search.findViewById(R.id.iv_topic_search_clean));
        assertTrue(search.findViewById(R.id.ll_topic_search).isShown());
        assertFalse(search.findViewById(R.id.rl_topic_search_list).isShown());
        assertTrue(ids(list.getExpandableListAdapter()).isEmpty());
        // The same keyword searched again after clearing shows its topics again.
        searchFor(search, "20-25岁");
        assertTrue(Host.waitFor(() -> ids(list.getExpandableListAdapter()).equals(Arrays.asList("9", "1", "3", "4"))));
        assertTrue(search.findViewById(R.id.rl_topic_search_list).isShown());
        Host.tap(search.findViewById(R.id.iv_topic_search_clean));

        // A chip reloads even for the last keyword.
        View flow = search.findViewById(R.id.flow_topic_search);
        assertTrue(Host.waitFor(() -> Host.texts(flow).contains("20-25岁")));
        Host.touchText(flow, "20-25岁");
        assertTrue(Host.waitFor(() -> ids(list.getExpandableListAdapter()).equals(Arrays.asList("9", "1", "3", "4"))));
        assertEquals("20-25岁", ((TextView) search.findViewById(R.id.et_topic_search)).getText().toString());

        searchFor(search, "中性肌肤");
        assertTrue(Host.waitFor(() -> search.findViewById(R.id.bt_topic_search).isShown()));
        Host.tap(search.findViewById(R.id.bt_topic_search));
        assertTrue(search.findViewById(R.id.ll_topic_search).isShown());
    }

    // ---- helpers ----

    /** The content of the popup shown last. */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list of the feed filter popup now shown. */
    private static ExpandableListView popupList() {
        return latestPopup().findViewById(R.id.lv_popup_topic_screen);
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

    private static void searchFor(TopicSearchActivity search, String keyword) throws Exception {
        ((TextView) search.findViewById(R.id.et_topic_search)).setText(keyword);
        Host.tap(search.findViewById(R.id.tv_topic_search_button));
    }

    /** Another user's token (丽丽). */
    private static String lili() throws Exception {
        return Host.api("login", "username", "13800138002", "password", "lili1234")
                .getAsJsonObject("infos").get("freetoken").getAsString();
    }

    /** The titles of the official list. */
    private static List<String> titles(View officialPage) {
        ListAdapter a = ((ListView) officialPage.findViewById(R.id.lv_official)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            titles.add(((TopicList.Topic) a.getItem(i)).title);
        }
        return titles;
    }

    /** The cached official rows: title and likes. */
    private static List<String> cachedOfficial() {
        List<String> rows = new ArrayList<>();
        for (TopicList.Topic t : new OfficialDao(RuntimeEnvironment.getApplication()).queryAll()) {
            rows.add(t.title + " " + t.likes);
        }
        return rows;
    }

    /** The page of the 全部 feed. */
    private static View allFeed(HomeActivity home) {
        return page(home, HomeAllFragment.class);
    }

    /** The view with this id in the 全部 feed's first row, once the list has laid the row out. */
    private static View firstRow(HomeActivity home, int id) throws Exception {
        assertTrue(Host.waitFor(() -> allFeed(home).findViewById(id) != null));
        return allFeed(home).findViewById(id);
    }

    /** The view of a feed sub-tab's page. */
    private static View page(HomeActivity home, Class<? extends Fragment> tab) {
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The topics of the 全部 feed list, in order. */
    private static ExpandableListAdapter feed(HomeActivity home) {
        return feed(home, HomeAllFragment.class);
    }

    /** The topics of a sub-tab's list, in order. */
    private static ExpandableListAdapter feed(HomeActivity home, Class<? extends Fragment> tab) {
        View page = page(home, tab);
        return page == null ? null : ((ExpandableListView) page.findViewById(R.id.float_lv_topic)).getExpandableListAdapter();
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
