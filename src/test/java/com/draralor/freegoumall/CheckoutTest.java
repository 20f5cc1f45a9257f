package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Checkout jobs: flash sale, buy now, cart group, coupon, address, pay. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Liked from the shop front, the flash-sale product is bought at its special price. */
    @Test
    public void flashSaleIsBoughtAtTheSpecialPrice() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        assertTrue(Host.waitFor(() -> shown(home, R.id.shp_frag_thumb_up) != null));
        // The demo user's like completes campaign 1, whose sale opens at once.
        Host.tap(shown(home, R.id.shp_frag_thumb_up));
        assertToast(R.string.shp_frag_thumb_up_success);
        assertTrue(Host.waitFor(() -> shown(home, R.id.shp_frag_snap_up_state) != null));
        assertEquals(str(R.string.shp_frag_now_to_buy), ((TextView) shown(home, R.id.shp_frag_snap_up_state)).getText().toString());

        Host.tap(shown(home, R.id.shp_frag_product_ll));
        Intent toDetail = Host.started();
        assertEquals("1", toDetail.getStringExtra("pId"));
        ActivityController<ProductDetailsActivity> c = Robolectric.buildActivity(ProductDetailsActivity.class, toDetail).setup();
        Button purchase = c.get().findViewById(R.id.bt_details_purchase);
        assertTrue(Host.waitFor(() -> purchase.isShown() && purchase.isEnabled()));
        assertEquals("¥9.9", Host.text(c.get(), R.id.tv_detail_price));
        assertTrue(settled());

        // Back on the screen it reloads; a tap before the server answers is refused.
        whileServerBusy(() -> {
            c.pause().resume();
            Host.tap(purchase);
        });
        assertEquals(str(R.string.http_loading), Host.toast());
        assertTrue(settled());
        Host.tap(purchase);
        OrderConfirmationActivity confirm = Host.launchStarted();
        assertEquals("¥19.9", Host.text(confirm, R.id.tv_order_cm_price));
        assertEquals(String.format(str(R.string.order_cm_reach_postage), 99), Host.text(confirm, R.id.tv_order_cm_reach_postage));

        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        String orderNum = Host.started().getStringExtra("orderNum");
        JsonObject order = order(orderNum);
        assertEquals("9.90", order.getAsJsonArray("products").get(0).getAsJsonObject().get("sales_price").getAsString());
        assertEquals(10, order.get("status").getAsInt());
        assertEquals(9, Host.api("getLikeProdInfoUrl", "uId", "10001").getAsJsonObject("infos")
                .getAsJsonObject("prod").get("quantity").getAsInt());
    }

    /** A chosen quantity goes to the order confirmation, once signed in. */
    @Test
    public void buyNowWithAQuantity() throws Exception {
        // As the shop front's product tiles open it, signed out.
        ProductDetailsActivity detail = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("sku", "4901001")).setup().get();
        assertTrue(Host.waitFor(() -> Host.text(detail, R.id.tv_detail_title).equals("樱花净润洗面奶")));
        Host.tap(detail.findViewById(R.id.bt_details_buy));
        ProductDetailSelect select = Host.launchStarted();
        assertEquals(String.format(str(R.string.product_detail_select_repertory), "库存充足"),
                Host.text(select, R.id.tv_detail_select_repertory));
        Host.tap(select.findViewById(R.id.bt_detail_select_add));
        Host.tap(select.findViewById(R.id.bt_detail_select_add));
        assertEquals("3", Host.text(select, R.id.tv_detail_select_count));
        assertEquals("￥267.0", Host.text(select, R.id.tv_detail_select_price));

        // Signed out: sent to sign in, the dialog stays.
        Host.tap(select.findViewById(R.id.bt_detail_select_buy));
        assertEquals(str(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
        assertFalse(select.isFinishing());

        Host.signIn();
        Host.tap(select.findViewById(R.id.bt_detail_select_buy));
        OrderConfirmationActivity confirm = Host.launchStarted();
        assertTrue(select.isFinishing());
        assertEquals("×3", Host.text(confirm, R.id.tv_item_product_count));
        assertEquals("¥267.0", Host.text(confirm, R.id.tv_order_cm_price));
        assertEquals(str(R.string.order_cm_no_postage), Host.text(confirm, R.id.tv_order_cm_reach_postage));
    }

    /** The selected lines of one warehouse group are checked out and ordered together. */
    @Test
    public void cartGroupIsCheckedOut() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        Host.tap(shown(home, R.id.iv_tb_right));
        ShopCartActivity cart = Host.launchStarted();
        assertTrue(Host.waitFor(() -> shown(cart, R.id.bt_frag_shop_cart_balance) != null));
        Host.tap(shown(cart, R.id.bt_frag_shop_cart_balance));
        assertEquals(str(R.string.shopcart_balance_noselect), Host.toast());

        Host.tap(shown(cart, R.id.iv_shop_cart_check_group));
        assertEquals(String.format(str(R.string.shopcart_title_count), 2), Host.text(cart, R.id.tv_tb_title));
        Host.tap(shown(cart, R.id.bt_frag_shop_cart_balance));
        OrderConfirmationActivity confirm = Host.launchStarted();
        assertEquals("上海保税仓", Host.text(confirm, R.id.tv_order_cm_delivery));
        assertEquals("玻尿酸保湿面膜\n¥59.00\n×2\n润唇膏\n¥25.00\n×2\n", Host.texts(confirm.findViewById(R.id.listview_order_cm)));
        assertEquals("¥168.0", Host.text(confirm, R.id.tv_order_cm_price));

        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        JsonObject order = order(Host.started().getStringExtra("orderNum"));
        assertEquals(2, order.getAsJsonArray("products").size());
        assertEquals(0, Host.api("getCartCount", "uId", "10001").getAsJsonObject("infos").get("count").getAsInt());
    }

    /** A coupon chosen at checkout lowers the total, and the order is placed with it. */
    @Test
    public void couponLowersTheTotal() throws Exception {
        Host.signIn();
        OrderConfirmationActivity confirm = buyNow("4901001", 3);
        assertEquals("¥267.0", Host.text(confirm, R.id.tv_order_cm_price));
        Host.tap(confirm.findViewById(R.id.rl_order_cm_coupons));
        Intent toCoupons = Host.started();
        OrderCouponsActivity coupons = Host.launch(toCoupons);
        assertEquals(str(R.string.order_cm_coupons_title), Host.text(coupons, R.id.tv_tb_title));
        // The user's coupons this basket may use: not the used one, not the expired one.
        ListView list = coupons.findViewById(R.id.lv_order_coupons);
        assertEquals("无门槛10元\n满199减30\n", Host.texts(list));
        list.performItemClick(list.getChildAt(1), 1, 1);

        // Paying while the coupon is being checked is refused.
        whileServerBusy(() -> {
            Host.returnResult(confirm, toCoupons, coupons);
            Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        });
        assertEquals(str(R.string.http_loading), Host.toast());
        assertTrue(settled());
        assertEquals("满199减30", Host.text(confirm, R.id.tv_cm_use_coupons));
        assertEquals("-¥30.0", Host.text(confirm, R.id.tv_order_cm_coupons));
        assertEquals("¥237.0", Host.text(confirm, R.id.tv_order_cm_price));

        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        Intent toPay = Host.started();
        assertEquals("237.00", toPay.getStringExtra("price"));
        JsonObject order = order(toPay.getStringExtra("orderNum"));
        assertEquals("30.00", order.get("discountAmount").getAsString());
        assertEquals("267.00", order.get("totalAmount").getAsString());
    }

    /** The address chosen at checkout is shown, and the order goes there, also when chosen after an unpaid return. */
    @Test
    public void chosenAddressIsUsed() throws Exception {
        Host.signIn();
        OrderConfirmationActivity confirm = buyNow("4901001", 1);
        assertEquals(String.format(str(R.string.order_cm_address), "上海市上海市浦东新区世纪大道100号1001室"),
                Host.text(confirm, R.id.tv_order_cm_address));
        Host.tap(confirm.findViewById(R.id.ll_order_confirmation_address));
        Intent toPicker = Host.started();
        AddressQueryActivity picker = Host.launch(toPicker);
        assertEquals(str(R.string.addr_choose_title), Host.text(picker, R.id.tv_tb_title));
        ListView rows = picker.findViewById(R.id.lv_address_record);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2));
        // The order's address carries the check mark.
        assertTrue(rows.getChildAt(0).findViewById(R.id.iv_addr_checkbox).isSelected());
        assertFalse(rows.getChildAt(1).findViewById(R.id.iv_addr_checkbox).isSelected());

        Host.tap(rows.getChildAt(1).findViewById(R.id.ll_addr_item));
        assertTrue(picker.isFinishing());
        Host.returnResult(confirm, toPicker, picker);
        assertEquals(String.format(str(R.string.order_cm_address), "北京市北京市朝阳区建国路88号"),
                Host.text(confirm, R.id.tv_order_cm_address));

        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        Intent toPay = Host.started();
        JsonObject order = order(toPay.getStringExtra("orderNum"));
        assertEquals("建国路88号", order.get("detail").getAsString());

        // Back from payment unpaid, the first address chosen again: the order to pay goes there.
        OrderInfoActivity pay = Host.launch(toPay);
        Host.tap(pay.findViewById(R.id.iv_order_pay_close));
        Host.returnResult(confirm, toPay, pay);
        Host.tap(confirm.findViewById(R.id.ll_order_confirmation_address));
        toPicker = Host.started();
        picker = Host.launch(toPicker);
        ListView again = picker.findViewById(R.id.lv_address_record);
        assertTrue(Host.waitFor(() -> again.getChildCount() == 2));
        Host.tap(again.getChildAt(0).findViewById(R.id.ll_addr_item));
        Host.returnResult(confirm, toPicker, picker);
        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        assertEquals("世纪大道100号1001室", order(Host.started().getStringExtra("orderNum")).get("detail").getAsString());
    }

    /**
     * A new customer has no address: the order is refused until one is added from the
     * checkout; no coupon either, and the first order ships free.
     */
    @Test
    public void newCustomerAddsTheAddressAtCheckout() throws Exception {
        signIn("13800138002", "lili1234");
        OrderConfirmationActivity confirm = buyNow("4901001", 1);
        assertEquals(str(R.string.order_cm_new_postage), Host.text(confirm, R.id.tv_order_cm_reach_postage));
        assertEquals("¥89.0", Host.text(confirm, R.id.tv_order_cm_price));
        Host.tap(confirm.findViewById(R.id.rl_order_cm_coupons));
        assertEquals(str(R.string.order_cm_coupons_disable), Host.toast());
        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        assertEquals(str(R.string.hint_order_cm_address_no), Host.toast());

        Host.tap(confirm.findViewById(R.id.ll_order_confirmation_address_add));
        Intent toAdd = Host.started();
        assertEquals("0", toAdd.getStringExtra("flag"));
        AddressAddActivity add = Host.launch(toAdd);
        AddressTest.fill(add, "李丽", "13800138002", "11010519491231002X", "100010", "东四北大街1号");
        Host.tap(add.findViewById(R.id.bt_adddress_save));
        assertToast(R.string.address_mng_new_addr_success);
        Host.returnResult(confirm, toAdd, add);
        assertEquals("李丽", Host.text(confirm, R.id.tv_order_cm_consignee));
        assertEquals(String.format(str(R.string.order_cm_address), "北京市北京市东城区东四北大街1号"),
                Host.text(confirm, R.id.tv_order_cm_address));
        // The server holds it as the customer's default.
        JsonObject address = addresses().get(0).getAsJsonObject();
        assertTrue(address.get("default").getAsBoolean());

        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        assertEquals(OrderInfoActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    /**
     * The pay stand-ins (WeChat not installed, Alipay unpaid) leave the order unpaid and the
     * confirmation open; only a paying cashier, set here, leads to the paid screen.
     */
    @Test
    public void orderIsPaidOnlyThroughAPayingCashier() throws Exception {
        Host.signIn();
        OrderConfirmationActivity confirm = buyNow("4901001", 1);
        Host.tap(confirm.findViewById(R.id.radio_weixin));
        // A second tap while the order is being placed is refused: one order only.
        whileServerBusy(() -> {
            Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
            Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        });
        assertEquals(str(R.string.http_loading), Host.toast());
        Intent toPay = Host.started();
        String orderNum = toPay.getStringExtra("orderNum");
        assertEquals("weixin", toPay.getStringExtra("payment"));
        OrderInfoActivity pay = Host.launch(toPay);
        assertEquals("微信支付", Host.text(pay, R.id.tv_order_payway));
        assertEquals("¥99.00", Host.text(pay, R.id.tv_order_total));
        Host.tap(pay.findViewById(R.id.bt_order_pay));
        assertEquals("未安装微信，无法使用微信支付", Host.toast());
        // Result 1 was set before the WeChat call: the app asks the server, which says unpaid.
        Host.tap(pay.findViewById(R.id.iv_order_pay_close));
        Host.returnResult(confirm, toPay, pay);
        assertTrue(settled());
        assertNull(Host.nextStarted());
        assertFalse(confirm.isFinishing());
        assertEquals(10, order(orderNum).get("status").getAsInt());

        // Alipay's stand-in reports the payment not made; the same order is offered again.
        Host.tap(confirm.findViewById(R.id.radio_alipay));
        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        toPay = Host.started();
        assertEquals(orderNum, toPay.getStringExtra("orderNum"));
        pay = Host.launch(toPay);
        Host.tap(pay.findViewById(R.id.bt_order_pay));
        assertTrue(Host.waitFor(() -> "支付已取消".equals(Host.toast())));
        Host.tap(pay.findViewById(R.id.iv_order_pay_close));
        Host.returnResult(confirm, toPay, pay);
        assertNull(Host.nextStarted());
        assertEquals(10, order(orderNum).get("status").getAsInt());
        // Seven seed orders and this one: the refused tap and the retry made no other.
        assertEquals(8, Host.api("getOrderUrl", "freetoken", token()).getAsJsonObject("info").get("total").getAsInt());

        Host.payingCashier();
        Host.tap(confirm.findViewById(R.id.bt_order_cm_balance));
        toPay = Host.started();
        pay = Host.launch(toPay);
        Host.tap(pay.findViewById(R.id.bt_order_pay));
        assertTrue(Host.waitFor(pay::isFinishing));
        assertEquals("支付成功", Host.toast());
        Host.returnResult(confirm, toPay, pay);
        Intent toPaid = Host.started();
        assertTrue(confirm.isFinishing());
        assertEquals(orderNum, toPaid.getStringExtra("orderNum"));
        assertEquals("日本东京仓", toPaid.getStringExtra("warehousName"));
        YoixiPaySuccessActivity paid = Host.launch(toPaid);
        assertEquals(str(R.string.pay_success_title), Host.text(paid, R.id.tv_tb_title));
        assertTrue(Host.waitFor(() -> Host.text(paid, R.id.tv_ps_grand_total).equals("¥99.00")));
        assertEquals(orderNum, Host.text(paid, R.id.tv_ps_ordernum));
        assertEquals("上海市上海市浦东新区.世纪大道100号1001室", Host.text(paid, R.id.tv_ps_address));
        JsonObject order = order(orderNum);
        assertEquals(20, order.get("status").getAsInt());
        assertEquals("99.00", order.get("payAmount").getAsString());
    }

    /** Buy-now rule: the quantity stays within the minimum and the limit; stock below the minimum blocks buying. */
    @Test
    public void quantityStaysWithinLimits() throws Exception {
        // Extras as the product screen sends them: sku, price, min, num (limit, -1 none), inventory.
        ProductDetailSelect limited = select("4901007", 199f, 1, 2, 2);
        assertEquals(String.format(str(R.string.product_detail_select_repertory), "限购2件"), Host.text(limited, R.id.tv_detail_select_limit));
        assertFalse(limited.findViewById(R.id.bt_detail_select_subtract).isEnabled());
        Host.tap(limited.findViewById(R.id.bt_detail_select_add));
        assertFalse(limited.findViewById(R.id.bt_detail_select_add).isEnabled());
        assertTrue(limited.findViewById(R.id.bt_detail_select_subtract).isEnabled());
        Host.tap(limited.findViewById(R.id.bt_detail_select_add));
        assertEquals("2", Host.text(limited, R.id.tv_detail_select_count));
        Host.tap(limited.findViewById(R.id.bt_detail_select_subtract));
        Host.tap(limited.findViewById(R.id.bt_detail_select_subtract));
        assertEquals("1", Host.text(limited, R.id.tv_detail_select_count));

        ProductDetailSelect minimum = select("4901008", 25f, 2, -1, 200);
        assertEquals(String.format(str(R.string.product_detail_select_repertory), "2件起售"), Host.text(minimum, R.id.tv_detail_select_limit));
        assertEquals("2", Host.text(minimum, R.id.tv_detail_select_count));
        assertEquals("¥50.0", Host.text(minimum, R.id.tv_detail_select_price));

        ProductDetailSelect few = select("4901004", 99f, 1, -1, 7);
        assertEquals(String.format(str(R.string.product_detail_select_repertory), "剩余7件"), Host.text(few, R.id.tv_detail_select_repertory));

        ProductDetailSelect outOfStock = select("4901008", 25f, 2, -1, 1);
        assertEquals(String.format(str(R.string.product_detail_select_repertory), "库存不足"), Host.text(outOfStock, R.id.tv_detail_select_repertory));
        assertFalse(outOfStock.findViewById(R.id.bt_detail_select_add).isEnabled());
        assertFalse(outOfStock.findViewById(R.id.bt_detail_select_buy).isEnabled());
    }

    /** Coupon rule: only coupons whose threshold the goods reach are offered; the postage stays. */
    @Test
    public void couponOfferAndTotalFollowTheBasket() throws Exception {
        Host.signIn();
        OrderConfirmationActivity confirm = buyNow("4901001", 1);
        assertEquals("¥99.0", Host.text(confirm, R.id.tv_order_cm_price));
        Host.tap(confirm.findViewById(R.id.rl_order_cm_coupons));
        Intent toCoupons = Host.started();
        OrderCouponsActivity coupons = Host.launch(toCoupons);
        ListView list = coupons.findViewById(R.id.lv_order_coupons);
        assertEquals("无门槛10元\n", Host.texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.returnResult(confirm, toCoupons, coupons);
        assertTrue(settled());
        assertEquals("-¥10.0", Host.text(confirm, R.id.tv_order_cm_coupons));
        assertEquals("¥10.0", Host.text(confirm, R.id.tv_order_cm_postage));
        assertEquals("¥89.0", Host.text(confirm, R.id.tv_order_cm_price));
    }

    /** Flash-sale rule: the special price is only for those who liked the sale; others get no purchase bar and pay the sales price. */
    @Test
    public void specialPriceIsOnlyForLikers() throws Exception {
        signIn("13800138001", "admin1234");
        // As a shared link (yoixi://shopDetail with pid) opens campaign 2, whose sale is open.
        ProductDetailsActivity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ProductDetailsActivity.class).putExtra("sku", "4901004").putExtra("pId", "2"));
        assertTrue(settled());
        assertTrue(detail.findViewById(R.id.rl_detail_bottom_special_cant).isShown());
        assertFalse(detail.findViewById(R.id.bt_details_purchase).isShown());

        OrderConfirmationActivity confirm = buyNow("4901004", 1);
        assertEquals("¥99.00", Host.texts(confirm.findViewById(R.id.listview_order_cm)).split("\n")[1]);
        assertEquals("¥99.0", Host.text(confirm, R.id.tv_order_cm_price));
    }

    // ---- helpers ----

    /** Signed in, buys the product now (the buy-now path, as a product tile opens it) up to the confirmation. */
    private static OrderConfirmationActivity buyNow(String sku, int quantity) throws Exception {
        ProductDetailsActivity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ProductDetailsActivity.class).putExtra("sku", sku));
        assertTrue(settled());
        Host.tap(detail.findViewById(R.id.bt_details_buy));
        ProductDetailSelect select = Host.launchStarted();
        for (int i = 1; i < quantity; i++) {
            Host.tap(select.findViewById(R.id.bt_detail_select_add));
        }
        Host.tap(select.findViewById(R.id.bt_detail_select_buy));
        OrderConfirmationActivity confirm = Host.launchStarted();
        assertEquals(str(R.string.order_cm_title), Host.text(confirm, R.id.tv_tb_title));
        return confirm;
    }

    private static ProductDetailSelect select(String sku, float price, int min, int num, int inventory) throws Exception {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), ProductDetailSelect.class)
                .putExtra("sku", sku).putExtra("price", price).putExtra("min", min).putExtra("num", num)
                .putExtra("inventory", inventory));
    }

    /** Signs in another user through the app's sign-in screen, as Host.signIn() does the demo user. */
    private static void signIn(String phone, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.et_signin_phone_number)).setText(phone);
        ((TextView) signIn.findViewById(R.id.et_signin_password)).setText(password);
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertTrue(Host.waitFor(signIn::isFinishing));
        Host.nextStarted();
    }

    private static JsonArray addresses() throws Exception {
        return Host.api("getQueryAddressUrl", "freetoken", token()).getAsJsonArray("addressList");
    }

    private static String token() {
        return UserInfoUtil.getUserToken(RuntimeEnvironment.getApplication());
    }

    /**
     * Holds the server's answers back while the action runs, as a slow network would: the
     * replacement answers each request under its class's lock.
     */
    private static void whileServerBusy(Action action) throws Exception {
        synchronized (backend.BackendServer.class) {
            action.run();
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Waits for the toast the app shows once the server has answered. */
    static void assertToast(int id) throws Exception {
        Host.waitFor(() -> str(id).equals(Host.toast()));
        assertEquals(str(id), Host.toast());
    }

    /** Waits until the screen's progress dialog is gone: the server has answered. */
    private static boolean settled() throws Exception {
        return Host.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static JsonObject order(String orderNum) throws Exception {
        return Host.api("getOrderDetailUrl", "orderNum", orderNum, "freetoken", token());
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The view with this id that is on the screen (fragments of other tabs hold the same ids). */
    static View shown(View root, int id) {
        return Host.find(root, v -> v.getId() == id);
    }

    private static View shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }
}
