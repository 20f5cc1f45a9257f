/*
 * Robolectric tests for the after-sale screens that the Mine tab leads to: reviewing a purchased
 * product with photos, applying for after-sales, and listing after-sale records. setUp signs in,
 * opens home and switches to the Mine tab. The home activity it keeps is shared with the helpers,
 * which use it for strings, for the user token and as the place for later taps. The tests move
 * through the screens with Host. They check what the backend holds through detail, product and
 * records, so the server's state is asserted besides the toasts.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.utils.UserInfoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

/** After-sale jobs: review a purchased product with photos, apply for after-sales, my after-sales records. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest {

    /**
     * Set in setUp. It is the starting point of every test's taps and the Context for s(),
     * detail() and records().
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn();
        home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
    }

    /** Review a product of the unreviewed order with a camera photo; a review with no text is refused. */
    @Test
    public void reviewWithPhoto() throws Exception {
        OrderCommentActivity comment = commentScreen();
        assertEquals(s(R.string.order_comment_title), Host.text(comment, R.id.tv_tb_title));
        ListView goods = comment.findViewById(R.id.lv_order_comment);
        // Each product row reads as its review button text followed by the product name, and the
        // order has two products.
        assertEquals(Host.lines(s(R.string.order_button_discuss), "玻尿酸保湿面膜", s(R.string.order_button_discuss), "润唇膏"),
                Host.texts(goods));
        Host.tap(goods.getChildAt(0).findViewById(R.id.bt_order_result_comment));
        Intent open = Host.started();
        // The review screen learns the order and product only from these extras.
        assertEquals("2000000004", open.getStringExtra("orderNum"));
        assertEquals("4901003", open.getStringExtra("sku"));
        DiscussOrderActivity discuss = Host.launch(open);
        assertEquals("玻尿酸保湿面膜", Host.text(discuss, R.id.activity_discuss_order_product_desc));

        GridView photos = discuss.findViewById(R.id.activity_discuss_order_gridview);
        // Grid slot 0 starts as the add-photo slot; tapping it opens a dialog with a take-photo
        // choice.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Host.tapText(Host.dialog(), s(R.string.disc_order_take_photo));
        Host.takePhoto(discuss);
        Host.waitFor(() -> true);
        // After one photo, slot 0 holds the photo and shows its delete icon; slot 1 is the new add
        // slot and hides its icon.
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.item_aty_discuss_order_del).getVisibility());
        assertEquals(View.INVISIBLE, photos.getChildAt(1).findViewById(R.id.item_aty_discuss_order_del).getVisibility());

        View send = discuss.findViewById(R.id.activity_discuss_order_send);
        ((EditText) discuss.findViewById(R.id.activity_discuss_order_content)).setText("   ");
        Host.tap(send);
        assertEquals(s(R.string.disc_order_no_content), Host.toast());
        assertEquals("0", product(detail("2000000004"), 0).get("status").getAsString());

        ((EditText) discuss.findViewById(R.id.activity_discuss_order_content)).setText("补水效果很好");
        Host.tap(send);
        assertTrue(Host.waitFor(discuss::isFinishing));
        assertEquals(s(R.string.disc_order_send_success), Host.toast());
        JsonObject order = detail("2000000004");
        // Status "1" marks a reviewed product and "0" an unreviewed one; only the product that was
        // reviewed changes.
        assertEquals("reviewed", "1", product(order, 0).get("status").getAsString());
        assertEquals("not reviewed", "0", product(order, 1).get("status").getAsString());
    }

    /** Apply for after-sales for the second product of the completed order; the same order again is refused. */
    @Test
    public void applyForAfterSale() throws Exception {
        Host.tap(home.findViewById(R.id.rl_mc_order_all));
        OrderManagerActivity orders = Host.launchStarted();
        ListView list = orders.findViewById(R.id.fragment_order_of_all_list);
        // All orders holds nine orders; the test waits on the adapter count, since the ListView
        // creates children only for visible rows.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9));
        list.setSelection(4);
        Host.waitFor(() -> true);
        // setSelection scrolls row 4 into view, and the child index is the position minus the
        // first visible position.
        TextView apply = list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.item_fragment_order_button);
        assertEquals(s(R.string.order_button_apply_after), apply.getText().toString());
        Host.tap(apply);
        Intent open = Host.started();
        assertEquals("2000000004", open.getStringExtra("orderNum"));
        AfterSaleActivity form = Host.launch(open);
        ListView goods = goods(form);
        // The first product comes selected, and choosing the second clears it, so one product is
        // chosen at a time.
        assertTrue("first preselected", goods.getChildAt(0).findViewById(R.id.iv_after_sale_checkbox).isSelected());
        Host.tap(goods.getChildAt(1).findViewById(R.id.rl_after_sale));
        assertTrue(goods.getChildAt(1).findViewById(R.id.iv_after_sale_checkbox).isSelected());
        assertFalse(goods.getChildAt(0).findViewById(R.id.iv_after_sale_checkbox).isSelected());
        // Reason 3 is chosen by its label; it reaches the server as reason "3".
        Host.tapText(form.getWindow().getDecorView(), s(R.string.after_sale_reason3));
        Host.tap(form.findViewById(R.id.bt_after_sale_submit));
        assertTrue(Host.waitFor(form::isFinishing));
        assertEquals("申请成功!", Host.toast());
        assertEquals(1, shadowOf(form).getResultCode());
        // Index 0 of the records is the newest request, the one just sent.
        JsonObject request = records().get(0).getAsJsonObject().getAsJsonObject("afterSale");
        assertEquals("2000000004", request.get("orderNum").getAsString());
        assertEquals("8", request.get("productId").getAsString());
        assertEquals("2", request.get("quantity").getAsString());
        assertEquals("3", request.get("reason").getAsString());
        // The order's status changes to 50 once the request is made.
        assertEquals(50, detail("2000000004").get("status").getAsInt());

        // All orders is not reloaded after the request: its row still offers after-sales, which the server refuses.
        Host.tap(apply);
        // The same button opens a fresh form; submitting it with the preselected product is
        // refused by the server.
        AfterSaleActivity again = Host.launchStarted();
        goods(again);
        Host.tap(again.findViewById(R.id.bt_after_sale_submit));
        assertTrue(Host.waitFor(() -> "申请失败!".equals(Host.toast())));
        assertFalse(again.isFinishing());
        // Three records are held: the user's two earlier ones plus the one request that went
        // through.
        assertEquals(3, records().size());

        // The request leads my records, with the total of its two pieces.
        Host.tap(home.findViewById(R.id.sl_mc_order_after_sales));
        AfterSaleManagerActivity mine = Host.launchStarted();
        ListView rows = mine.findViewById(R.id.activity_after_sale_mng_list);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 3));
        // The row shows a unit price of 25.00 and a quantity of 2, so the total is 2 × 25.00 =
        // 50.00.
        assertEquals(Host.lines("上海保税仓", "处理中", "润唇膏", "¥25.00", "X2", s(R.string.after_sale_mng_count_desc) + 2
                + s(R.string.after_sale_mng_count_desc2), "¥50.00"), Host.texts(rows.getChildAt(0)));
    }

    /** The server unreachable, the form's goods don't load: a tap on submit keeps the form open. */
    @Test
    public void submitWithoutGoodsKeepsTheForm() throws Exception {
        Host.tap(home.findViewById(R.id.sl_mc_order_unevaluated));
        OrderManagerActivity orders = Host.launchStarted();
        ListView list = orders.findViewById(R.id.fragment_order_of_wait_discuss_list);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1));
        // The backend is stopped after the order list has loaded and before the form asks for its
        // goods.
        BackendServer.stop();
        Host.tap(list.getChildAt(1).findViewById(R.id.item_fragment_order_button));
        // Host.launched takes the form by its class rather than from a started intent.
        AfterSaleActivity form = Host.launched(AfterSaleActivity.class);
        assertTrue(Host.waitFor(() -> s(R.string.http_default).equals(Host.toast())));
        Host.tap(form.findViewById(R.id.bt_after_sale_submit));
        assertFalse(form.isFinishing());
        // Submit with no goods loaded shows the same network message and does not close the form.
        assertEquals(s(R.string.http_default), Host.toast());
    }

    /** My after-sale records, newest first, with store, status, goods and price. */
    @Test
    public void afterSaleRecords() throws Exception {
        Host.tap(home.findViewById(R.id.sl_mc_order_after_sales));
        AfterSaleManagerActivity records = Host.launchStarted();
        assertEquals(s(R.string.after_sale_mng_title), Host.text(records, R.id.tv_tb_title));
        ListView list = records.findViewById(R.id.activity_after_sale_mng_list);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        assertEquals(Host.lines("日本东京仓", "处理中", "紧致眼膜", "¥99.00", "X1", s(R.string.after_sale_mng_count_desc) + 1
                + s(R.string.after_sale_mng_count_desc2), "¥99.00"), Host.texts(list.getChildAt(0)));
        assertEquals(Host.lines("日本东京仓", "已处理", "樱花净润洗面奶", "¥89.00", "X1", s(R.string.after_sale_mng_count_desc) + 1
                + s(R.string.after_sale_mng_count_desc2), "¥89.00"), Host.texts(list.getChildAt(1)));
    }

    /** Offline, the records screen says so and loads nothing. */
    @Test
    public void afterSaleRecordsOffline() throws Exception {
        // With the network marked offline, the records screen never sets an adapter.
        Host.offline(true);
        Host.tap(home.findViewById(R.id.sl_mc_order_after_sales));
        AfterSaleManagerActivity records = Host.launchStarted();
        assertEquals(s(R.string.not_net_tip), Host.toast());
        assertNull(((ListView) records.findViewById(R.id.activity_after_sale_mng_list)).getAdapter());
    }

    /** Review rules: a product is reviewed once: posting again gives the server's message, a photo for it is refused. */
    @Test
    public void productReviewedOnce() throws Exception {
        // The first review goes through, so the product's status becomes "1" before the second
        // attempt.
        OrderCommentActivity comment = commentScreen();
        DiscussOrderActivity first = discuss(comment);
        ((EditText) first.findViewById(R.id.activity_discuss_order_content)).setText("很好用");
        Host.tap(first.findViewById(R.id.activity_discuss_order_send));
        assertTrue(Host.waitFor(first::isFinishing));
        assertEquals("1", product(detail("2000000004"), 0).get("status").getAsString());

        DiscussOrderActivity again = discuss(comment);
        ((EditText) again.findViewById(R.id.activity_discuss_order_content)).setText("再评一次");
        Host.tap(again.findViewById(R.id.activity_discuss_order_send));
        // Text alone is sent, and the server's own refusal message is shown as it comes.
        assertTrue(Host.waitFor(() -> "该商品不能评价".equals(Host.toast())));
        GridView photos = again.findViewById(R.id.activity_discuss_order_gridview);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Host.tapText(Host.dialog(), s(R.string.disc_order_take_photo));
        Host.takePhoto(again);
        // With a photo attached, the refusal is the app's already-reviewed message, not the
        // server's text.
        Host.tap(again.findViewById(R.id.activity_discuss_order_send));
        assertTrue(Host.waitFor(() -> s(R.string.disc_order_already_disc).equals(Host.toast())));
        assertFalse(again.isFinishing());
    }

    /** Review rules: a photo can be removed; a photo file gone before sending fails the review; leaving asks first. */
    @Test
    public void reviewPhotoChecks() throws Exception {
        DiscussOrderActivity discuss = discuss(commentScreen());
        GridView photos = discuss.findViewById(R.id.activity_discuss_order_gridview);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Host.tapText(Host.dialog(), s(R.string.disc_order_take_photo));
        Host.takePhoto(discuss);
        View delete = photos.getChildAt(0).findViewById(R.id.item_aty_discuss_order_del);
        // Deleting asks for confirmation first; afterwards slot 0 is back to an empty add slot
        // with its icon hidden.
        Host.tap(delete);
        Host.tapText(Host.dialog(), s(R.string.confirm));
        assertEquals(View.INVISIBLE, photos.getChildAt(0).findViewById(R.id.item_aty_discuss_order_del).getVisibility());

        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Host.tapText(Host.dialog(), s(R.string.disc_order_take_photo));
        Host.takePhoto(discuss);
        // mDataList is static and holds the photo paths. Deleting the file behind path 0 makes the
        // send fail, and the product stays unreviewed.
        assertTrue(new File(DiscussOrderActivity.mDataList.get(0)).delete());
        ((EditText) discuss.findViewById(R.id.activity_discuss_order_content)).setText("补水效果很好");
        Host.tap(discuss.findViewById(R.id.activity_discuss_order_send));
        assertEquals(s(R.string.disc_order_send_fail), Host.toast());
        assertEquals("0", product(detail("2000000004"), 0).get("status").getAsString());

        // Back opens an exit prompt: cancel keeps the screen, confirm closes it.
        discuss.onBackPressed();
        assertTrue(Host.texts(Host.dialog()).contains(s(R.string.disc_order_exit_tip)));
        Host.tapText(Host.dialog(), s(R.string.cancel));
        assertFalse(discuss.isFinishing());
        discuss.onBackPressed();
        Host.tapText(Host.dialog(), s(R.string.confirm));
        assertTrue(discuss.isFinishing());
    }

    /** After-sales application rules: from the unreviewed tab the request comes back to the list, which reloads without the order. */
    @Test
    public void afterSaleFromUnreviewedTabReloads() throws Exception {
        Host.tap(home.findViewById(R.id.sl_mc_order_unevaluated));
        OrderManagerActivity orders = Host.launchStarted();
        ListView list = orders.findViewById(R.id.fragment_order_of_wait_discuss_list);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1));
        // On the unreviewed tab, the row's first button opens the after-sale form; commentScreen
        // uses the second button for reviews.
        Host.tap(list.getChildAt(1).findViewById(R.id.item_fragment_order_button));
        Intent open = Host.started();
        AfterSaleActivity form = Host.launch(open);
        goods(form);
        Host.tap(form.findViewById(R.id.bt_after_sale_submit));
        assertTrue(Host.waitFor(form::isFinishing));
        // No reason is tapped on this path, and the server records reason "1".
        assertEquals("1", records().get(0).getAsJsonObject().getAsJsonObject("afterSale").get("reason").getAsString());
        // Returning the form's result makes the tab reload, and the order is no longer on it.
        Host.returnResult(orders, open, form);
        // The empty page is not inside the ListView; it is found from the list's grandparent.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.fragment_order_error_page);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(Host.lines(s(R.string.order_error_no_data), s(R.string.casual_stroll)), Host.texts(empty));
    }

    /** Rules of the after-sale records: a user without after-sale records sees the empty page, whose button leads home. */
    @Test
    public void noRecordsLeadHome() throws Exception {
        // A second user, who has no after-sale records, signs in on a directly built sign-in
        // screen.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.et_signin_phone_number)).setText("13800138002");
        ((TextView) signIn.findViewById(R.id.et_signin_password)).setText("lili1234");
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertTrue(Host.waitFor(signIn::isFinishing));
        // Takes the activity that sign-in started, so the records screen is the next one
        // Host.launchStarted finds.
        Host.nextStarted();
        Host.tap(home.findViewById(R.id.sl_mc_order_after_sales));
        AfterSaleManagerActivity records = Host.launchStarted();
        View empty = records.findViewById(R.id.fragment_order_error_page);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(Host.lines(s(R.string.after_sale_mng_no_data), s(R.string.casual_stroll)), Host.texts(empty));
        Host.tap(empty.findViewById(R.id.error_page_button));
        Intent stroll = Host.started();
        // The empty page's button starts home with index 0.
        assertEquals(HomeActivity.class.getName(), stroll.getComponent().getClassName());
        assertEquals(0, stroll.getIntExtra("index", -1));
    }

    // ---- helpers ----

    /** The unreviewed tab's review button on 2000000004 opens the order's review screen. */
    private OrderCommentActivity commentScreen() throws Exception {
        // Row 1 of the unreviewed tab is order 2000000004; button2 on that row opens its review
        // screen.
        Host.tap(home.findViewById(R.id.sl_mc_order_unevaluated));
        OrderManagerActivity orders = Host.launchStarted();
        ListView list = orders.findViewById(R.id.fragment_order_of_wait_discuss_list);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1));
        Host.tap(list.getChildAt(1).findViewById(R.id.item_fragment_order_button2));
        OrderCommentActivity comment = Host.launchStarted();
        // Settle step so the comment screen's product list can fill before it is returned.
        Host.waitFor(() -> true);
        return comment;
    }

    /** The review screen of the first product, from the order's review screen. */
    private static DiscussOrderActivity discuss(OrderCommentActivity comment) throws Exception {
        // Child 0 is the first product; its button opens that product's review screen.
        Host.tap(((ListView) comment.findViewById(R.id.lv_order_comment)).getChildAt(0).findViewById(R.id.bt_order_result_comment));
        DiscussOrderActivity discuss = Host.launchStarted();
        Host.waitFor(() -> true);
        return discuss;
    }

    /** The after-sale form's product list once loaded. */
    private static ListView goods(AfterSaleActivity form) throws Exception {
        ListView goods = form.findViewById(R.id.lv_after_sale_product);
        // The form's goods are loaded from the server, and both products of the order must be
        // listed before the test goes on.
        assertTrue(Host.waitFor(() -> goods.getChildCount() == 2));
        return goods;
    }

    /**
     * Reads the server's order detail, including each product's review status, with the signed-in
     * token.
     */
    private JsonObject detail(String orderNum) throws Exception {
        return Host.api("getOrderDetailUrl", "orderNum", orderNum, "freetoken", UserInfoUtil.getUserToken(home));
    }

    /**
     * Index i follows the server's product order, which matches the review list's rows.
     */
    private static JsonObject product(JsonObject detail, int i) {
        return detail.getAsJsonArray("products").get(i).getAsJsonObject();
    }

    /**
     * The server's after-sale records for the signed-in user, newest first.
     */
    private JsonArray records() throws Exception {
        return Host.api("getAfterSaleUrl", "freetoken", UserInfoUtil.getUserToken(home)).getAsJsonArray("afterSaleList");
    }


    /**
     * Strings are resolved through home, so they match what the app displays.
     */
    private String s(int id) {
        return home.getString(id);
    }
}
