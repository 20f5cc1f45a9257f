package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Open shared content from a yoixi:// link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Holds the activity built by the latest open call, so the shop test can deliver the product
     * screen's result back to it.
     */
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Opens the link the way the system does; returns the intent of the screen Splash opened. */
    private Intent open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals("the manifest routes the link to Splash", SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(view, 0).activityInfo.name);
        // setup() drives the activity through create, start and resume, so Splash reads the link
        // before polling begins.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, view).setup();
        splash = c.get();
        // A one-element array lets the polling lambda store the intent, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null));
        // The target screen opens with what the link gave it.
        Host.launch(next[0]);
        return next[0];
    }

    @Test
    public void shopDetailOpensProductWithSkuAndPid() throws Exception {
        // The JSON here is percent-encoded, while the other tests pass it raw, so both forms of
        // link are covered.
        Intent next = open("yoixi://shopDetail/" + Uri.encode("{\"sku\":\"4901006\",\"pid\":\"1\"}"));
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4901006", next.getStringExtra("sku"));
        assertEquals("1", next.getStringExtra("pId"));
        // Back from the product (which asked a signed-out user to sign in): Home follows.
        shadowOf(splash).receiveResult(next, 0, null);
        final Intent[] started = new Intent[1];
        // Polling keeps going until a started intent targets HomeActivity; the assert fails if
        // waitFor gives up first.
        assertTrue(Host.waitFor(() -> (started[0] = Host.nextStarted()) != null
                && started[0].getComponent().getClassName().equals(HomeActivity.class.getName())));
    }

    @Test
    public void infoAndOfficialLinksOpenTheirScreens() throws Exception {
        Intent topic = open("yoixi://infoDetail/{\"topicId\":\"3\"}");
        assertEquals(TopicDetailUserActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("topicId"));

        Intent web = open("yoixi://officialDetail/{\"url\":\"http://www.mall.example/a\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mall.example/a", web.getStringExtra("url"));
    }

    /** A link whose text holds a stray '%' still opens its topic. */
    @Test
    public void strayPercentStillOpens() throws Exception {
        // The '%' in "50%off" is followed by "of", which is not a valid percent escape, so
        // decoding the link must tolerate it.
        Intent topic = open("yoixi://infoDetail/{\"topicId\":\"3\",\"t\":\"50%off\"}");
        assertEquals(TopicDetailUserActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("topicId"));
    }

    @Test
    public void badJsonShowsToastAndOpensHome() throws Exception {
        // Truncated JSON should both show the http_exception toast and fall back to HomeActivity.
        Intent next = open("yoixi://shopDetail/{sku:");
        assertEquals(splash.getString(R.string.http_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
