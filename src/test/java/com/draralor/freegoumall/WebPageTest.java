/*
 * These tests drive WebViewActivity, the in-app browser, under Robolectric. There the WebView
 * loads nothing, so engineLoads fetches the page's HTML from the backend itself. It then pushes
 * the URL into the view's history and calls the activity's clients in order: started, title,
 * finished. What the activity did is read back from the WebView shadow's last loaded URL and from
 * the intents it started. The JavaScript bridge is taken from the shadow under the name
 * "JSInterface", and its methods are called directly from the test.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.draralor.freegoumall.impl.JsInterface;
import com.draralor.freegoumall.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The in-app web page and its JavaScript actions. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private String srv;

    @Before
    public void setUp() throws Exception {
        srv = Host.start();
    }

    /** Home's banner opens its page with the user's data; the page's JavaScript opens the app's screens. */
    @Test
    public void bannerPageAndItsJavaScript() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.rl_home_banner).getVisibility() == View.VISIBLE));
        Host.tap(home.findViewById(R.id.iv_home_banner));
        Intent open = Host.started();
        // The banner tap opens the web screen with the backend's /page/fh in the "url" extra.
        assertEquals(srv + "/page/fh", open.getStringExtra("url"));
        WebViewActivity page = Host.launch(open);
        WebView web = page.findViewById(R.id.activity_web_view);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith("yoixi/android"));

        engineLoads(web, srv + "/page/fh");
        // The title bar text comes from the page's <title>, passed through onReceivedTitle in
        // engineLoads.
        assertEquals("新人福利", ((TextView) page.findViewById(R.id.tv_tb_title)).getText().toString());
        // The page is handed the signed-in user, token included.
        String userCall = shadowOf(web).getLastLoadedUrl();
        // Once the page has finished, the last loaded URL is no longer the page but a javascript:
        // call that passes the user object into the page.
        assertTrue(userCall.startsWith("javascript:javaCallUserInfo({"));
        assertTrue(userCall.contains(UserInfoUtil.getUserToken(page)));

        JsInterface js = (JsInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        // productDetail takes a JSON string. Its "pid" arrives on the product screen as the extra
        // "pId", with a capital I.
        js.productDetail("{\"sku\":\"4901001\",\"pid\":\"1\"}");
        Intent product = Host.started();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("4901001", product.getStringExtra("sku"));
        assertEquals("1", product.getStringExtra("pId"));
        js.infoDetail("3");
        Intent topic = Host.started();
        assertEquals(TopicDetailUserActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("topicId"));
        js.officialDetail(srv + "/page/banner1");
        assertEquals(srv + "/page/banner1", Host.started().getStringExtra("url"));
        js.showLogin();
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
        js.showShare("{\"url\":\"" + srv + "/page/banner2\",\"title\":\"防晒季\"}");
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT. The shared text puts
        // "一起美美哒 " before the URL, unlike the title bar share below.
        Intent share = Host.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("防晒季", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("一起美美哒 " + srv + "/page/banner2", share.getStringExtra(Intent.EXTRA_TEXT));
        // addTopic opens a dialog. Picking take photo and supplying a photo leads to
        // EditTagsActivity with a non-empty image file at picOutPath.
        js.addTopic();
        Host.tapText(Host.dialog(), page.getString(R.string.disc_order_take_photo));
        Host.takePhoto(page);
        Intent publish = Host.started();
        assertEquals(EditTagsActivity.class.getName(), publish.getComponent().getClassName());
        assertTrue(new File(publish.getStringExtra("picOutPath")).length() > 0);

        // Calls without what they need only say so.
        js.infoDetail("");
        // An empty topic id gives the web_view_no_page toast, and an empty sku gives
        // web_view_no_detail.
        assertEquals(page.getString(R.string.web_view_no_page), Host.toast());
        js.productDetail("{\"sku\":\"\"}");
        assertEquals(page.getString(R.string.web_view_no_detail), Host.toast());
        // Neither failed call started a screen.
        assertNull(Host.nextStarted());
    }

    /**
     * Web page rules: an address without scheme gets http://, old cookies go, a link opens in the
     * page and Back walks the page history before closing; the title bar shares the page; no
     * address, no page.
     */
    @Test
    public void pageAddressCookiesHistoryShareAndMissingUrl() throws Exception {
        // The cookie is set before launch so the check after the first load can show that the
        // screen removed it.
        CookieManager.getInstance().setCookie(srv, "seen=1");
        assertEquals("seen=1", CookieManager.getInstance().getCookie(srv));
        WebViewActivity page = Host.launch(pageIntent(srv.substring("http://".length()) + "/page/banner1"));
        WebView web = page.findViewById(R.id.activity_web_view);
        assertEquals(srv + "/page/banner1", shadowOf(web).getLastLoadedUrl());
        engineLoads(web, srv + "/page/banner1");
        assertNull(CookieManager.getInstance().getCookie(srv));
        // Signed out: the page is not handed a user.
        assertEquals(srv + "/page/banner1", shadowOf(web).getLastLoadedUrl());

        // shouldOverrideUrlLoading returns true and loads the link in the same view itself, so the
        // link does not leave the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, srv + "/page/banner2"));
        assertEquals(srv + "/page/banner2", shadowOf(web).getLastLoadedUrl());
        // Loading banner2 puts a second entry in the history, after banner1, which is what lets
        // the first Back below go back one page.
        engineLoads(web, srv + "/page/banner2");
        assertEquals("防晒季", ((TextView) page.findViewById(R.id.tv_tb_title)).getText().toString());

        // The title bar share sends the current page's title and its bare URL, with no prefix.
        Host.tap(page.findViewById(R.id.iv_tb_right));
        Intent share = Host.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("防晒季", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(srv + "/page/banner2", share.getStringExtra(Intent.EXTRA_TEXT));

        // With banner1 behind it, Back goes back one page and leaves the screen open. At banner1
        // nothing is left behind, so the second Back finishes the screen.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(srv + "/page/banner1", web.getUrl());
        assertFalse(page.isFinishing());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // An empty address shows the web_view_url_no_exist toast, and nothing is ever loaded into
        // the view.
        WebViewActivity none = Host.launch(pageIntent(""));
        assertEquals(none.getString(R.string.web_view_url_no_exist), Host.toast());
        assertNull(shadowOf((WebView) none.findViewById(R.id.activity_web_view)).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** The intent the app's callers send to the web page screen. */
    private static Intent pageIntent(String url) {
        // "url" is the extra the web screen reads its address from.
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
    }

    /**
     * The web engine's part (a phone's WebView), which Robolectric leaves out: the page at url is
     * fetched from the server and enters the view's history; the view's clients hear that it
     * started, its title and that it finished.
     */
    private static void engineLoads(WebView web, String url) throws Exception {
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read as UTF-8, so the Chinese page titles decode correctly.
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The entry is pushed before the callbacks run, so history and getUrl already show this
        // page when the activity's clients react.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The title is the text between the first "<title>" and "</title>", and 7 is the length of
        // "<title>". For "<title>防晒季</title>" the result is 防晒季. A page without both tags makes
        // substring throw.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Host.waitFor(() -> true);
    }
}
