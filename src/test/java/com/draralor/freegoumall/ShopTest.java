package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.draralor.freegoumall.db.ShpEryoneBuyDao;
import com.draralor.freegoumall.db.ShpSpecialDao;
import com.draralor.freegoumall.fragment.ShoppingFragment;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.stream.Collectors;

/** Shop jobs: shop front, categories, special sale, search, detail, share, like. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The shop front shows its rows and the cart badge, caches them, and a banner opens its page. */
    @Test
    public void shopFrontShowsRowsAndCachesThem() throws Exception {
        View shop = shopFront(true);
        assertTrue(Host.texts(row(shop, 0)).contains("全部"));
        assertTrue(Host.texts(row(shop, 1)).contains("美白精华液"));
        assertTrue(Host.texts(row(shop, 4)).contains("润唇膏"));
        assertTrue(Host.texts(row(shop, 7)).contains("樱花净润洗面奶"));
        final TextView badge = shop.findViewById(R.id.include_right).findViewById(R.id.tv_message_number);
        assertTrue(Host.waitFor(() -> "4".contentEquals(badge.getText()) && badge.isShown()));
        // Both loads succeeded, so the rows are cached in the database.
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> new ShpSpecialDao(app).getTotalCount() == 2
                && new ShpEryoneBuyDao(app).getTotalCount() == 4));

        Host.tap(banner(row(shop, 0), 0));
        Intent web = Host.started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mall.example/page/banner1", web.getStringExtra("url"));
    }

    /** Offline, the shop front is built from the cache, and a refresh says there is no network. */
    @Test
    public void offlineShopFrontComesFromCache() throws Exception {
        shopFront(true);
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> new ShpEryoneBuyDao(app).getTotalCount() == 4));
        Host.offline(true);
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        ShoppingFragment fragment = (ShoppingFragment) home.getSupportFragmentManager().findFragmentByTag("shopping");
        final RecyclerView list = fragment.getView().findViewById(R.id.frag_shopping_recycler_view);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9));
        assertTrue(Host.texts(row(fragment.getView(), 1)).contains("美白精华液"));
        assertTrue(Host.texts(row(fragment.getView(), 8)).contains("温和卸妆油"));

        fragment.onRefresh(); // the pull to refresh
        assertEquals(home.getString(R.string.not_net_tip), Host.toast());
    }

    /** A drawer category lists its products, the grid's last cell lists all; offline says so. */
    @Test
    public void productsByCategoryAndAll() throws Exception {
        View shop = shopFront(true);
        Host.tap(shop.findViewById(R.id.iv_tb_left));
        Host.tapItem((AdapterView<?>) shop.findViewById(R.id.frag_shopping_menu_list), "面膜");
        Intent categ = Host.started();
        assertEquals(3, categ.getIntExtra("categId", -1));
        CategProdActivity masks = Host.launch(categ);
        final AdapterView<?> grid = masks.findViewById(R.id.activity_categ_prod_grid);
        assertTrue(Host.waitFor(() -> Host.texts(grid).contains("玻尿酸保湿面膜")));
        assertEquals("面膜", ((TextView) masks.findViewById(R.id.tv_tb_title)).getText().toString());
        Host.tapItem(grid, "玻尿酸保湿面膜");
        assertEquals("4901003", Host.started().getStringExtra("sku"));

        AdapterView<?> cells = row(shop, 0).findViewById(R.id.shp_frag_grid_view);
        Host.tap(cells.getChildAt(9).findViewById(R.id.item_shp_categ_ll));
        Intent all = Host.started();
        assertEquals(0, all.getIntExtra("categId", -1));
        CategProdActivity allProducts = Host.launch(all);
        final AdapterView<?> allGrid = allProducts.findViewById(R.id.activity_categ_prod_grid);
        assertTrue(Host.waitFor(() -> Host.texts(allGrid).contains("樱花净润洗面奶")));
        // All nine products on one page.
        assertEquals(9, ((WrapperListAdapter) allGrid.getAdapter()).getWrappedAdapter().getCount());

        Host.offline(true);
        Host.launch(all);
        assertEquals(allProducts.getString(R.string.not_net_tip), Host.toast());
    }

    /** A special on the shop front opens its sale page; a page without an id closes. */
    @Test
    public void specialSalePage() throws Exception {
        View shop = shopFront(true);
        Host.tap(row(shop, 2).findViewById(R.id.item_shp_special_img_first));
        Intent intent = Host.started();
        assertEquals("1", intent.getStringExtra("id"));
        SpecialSaleActivity sale = Host.launch(intent);
        final AdapterView<?> grid = sale.findViewById(R.id.activity_special_sale_grid);
        assertTrue(Host.waitFor(() -> Host.texts(grid).contains("紧致眼膜")));
        assertTrue(Host.texts(grid).contains("玻尿酸保湿面膜"));
        Host.tap(cell(grid, "紧致眼膜").findViewById(R.id.item_aty_special_sale_ll));
        assertEquals("4901004", Host.started().getStringExtra("sku"));
        // The poster below opens its sale page the same way.
        Host.tap(row(shop, 3).findViewById(R.id.item_shp_poster_img));
        assertEquals("1", Host.started().getStringExtra("id"));

        SpecialSaleActivity noId = Host.launch(new Intent(sale, SpecialSaleActivity.class));
        assertEquals(sale.getString(R.string.open_page_fail), Host.toast());
        assertTrue(noId.isFinishing());
    }

    /** Searches save their keyword in the history, which filters, searches again and empties. */
    @Test
    public void searchWithHistory() throws Exception {
        View shop = shopFront(true);
        Host.tap(shop.findViewById(R.id.rl_search_content));
        SearchProductActivity search = Host.launchStarted();
        EditText input = search.findViewById(R.id.et_input);
        input.setText("面膜");
        TextView action = search.findViewById(R.id.tv_cancel);
        assertEquals(search.getString(R.string.search), action.getText().toString());
        Host.tap(action);
        final AdapterView<?> found = search.findViewById(R.id.gv_search_product);
        assertTrue(Host.waitFor(() -> Host.texts(found).contains("玻尿酸保湿面膜")));
        input.setText("眼膜");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> Host.texts(found).contains("紧致眼膜")));
        assertEquals("眼膜,面膜", UserInfoUtil.getHistoryKeyWord(search));
        Host.tapItem(found, "紧致眼膜");
        assertEquals("4901004", Host.started().getStringExtra("sku"));

        // A new visit lists the history, newest first; typing filters it; a row searches again.
        search = Host.launch(new Intent(search, SearchProductActivity.class));
        final AdapterView<?> history = search.findViewById(R.id.lv_keyword);
        assertEquals("历史记录\n清除\n眼膜\n面膜\n", Host.texts(history));
        ((EditText) search.findViewById(R.id.et_input)).setText("面");
        assertTrue(Host.waitFor(() -> "历史记录\n清除\n面膜\n".equals(Host.texts(history))));
        Host.tap(cell(history, "面膜").findViewById(R.id.rl_search_product_name));
        final AdapterView<?> again = search.findViewById(R.id.gv_search_product);
        assertTrue(Host.waitFor(() -> Host.texts(again).contains("玻尿酸保湿面膜")));
        assertEquals("眼膜,面膜", UserInfoUtil.getHistoryKeyWord(search));

        // Nothing found: the empty page shows; the clear button empties the box; then the history.
        ((EditText) search.findViewById(R.id.et_input)).setText("口红");
        Host.tap(search.findViewById(R.id.tv_cancel));
        final View nodata = search.findViewById(R.id.ll_search_product_nodata);
        assertTrue(Host.waitFor(nodata::isShown));
        Host.tap(search.findViewById(R.id.iv_clean));
        assertEquals("", ((EditText) search.findViewById(R.id.et_input)).getText().toString());
        assertTrue(Host.waitFor(() -> Host.texts(history).contains("口红")));
        Host.tapText(history, search.getString(R.string.search_product_clean));
        assertEquals("", UserInfoUtil.getHistoryKeyWord(search));
        assertTrue(Host.waitFor(() -> Host.texts(history).isEmpty()));
    }

    /** A product shows its price and first review, which opens; more reviews; an unknown product fails. */
    @Test
    public void productDetailAndReviews() throws Exception {
        ProductDetailsActivity detail = cleanser();
        View screen = detail.getWindow().getDecorView();
        assertEquals("樱花净润洗面奶", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("¥89.0", ((TextView) detail.findViewById(R.id.tv_detail_price)).getText().toString());
        assertTrue(Host.texts(screen).contains("丽丽\n"));
        assertTrue(Host.texts(screen).contains("泡沫细腻"));
        Host.tap(detail.findViewById(R.id.ll_detail_topic_most));
        Intent topic = Host.started();
        assertEquals(TopicDetailUserActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("topicId"));

        Host.tap(detail.findViewById(R.id.bt_details_more));
        ProductDetailsMoreActivity more = Host.launchStarted();
        final View list = more.findViewById(R.id.lv_detail_more);
        assertTrue(Host.waitFor(() -> Host.texts(list).contains("春季护肤指南")));
        assertTrue(Host.texts(list).contains("泡沫细腻"));

        Intent unknown = new Intent(detail, ProductDetailsActivity.class).putExtra("sku", "4909999");
        Host.launch(unknown);
        assertTrue(Host.waitFor(() -> detail.getString(R.string.http_default).equals(Host.toast())));
    }

    /** A product and a flash sale are shared through the share sheet with their texts and links. */
    @Test
    public void shareProductAndFlashSale() throws Exception {
        ProductDetailsActivity detail = cleanser();
        Host.tap(detail.findViewById(R.id.iv_tb_right));
        Intent shared = sent(Host.started());
        assertEquals("＃一起美美哒＃樱花净润洗面奶", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("氨基酸温和洁面 120g http://www.mall.example/prodDetail/getProdDetail.html?sku=4901001",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // The flash sale (campaign 1, still collecting likes) from the shop front's like row.
        View shop = shopFront(false);
        Host.tap(row(shop, 1).findViewById(R.id.shp_frag_product_ll));
        ProductDetailsActivity flash = Host.launchStarted();
        final View share = flash.findViewById(R.id.bt_details_share);
        assertTrue(Host.waitFor(() -> share.isShown() && Host.texts(flash.getWindow().getDecorView()).contains("美白精华液")));
        Host.tap(share);
        shared = sent(Host.started());
        assertEquals("NO.1 随手点赞,9.9元抢大牌", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("9.9元抢购价值329.0元的美白精华液,日本店头价6800.0円。 "
                + "http://www.mall.example/bargainPage/getLikeProdPage?id=1", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The demo user's like completes campaign 1's target, spends points and opens the sale at once; Home left, its end is no longer timed. */
    @Test
    public void likeCompletesTargetAndOpensSale() throws Exception {
        View shop = shopFront(true);
        Activity home = (Activity) shop.getContext();
        View like = row(shop, 1);
        assertTrue(Host.texts(like).contains("还差1人点赞即可开抢"));
        Set<Thread> timers = timers();
        Host.tap(like.findViewById(R.id.shp_frag_thumb_up));
        assertTrue(Host.waitFor(() -> home.getString(R.string.shp_frag_thumb_up_success).equals(Host.toast())));
        final TextView state = like.findViewById(R.id.shp_frag_snap_up_state);
        assertTrue(Host.waitFor(state::isShown));
        assertEquals(home.getString(R.string.shp_frag_now_to_buy), state.getText().toString());
        Set<Thread> saleEnd = timers();
        saleEnd.removeAll(timers);
        assertEquals("the timer of the sale's end", 1, saleEnd.size());
        assertFalse(like.findViewById(R.id.waiting_to_thumb_up_ll).isShown());
        JsonObject prod = Host.api("getLikeProdInfoUrl", "uId", "10001").getAsJsonObject("infos").getAsJsonObject("prod");
        assertEquals("1", prod.get("sta").getAsString());
        assertEquals(3, prod.get("tot_num").getAsInt());
        assertEquals(490, credit(home));

        // A second like is refused before it is sent.
        Host.tap(like.findViewById(R.id.shp_frag_thumb_up));
        assertEquals(home.getString(R.string.shp_frag_has_reached), Host.toast());
        assertEquals(490, credit(home));

        // The row leads to the sale the user can now buy.
        Host.tap(like.findViewById(R.id.shp_frag_product_ll));
        Intent intent = Host.started();
        assertEquals("4901006", intent.getStringExtra("sku"));
        assertEquals("1", intent.getStringExtra("pId"));
        ProductDetailsActivity detail = Host.launch(intent);
        final TextView buy = detail.findViewById(R.id.bt_details_purchase);
        assertTrue(Host.waitFor(buy::isShown));
        assertTrue(buy.isEnabled());
        assertEquals(detail.getString(R.string.product_details_purchase), buy.getText().toString());

        // Home left, the timer of the sale's end stops with its row.
        Host.home.pause().stop().destroy();
        assertTrue(Host.waitFor(() -> saleEnd.stream().noneMatch(Thread::isAlive)));
    }

    /** A signed-out like asks to sign in; signed in by that screen, the like goes through. */
    @Test
    public void likeAsksSignedOutUserToSignIn() throws Exception {
        View shop = shopFront(false);
        HomeActivity home = (HomeActivity) shop.getContext();
        Host.tap(row(shop, 1).findViewById(R.id.shp_frag_thumb_up));
        assertEquals(home.getString(R.string.hint_login), Host.toast());
        Intent request = Host.started();
        SignInActivity signIn = signIn(Host.launch(request), Host.PHONE, Host.PASSWORD);
        Host.returnResult(home, request, signIn);

        Host.tap(row(shop, 1).findViewById(R.id.shp_frag_thumb_up));
        assertTrue(Host.waitFor(() -> home.getString(R.string.shp_frag_thumb_up_success).equals(Host.toast())));
        assertEquals(490, credit(home));
    }

    /** A user who has already liked is told so, and nothing is sent. */
    @Test
    public void likeRefusedToUserWhoLiked() throws Exception {
        signIn(Host.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)), "13800138003", "amay1234");
        View shop = shopFront(false);
        Host.tap(row(shop, 1).findViewById(R.id.shp_frag_thumb_up));
        assertEquals(shop.getContext().getString(R.string.shp_frag_hava_thumb), Host.toast());
        assertEquals(2, Host.api("getLikeProdInfoUrl", "uId", "10004").getAsJsonObject("infos")
                .getAsJsonObject("prod").get("tot_num").getAsInt());
    }

    /** Liked on the flash product's own page, the page turns from collecting likes to the open sale. */
    @Test
    public void likeOnProductPageOpensSale() throws Exception {
        View shop = shopFront(true);
        Host.tap(row(shop, 1).findViewById(R.id.shp_frag_product_ll));
        final ProductDetailsActivity detail = Host.launchStarted();
        final View collecting = detail.findViewById(R.id.ll_detail_bottom_special_start);
        assertTrue(Host.waitFor(collecting::isShown));
        assertEquals(String.format(detail.getString(R.string.product_details_share_last), 1),
                ((TextView) detail.findViewById(R.id.tv_details_share_last)).getText().toString());
        Host.tap(detail.findViewById(R.id.ibt_details_like));
        assertTrue(Host.waitFor(() -> "点赞成功".equals(Host.toast())));
        final View buy = detail.findViewById(R.id.bt_details_purchase);
        assertTrue(Host.waitFor(buy::isShown));
        assertFalse(collecting.isShown());
        assertTrue(buy.isEnabled());
        assertEquals(490, credit(detail));
    }

    /** A product off sale (the sunscreen, in special sale 2) can be neither bought nor added. */
    @Test
    public void productOffSaleCannotBeBought() throws Exception {
        View shop = shopFront(true);
        Host.tap(row(shop, 2).findViewById(R.id.item_shp_special_img_two));
        SpecialSaleActivity sale = Host.launchStarted();
        final AdapterView<?> grid = sale.findViewById(R.id.activity_special_sale_grid);
        assertTrue(Host.waitFor(() -> Host.texts(grid).contains("清爽防晒乳")));
        Host.tap(cell(grid, "清爽防晒乳").findViewById(R.id.item_aty_special_sale_ll));
        final ProductDetailsActivity detail = Host.launchStarted();
        assertTrue(Host.waitFor(() -> "清爽防晒乳".contentEquals(((TextView) detail.findViewById(R.id.tv_detail_title)).getText())));
        assertFalse(detail.findViewById(R.id.bt_details_buy).isEnabled());
        assertFalse(detail.findViewById(R.id.bt_details_add_shopcart).isEnabled());
    }

    /** Signs in (if asked), opens Home and its shop tab, waits for the shop front's rows; returns the tab's view. */
    private static View shopFront(boolean signedIn) throws Exception {
        if (signedIn) {
            Host.signIn();
        }
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        final View shop = home.getSupportFragmentManager().findFragmentByTag("shopping").getView();
        final RecyclerView list = shop.findViewById(R.id.frag_shopping_recycler_view);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1));
        return shop;
    }

    /** The shop front's row at this position, scrolled into view. */
    private static View row(View shop, final int position) throws Exception {
        final RecyclerView list = shop.findViewById(R.id.frag_shopping_recycler_view);
        list.scrollToPosition(position);
        assertTrue(Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The threads of the running java.util.Timers. */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    /** The shown cell of the grid that shows this text. */
    private static View cell(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.texts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text + " in\n" + Host.texts(grid));
    }

    /** The banner's picture of this index in the shop front's first row. */
    private static View banner(View row, int index) {
        ViewGroup pager = (ViewGroup) Host.find(row, ViewPager.class::isInstance);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner " + index);
    }

    /** The signed-in user's cleanser (hot sellers row) opened from the shop front, loaded. */
    private static ProductDetailsActivity cleanser() throws Exception {
        View shop = shopFront(true);
        Host.tap(row(shop, 7).findViewById(R.id.item_shp_ll2));
        final ProductDetailsActivity detail = Host.launchStarted();
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.ll_detail_topic).isShown()));
        return detail;
    }

    /** Signs in through this sign-in screen; returns it, finished. */
    private static SignInActivity signIn(SignInActivity signIn, String phone, String password) throws Exception {
        ((TextView) signIn.findViewById(R.id.et_signin_phone_number)).setText(phone);
        ((TextView) signIn.findViewById(R.id.et_signin_password)).setText(password);
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertTrue(Host.waitFor(signIn::isFinishing));
        return signIn;
    }

    /** The text the share sheet was asked to send. */
    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int credit(Activity a) throws Exception {
        return Host.api("getPerson", "freetoken", UserInfoUtil.getUserToken(a)).getAsJsonObject("member").get("credit").getAsInt();
    }
}
