/*
 * Exercises the order screens end to end under Robolectric. Each test signs in, opens Home on its
 * "mine" tab, enters an order screen through a My Center entry, acts on a row, detail or pay
 * screen, and then checks both the UI and the order's status as the server reports it. The list()
 * and row() helpers hide the list's header and footer and its scroll position. status() asks the
 * server with the current token, so a UI action is always checked against server state. The orders
 * 2000000003 to 2000000007 and their statuses are the data the server starts with.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Order jobs: my orders by status, detail and tracking, pay, cancel, confirm receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Set in setUp and read by orders(), status() and s(), so every test and helper depends on
     * setUp having run.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The order matters: the host starts first, then the user signs in, Home opens, and the
        // bottom "mine" button shows the My Center entries that orders() taps.
        Host.start();
        Host.signIn();
        home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
    }

    /** All orders with status, goods, total and buttons; after-sale rows show only the store, also in a reused row. */
    @Test
    public void ordersByStatus() throws Exception {
        // The all-orders entry; its list is expected to hold 7 orders.
        OrderManagerActivity orders = orders(R.id.rl_mc_order_all);
        ListView list = list(orders, R.id.fragment_order_of_all_list, 7);
        // Row 0 is the unpaid ¥128.00 order from 日本东京仓. Its lines read top to bottom: warehouse,
        // status, goods, price, quantity, the count text wrapped around 1, total, and the cancel
        // and pay buttons.
        assertEquals(Host.lines("日本东京仓", s(R.string.order_status_wait_deal), "温和卸妆油", "¥128.00", "×1",
                s(R.string.order_count_desc) + 1 + s(R.string.order_count_desc2), "¥128.00",
                s(R.string.order_button_cancel), s(R.string.order_button_pay)), Host.texts(row(list, 0)));
        // Scrolling down hands the rows of the newest orders to the after-sale orders 2000000002/1.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            // Scrolls 200 px at a time until the last adapter position, the footer, is on screen,
            // so the rows of the first orders get recycled.
            list.scrollListBy(200);
            Host.waitFor(() -> true);
        }
        // row() subtracts the first visible position, so orders 5 and 6 are still found after the
        // scroll. A recycled row that shows only its warehouse line proves it kept none of the
        // earlier order's goods.
        assertEquals(Host.lines("日本东京仓"), Host.texts(row(list, 5)));
        assertEquals(Host.lines("日本东京仓"), Host.texts(row(list, 6)));

        // Tab 02 holds only the unpaid order, so its list is expected to hold exactly 1.
        Host.tap(orders.findViewById(R.id.rl_tab_order_02));
        ListView unpaid = list(orders, R.id.fragment_order_of_wait_pay_list, 1);
        // Only the leading lines are compared, because the buttons are checked elsewhere.
        assertTrue(Host.texts(row(unpaid, 0)).startsWith(Host.lines("日本东京仓", s(R.string.order_status_wait_deal), "温和卸妆油")));
    }

    /** Offline, the order list says so and loads nothing. */
    @Test
    public void ordersOffline() throws Exception {
        // Going offline before the screen opens makes its first load fail. The null adapter shows
        // that no list was ever bound.
        Host.offline(true);
        OrderManagerActivity orders = orders(R.id.rl_mc_order_all);
        assertEquals(s(R.string.not_net_tip), Host.toast());
        assertNull(((ListView) orders.findViewById(R.id.fragment_order_of_all_list)).getAdapter());
    }

    /** An order's detail from its tracking button, then its delivery tracking; an order without routes says so. */
    @Test
    public void orderDetailAndTracking() throws Exception {
        // The receipt entry opens the awaiting-receipt tab, whose one order is the shipped
        // 2000000005.
        OrderManagerActivity orders = orders(R.id.sl_mc_order_receipt);
        ListView shipped = list(orders, R.id.fragment_order_of_wait_receiver_list, 1);
        // On a shipped row, item_fragment_order_button opens the detail; the extras carry the key
        // "warehousName", spelled as the screen reads it.
        Host.tap(row(shipped, 0).findViewById(R.id.item_fragment_order_button));
        Intent open = Host.started();
        assertEquals("2000000005", open.getStringExtra("orderNum"));
        assertEquals("上海保税仓", open.getStringExtra("warehousName"));
        OrderDetailActivity detail = Host.launch(open);
        // The detail fills in after its request returns, so the test waits until the order number
        // shows.
        assertTrue(Host.waitFor(() -> Host.text(detail, R.id.aty_order_detail_no).equals("2000000005")));
        assertEquals(s(R.string.order_status_distribution), Host.text(detail, R.id.aty_order_detail_pay_state));
        assertEquals("派送中", Host.text(detail, R.id.aty_order_detail_logistics_info));
        // The paid amount is shown without a currency sign and is followed by the pay-method text.
        assertEquals("89.00" + s(R.string.order_detail_weixin_pay), Host.text(detail, R.id.aty_order_detail_pay_amount));
        assertEquals("¥10.00", Host.text(detail, R.id.aty_order_detail_freight));
        assertEquals("¥89.00", Host.text(detail, R.id.aty_order_detail_actual_payment));
        // The address shows the region text, then a period, then the street line.
        assertEquals("上海市上海市浦东新区.世纪大道100号1001室", Host.text(detail, R.id.aty_order_detail_addr));
        assertTrue(Host.texts(detail.findViewById(R.id.aty_order_detail_list)).contains("极润化妆水"));
        assertEquals(s(R.string.order_button_confirm_receive), Host.text(detail, R.id.bt_order_detail));

        // Tapping the logistics row starts the tracing screen for this order.
        Host.tap(detail.findViewById(R.id.rl_order_detail_logistics));
        LogisticsTracingActivity tracing = Host.launchStarted();
        assertEquals("顺丰速运", Host.text(tracing, R.id.aty_logistics_tracing_waybill_type));
        assertEquals(s(R.string.logistics_tracing_way_bill_num) + "SF1000000005", Host.text(tracing, R.id.aty_logistics_tracing_waybill_num));
        Host.waitFor(() -> true);
        String routes = Host.texts(tracing.findViewById(R.id.aty_logistics_tracing_list));
        // Routes are listed newest first: the delivering entry comes before customs clearance, and
        // clearance comes before the warehouse dispatch. The message argument prints the whole
        // text if the check fails.
        assertTrue(routes, routes.indexOf("派送中") < routes.indexOf("已清关") && routes.indexOf("已清关") < routes.indexOf("已从东京仓发出"));

        // 2000000006 is paid but not shipped: no routes yet.
        Host.tap(orders.findViewById(R.id.rl_tab_order_03));
        // Tab 03 holds 2000000006, an order that is paid but not yet shipped.
        ListView paid = list(orders, R.id.fragment_order_of_wait_send_list, 1);
        Host.tap(row(paid, 0).findViewById(R.id.item_fragment_order_button));
        OrderDetailActivity unsent = Host.launchStarted();
        assertTrue(Host.waitFor(() -> Host.text(unsent, R.id.aty_order_detail_no).equals("2000000006")));
        assertEquals(s(R.string.no_logistics_info), Host.text(unsent, R.id.aty_order_detail_logistics_info));
        // On an unsent order, the bottom button only shows a toast and starts nothing.
        Host.tap(unsent.findViewById(R.id.bt_order_detail));
        assertEquals(s(R.string.order_detail_no_logistics_info), Host.toast());
        assertNull(Host.nextStarted());
    }

    /** The stand-ins never pay, so nothing is paid; with a paying cashier the paid screen opens and the order leaves the unpaid tab. */
    @Test
    public void payUnpaidOrder() throws Exception {
        // The unpaid entry opens the tab that holds 2000000007.
        OrderManagerActivity orders = orders(R.id.sl_mc_order_unpaid);
        ListView unpaid = list(orders, R.id.fragment_order_of_wait_pay_list, 1);
        // On an unpaid row, button2 is pay, and the pay screen is started with the order number.
        Host.tap(row(unpaid, 0).findViewById(R.id.item_fragment_order_button2));
        Intent payIntent = Host.started();
        assertEquals("2000000007", payIntent.getStringExtra("orderNum"));
        YoixiPayActivity pay = Host.launch(payIntent);
        assertEquals("¥128.00", Host.text(pay, R.id.tv_yoixi_pay_price));
        // Alipay answers "cancelled": the pay screen stays.
        Host.tap(pay.findViewById(R.id.bt_yoixi_pay));
        assertTrue(Host.waitFor(() -> "支付已取消".equals(Host.toast())));
        assertFalse(pay.isFinishing());
        // WeChat is not installed, yet the screen returns 1: the app asks the server, which says unpaid.
        ((RadioButton) pay.findViewById(R.id.radio_weixin)).setChecked(true);
        Host.tap(pay.findViewById(R.id.bt_yoixi_pay));
        assertEquals("未安装微信，无法使用微信支付", Host.toast());
        Host.tap(pay.findViewById(R.id.iv_yoixi_pay_close));
        // Hands the pay screen's result to the order screen, as if the system had finished it for
        // payIntent.
        Host.returnResult(orders, payIntent, pay);
        // Waits for the latest dialog to close, which marks the end of the server check.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull("no paid screen", Host.nextStarted());
        // Status 10 is unpaid; it is unchanged.
        assertEquals(10, status("2000000007"));

        // From here on, payment succeeds.
        Host.payingCashier();
        Host.tap(row(unpaid, 0).findViewById(R.id.item_fragment_order_button2));
        payIntent = Host.started();
        pay = Host.launch(payIntent);
        Host.tap(pay.findViewById(R.id.bt_yoixi_pay));
        // On a successful payment, the pay screen finishes itself.
        assertTrue(Host.waitFor(pay::isFinishing));
        assertEquals("支付成功", Host.toast());
        Host.returnResult(orders, payIntent, pay);
        // On the result, the order screen starts the paid screen with the order number and the
        // warehouse.
        Intent paid = Host.started();
        assertEquals(YoixiPaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("2000000007", paid.getStringExtra("orderNum"));
        assertEquals("日本东京仓", paid.getStringExtra("warehousName"));
        // Status moves from 10 to 20 after payment.
        assertEquals(20, status("2000000007"));
        // The unpaid tab is now empty, so its error page shows the no-data text and the stroll
        // button.
        View empty = errorPage(unpaid);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(Host.lines(s(R.string.order_error_no_data), s(R.string.casual_stroll)), Host.texts(empty));
    }

    /** Cancel the unpaid order (offline first: refused); the empty page then covers the stale row. */
    @Test
    public void cancelUnpaidOrder() throws Exception {
        OrderManagerActivity orders = orders(R.id.sl_mc_order_unpaid);
        ListView unpaid = list(orders, R.id.fragment_order_of_wait_pay_list, 1);
        // On an unpaid row, the first button is cancel; its label is checked before it is used.
        View cancel = row(unpaid, 0).findViewById(R.id.item_fragment_order_button);
        assertEquals(s(R.string.order_button_cancel), ((TextView) cancel).getText().toString());
        // An offline cancel is refused before any request is sent, so the status stays at 10.
        Host.offline(true);
        Host.tap(cancel);
        assertEquals(s(R.string.not_net_tip), Host.toast());
        assertEquals(10, status("2000000007"));

        Host.offline(false);
        Host.tap(cancel);
        // The cancel request runs asynchronously, so the test waits for its success toast.
        assertTrue(Host.waitFor(() -> s(R.string.order_cancel_success).equals(Host.toast())));
        // A cancelled order has status 90.
        assertEquals(90, status("2000000007"));
        View empty = errorPage(unpaid);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(Host.lines(s(R.string.order_error_no_data), s(R.string.casual_stroll)), Host.texts(empty));
        // The list keeps the cancelled row; the page fills the list's place, opaque, and takes its taps.
        assertEquals(unpaid.getHeight(), empty.getHeight());
        assertNotNull(empty.getBackground());
        assertEquals(PixelFormat.OPAQUE, empty.getBackground().getOpacity());
        assertTrue(empty.isClickable());
        Host.tap(empty.findViewById(R.id.error_page_button));
        Intent stroll = Host.started();
        assertEquals(HomeActivity.class.getName(), stroll.getComponent().getClassName());
        // The stroll button returns to Home on index 0.
        assertEquals(0, stroll.getIntExtra("index", -1));
    }

    /** Confirm receipt of the shipped order (offline first: refused); the result screen lists its goods. */
    @Test
    public void confirmReceipt() throws Exception {
        OrderManagerActivity orders = orders(R.id.sl_mc_order_receipt);
        ListView shipped = list(orders, R.id.fragment_order_of_wait_receiver_list, 1);
        // On a shipped row, button2 confirms receipt.
        View confirm = row(shipped, 0).findViewById(R.id.item_fragment_order_button2);
        Host.offline(true);
        Host.tap(confirm);
        assertEquals(s(R.string.not_net_tip), Host.toast());
        // Status 30 is shipped; the offline tap leaves it as it was.
        assertEquals(30, status("2000000005"));

        Host.offline(false);
        Host.tap(confirm);
        // The result screen is started together with the success toast, so both are read right
        // after the tap.
        Intent result = Host.started();
        assertEquals(s(R.string.order_confirm_success), Host.toast());
        // Confirming receipt moves the status from 30 to 40.
        assertEquals(40, status("2000000005"));
        assertEquals("2000000005", result.getStringExtra("orderNum"));
        OrderResultActivity done = Host.launch(result);
        assertEquals(s(R.string.order_result_title), Host.text(done, R.id.tv_tb_title));
        assertTrue(Host.texts(done.findViewById(R.id.lv_order_result)).contains("极润化妆水"));
        // With its one order confirmed, the receipt tab turns empty.
        View empty = errorPage(shipped);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    }

    /** Order-list rules: the tabs' badges count the orders of their status; tapping a tab hides its badge; a shortcut opens its tab. */
    @Test
    public void tabBadgesAndShortcuts() throws Exception {
        // The unsent entry opens the manager with tab 03 already selected.
        OrderManagerActivity orders = orders(R.id.sl_mc_order_unsent);
        assertTrue(orders.findViewById(R.id.tv_tab_order_03).isSelected());
        ListView paid = list(orders, R.id.fragment_order_of_wait_send_list, 1);
        assertTrue(Host.texts(row(paid, 0)).contains(s(R.string.order_status_paid)));
        // Badges exist for tabs 01 to 04 only; tab 05 has none in this array.
        int[] badges = {R.id.tv_tab_order_msg_01, R.id.tv_tab_order_msg_02, R.id.tv_tab_order_msg_03, R.id.tv_tab_order_msg_04};
        // Badges appear after the counts load, so the test waits for the last one. Then each badge
        // shows 1, since every status holds one order.
        assertTrue(Host.waitFor(() -> orders.findViewById(badges[3]).getVisibility() == View.VISIBLE));
        for (int badge : badges) {
            assertEquals("1", Host.text(orders, badge));
        }
        Host.tap(orders.findViewById(R.id.rl_tab_order_05));
        assertTrue(orders.findViewById(R.id.tv_tab_order_05).isSelected());
        assertFalse(orders.findViewById(R.id.tv_tab_order_03).isSelected());
        // After tab 05 is tapped, msg_04 is gone while msg_01 stays visible.
        assertEquals(View.GONE, orders.findViewById(badges[3]).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(badges[0]).getVisibility());
        // The discuss list under tab 05 holds the completed order.
        ListView done = list(orders, R.id.fragment_order_of_wait_discuss_list, 1);
        assertTrue(Host.texts(row(done, 0)).contains(s(R.string.order_status_completed)));
    }

    /** Detail rules: the detail's bottom button follows the status: pay (paid: detail closes), confirm (then review), none when cancelled. */
    @Test
    public void detailButtonFollowsStatus() throws Exception {
        // detail() opens the screen directly, the same way a row does, and waits for it to load.
        OrderDetailActivity unpaid = detail("2000000007", "日本东京仓");
        assertEquals(s(R.string.order_button_pay), Host.text(unpaid, R.id.bt_order_detail));
        assertEquals("¥128.00", Host.text(unpaid, R.id.aty_order_detail_actual_payment));
        Host.payingCashier();
        Host.tap(unpaid.findViewById(R.id.bt_order_detail));
        Intent payIntent = Host.started();
        YoixiPayActivity pay = Host.launch(payIntent);
        assertEquals("¥128.00", Host.text(pay, R.id.tv_yoixi_pay_price));
        Host.tap(pay.findViewById(R.id.bt_yoixi_pay));
        assertTrue(Host.waitFor(pay::isFinishing));
        Host.returnResult(unpaid, payIntent, pay);
        Intent paid = Host.started();
        assertEquals(YoixiPaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("2000000007", paid.getStringExtra("orderNum"));
        // A paid result closes the detail that started the payment.
        assertTrue(unpaid.isFinishing());

        OrderDetailActivity shipped = detail("2000000005", "上海保税仓");
        // On a shipped order, the button confirms receipt in place. The state text turns to
        // completed, and the button turns to review.
        Host.tap(shipped.findViewById(R.id.bt_order_detail));
        assertTrue(Host.waitFor(() -> Host.text(shipped, R.id.aty_order_detail_pay_state).equals(s(R.string.order_status_completed))));
        assertEquals(s(R.string.order_confirm_success), Host.toast());
        assertEquals(s(R.string.order_button_discuss), Host.text(shipped, R.id.bt_order_detail));
        Host.tap(shipped.findViewById(R.id.bt_order_detail));
        Intent review = Host.started();
        assertEquals(OrderCommentActivity.class.getName(), review.getComponent().getClassName());
        // The review screen receives the order's goods as a serialized list of OrderInfo.Products;
        // the first entry carries sku 4901005.
        ArrayList<?> goods = (ArrayList<?>) review.getSerializableExtra("orderProducts");
        assertEquals("4901005", ((OrderInfo.Products) goods.get(0)).sku);

        OrderDetailActivity cancelled = detail("2000000003", "日本东京仓");
        assertEquals(s(R.string.order_status_canceled), Host.text(cancelled, R.id.aty_order_detail_pay_state));
        // A cancelled order hides the whole bottom bar, so no action is offered.
        assertEquals(View.GONE, cancelled.findViewById(R.id.rl_order_detail_bottom).getVisibility());
    }

    /** Order list and detail rules: an expired login on the detail asks to sign in again; the order list without a login asks too. */
    @Test
    public void signInGates() throws Exception {
        // The server rejects this token, so loading the detail sends the user to sign in.
        UserInfoUtil.setUserToken(home, "expired");
        OrderDetailActivity detail = Host.launch(new Intent(home, OrderDetailActivity.class)
                .putExtra("orderNum", "2000000005").putExtra("warehousName", "上海保税仓"));
        Intent signIn = Host.started();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(s(R.string.hint_login_failure), Host.toast());
        // The rejected login clears both the stored token and the login flag.
        assertEquals("", UserInfoUtil.getUserToken(detail));
        assertFalse(UserInfoUtil.getUserLoginState(detail));

        // With the login cleared, the order screen asks for sign-in before it loads anything.
        OrderManagerActivity orders = Host.launch(new Intent(home, OrderManagerActivity.class));
        Intent login = Host.started();
        assertEquals(SignInActivity.class.getName(), login.getComponent().getClassName());
        // Backing out of sign-in leaves the hint toast and a list that was never bound.
        shadowOf(orders).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(s(R.string.hint_login), Host.toast());
        assertNull(((ListView) orders.findViewById(R.id.fragment_order_of_all_list)).getAdapter());
    }

    // ---- helpers ----

    /** Taps a My Center order entry and opens the order screen it starts. */
    private OrderManagerActivity orders(int entry) throws Exception {
        // The entry tap only starts the order screen; launchStarted then creates the screen from
        // that intent.
        Host.tap(home.findViewById(entry));
        return Host.launchStarted();
    }

    /** The detail screen as an order row opens it, once loaded. */
    private static OrderDetailActivity detail(String orderNum, String warehouse) throws Exception {
        // Uses the application context, so no screen is needed to open the detail.
        OrderDetailActivity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderNum", orderNum).putExtra("warehousName", warehouse));
        assertTrue(Host.waitFor(() -> Host.text(detail, R.id.aty_order_detail_no).equals(orderNum)));
        return detail;
    }

    /** The tab's list once it holds n orders (the list has an empty header and footer). */
    private static ListView list(OrderManagerActivity orders, int id, int n) throws Exception {
        // The adapter counts an empty header and footer, so n orders means n + 2 items. More than
        // one child means at least one row is laid out.
        final ListView list = orders.findViewById(id);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 2
                && list.getChildCount() > 1));
        return list;
    }

    /** The shown row of the i-th order. */
    private static View row(ListView list, int i) {
        // Skips the header at position 0 and maps the position to a child index. For example,
        // order 5 with first visible position 3 is child 3. A row that is off screen gives null.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    /** The empty / error page over a tab's list. */
    private static View errorPage(ListView list) {
        // The error page is not inside the list; it hangs under the list's grandparent, next to
        // the list's own container.
        return ((View) list.getParent().getParent()).findViewById(R.id.fragment_order_error_page);
    }

    private int status(String orderNum) throws Exception {
        // Reads the order's status as the server reports it, using the token of the signed-in
        // user.
        return Host.api("getOrderDetailUrl", "orderNum", orderNum, "freetoken", UserInfoUtil.getUserToken(home))
                .get("status").getAsInt();
    }


    private String s(int id) {
        // Resolves a string resource through Home, so expected texts follow the app's resources.
        return home.getString(id);
    }
}
