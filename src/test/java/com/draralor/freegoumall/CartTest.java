/*
 * Robolectric tests that drive the cart screens end to end and check each outcome twice: once in
 * the views and once in the server's cart. Helper methods reach each screen the way a user would.
 * product() and cart() go through the home screen's shopping tab, and delete() and longPress()
 * work rows by touch. count() reads the server's cart for user 10001 through Host.api. Server
 * answers arrive later, so assertions on them go through Host.waitFor. The expected numbers rest
 * on the seeded cart: two of 4901003 at ¥59, two of 4901008 at ¥25, and a badge of 4.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cart jobs: add to the cart, manage the cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() throws Exception {
        // This runs before every test, so each test starts from the host's start state, signed out
        // unless it signs in.
        Host.start();
    }

    /** A product added from its detail page is in the server's cart and the badge counts it. */
    @Test
    public void addToCartFromDetail() throws Exception {
        Host.signIn();
        ProductDetailsActivity detail = product(7, R.id.item_shp_ll2);
        final TextView badge = detail.findViewById(R.id.include_detail_shopcart).findViewById(R.id.tv_message_number);
        // The badge only updates once the server has answered, so the test polls for it. It must
        // read the seeded 4 before the tap, or the later 5 would prove nothing.
        assertTrue(Host.waitFor(() -> "4".contentEquals(badge.getText())));
        Host.tap(detail.findViewById(R.id.bt_details_add_shopcart));
        assertTrue(Host.waitFor(() -> "5".contentEquals(badge.getText())));
        // The server must hold exactly one of the added product, not just a badge change.
        assertEquals(1, count("4901001"));
        assertEquals(1, shadowOf(detail).getResultCode());
    }

    /** Signed out, adding asks to sign in and adds nothing. */
    @Test
    public void addToCartNeedsSignIn() throws Exception {
        // No sign-in here, so the add must be refused.
        ProductDetailsActivity detail = product(7, R.id.item_shp_ll2);
        Host.tap(detail.findViewById(R.id.bt_details_add_shopcart));
        assertEquals(detail.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
        assertEquals(0, count("4901001"));
    }

    /** A product sold from a minimum quantity is added with that quantity. */
    @Test
    public void addToCartAddsTheMinimum() throws Exception {
        Host.signIn();
        ProductDetailsActivity detail = product(4, R.id.img_shp_staff_picks_ll);
        assertEquals("润唇膏", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        Host.tap(detail.findViewById(R.id.bt_details_add_shopcart));
        // The lip balm is already in the cart twice, and an add puts in its minimum of 2, so the
        // server count becomes 2 + 2 = 4.
        assertTrue(Host.waitFor(() -> count("4901008") == 2 + 2));
    }

    /** Select a row (title and total), raise its quantity, delete another row. */
    @Test
    public void manageCart() throws Exception {
        ShopCartActivity cart = cart(true);
        final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
        final TextView title = cart.findViewById(R.id.tv_tb_title);
        // Nothing is selected when the cart opens, so the title counts 0. Child 0 is the warehouse
        // header and children 1 and 2 are its rows.
        assertEquals("购物车(0)", title.getText().toString());
        assertEquals("上海保税仓", Host.texts(list.getChildAt(0)).trim());
        Host.tap(list.getChildAt(1).findViewById(R.id.iv_shop_cart_check_item));
        assertEquals("购物车(1)", title.getText().toString());
        // Row 1 holds 2 × ¥59, so selecting it makes the total ¥118.
        assertTrue(Host.texts(list).contains("¥118\n"));

        Host.tap(list.getChildAt(1).findViewById(R.id.bt_shop_cart_add_item));
        // The row's last text is its quantity. The row and the server count must both reach 3,
        // because the view changes only after the server has answered.
        assertTrue(Host.waitFor(() -> count("4901003") == 3 && Host.texts(list.getChildAt(1)).endsWith("\n3\n")));
        // After the raise, 3 × ¥59 = ¥177.
        assertTrue(Host.texts(list).contains("¥177\n"));

        // Row 2 is the lip balm, and it is removed through the confirm sheet.
        delete(list.getChildAt(2));
        assertTrue(Host.waitFor(() -> "删除成功".equals(Host.toast())));
        assertEquals(0, count("4901008"));
        assertFalse(Host.texts(list).contains("润唇膏"));
    }

    /** Signed out, the cart asks to sign in and stays open, empty. */
    @Test
    public void cartNeedsSignIn() throws Exception {
        // cart(false) skips the row wait, because a signed-out cart gets no rows.
        ShopCartActivity cart = cart(false);
        assertEquals(cart.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());
        assertFalse(cart.isFinishing());
    }

    /** + stops at the product's limit, - at its minimum; each change is the server's count. */
    @Test
    public void quantityStaysWithinLimits() throws Exception {
        ShopCartActivity cart = cart(true);
        final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
        // The same row view is read once and checked again after each server answer.
        final View mask = list.getChildAt(1);
        assertTrue(Host.texts(mask).contains(String.format(cart.getString(R.string.shopcart_limit), 5)));
        // The loop variable is final so that each lambda captures this step's expected count. The
        // quantity goes from 2 to 3, 4 and then 5, the limit.
        for (final int n : new int[]{3, 4, 5}) {
            Host.tap(mask.findViewById(R.id.bt_shop_cart_add_item));
            assertTrue(Host.waitFor(() -> count("4901003") == n && Host.texts(mask).endsWith("\n" + n + "\n")));
        }
        // At the limit of 5 the + button is disabled rather than refused on tap.
        assertFalse(mask.findViewById(R.id.bt_shop_cart_add_item).isEnabled());
        Host.tap(mask.findViewById(R.id.bt_shop_cart_subtract_item));
        assertTrue(Host.waitFor(() -> count("4901003") == 4 && Host.texts(mask).endsWith("\n4\n")));
        assertTrue(mask.findViewById(R.id.bt_shop_cart_add_item).isEnabled());
        // The lip balm is sold from 2 and the cart holds 2: no lower.
        assertFalse(list.getChildAt(2).findViewById(R.id.bt_shop_cart_subtract_item).isEnabled());
    }

    /** The warehouse check selects all its rows; clearing one row clears the warehouse's check. */
    @Test
    public void warehouseCheckSelectsItsRows() throws Exception {
        ShopCartActivity cart = cart(true);
        final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
        final TextView title = cart.findViewById(R.id.tv_tb_title);
        // The header check selects both rows: 2 rows and ¥118 + 2 × ¥25 = ¥168.
        Host.tap(list.getChildAt(0).findViewById(R.id.iv_shop_cart_check_group));
        assertEquals("购物车(2)", title.getText().toString());
        assertTrue(Host.texts(list).contains("¥168\n"));
        assertTrue(list.getChildAt(2).findViewById(R.id.iv_shop_cart_check_item).isSelected());
        // Tapping the row body toggles its selection. This drops the lip balm, leaving 1 row at
        // ¥118, and clears the header check.
        Host.tap(list.getChildAt(2).findViewById(R.id.ll_shop_cart_item));
        assertEquals("购物车(1)", title.getText().toString());
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_shop_cart_check_group).isSelected());
        assertTrue(Host.texts(list).contains("¥118\n"));
    }

    /** Both warehouses checked, each warehouse's checkout row shows the total of its own rows. */
    @Test
    public void eachWarehouseTotalsItsOwnRows() throws Exception {
        Host.signIn();
        ProductDetailsActivity detail = product(7, R.id.item_shp_ll2);
        Host.tap(detail.findViewById(R.id.bt_details_add_shopcart));
        assertTrue(Host.waitFor(() -> count("4901001") == 1));
        Host.tap(detail.findViewById(R.id.rl_details_shop_cart));
        ShopCartActivity cart = Host.launchStarted();
        final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
        // Five children: the seeded warehouse's header and two rows, then the new product's
        // warehouse header and its one row.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 5));
        Host.tap(list.getChildAt(0).findViewById(R.id.iv_shop_cart_check_group));
        Host.tap(list.getChildAt(3).findViewById(R.id.iv_shop_cart_check_group));
        assertEquals("购物车(3)", ((TextView) cart.findViewById(R.id.tv_tb_title)).getText().toString());
        // Each warehouse's price sits in its last row: ¥59 × 2 + ¥25 × 2 = ¥168 for the first, and
        // one ¥89 item for the second.
        assertEquals("¥168", Host.text(list.getChildAt(2), R.id.tv_frag_shop_cart_price));
        assertEquals("¥89", Host.text(list.getChildAt(4), R.id.tv_frag_shop_cart_price));
    }

    /** A long press only asks to delete: cancelled, the row stays in the cart and unselected. */
    @Test
    public void longPressOnlyAsksToDelete() throws Exception {
        ShopCartActivity cart = cart(true);
        final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
        // The long press must open only the delete sheet, never select the row.
        longPress(list.getChildAt(2).findViewById(R.id.ll_shop_cart_item));
        assertTrue(Host.texts(Host.dialog()).contains(cart.getString(R.string.shopcart_delete_hint)));
        Host.tapText(Host.dialog(), cart.getString(R.string.cancel));
        assertEquals("购物车(0)", ((TextView) cart.findViewById(R.id.tv_tb_title)).getText().toString());
        // After the cancel, the title count, the row's check and the server count of 2 are all
        // unchanged.
        assertFalse(list.getChildAt(2).findViewById(R.id.iv_shop_cart_check_item).isSelected());
        assertEquals(2, count("4901008"));
    }

    /** Deleting the last rows shows the empty cart, whose button closes it. */
    @Test
    public void emptiedCartShowsEmptyPage() throws Exception {
        ShopCartActivity cart = cart(true);
        final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
        delete(list.getChildAt(2));
        // Only the header and one row remain.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        delete(list.getChildAt(1));
        assertTrue(Host.waitFor(() -> count("4901003") == 0 && count("4901008") == 0));
        final View empty = cart.findViewById(R.id.aty_shopcart_error_page);
        // Polled, because the empty page appears only after both deletes are answered.
        assertTrue(Host.waitFor(empty::isShown));
        assertTrue(Host.texts(empty).contains(cart.getString(R.string.shopcart_nodata)));
        Host.tapText(empty, cart.getString(R.string.casual_stroll));
        assertTrue(cart.isFinishing());
    }

    /** Long-presses the cart row and confirms the delete sheet. */
    private static void delete(View row) throws Exception {
        longPress(row.findViewById(R.id.ll_shop_cart_item));
        // The sheet's text is checked first, so the tap on the delete label hits the delete sheet
        // and not some other dialog.
        assertTrue(Host.texts(Host.dialog()).contains(row.getContext().getString(R.string.shopcart_delete_hint)));
        Host.tapText(Host.dialog(), row.getContext().getString(R.string.is_delete));
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View v) throws Exception {
        long down = SystemClock.uptimeMillis();
        // The touch goes at (5, 5) inside the view, and the down time is kept so that the later up
        // event belongs to the same gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper's clock past the tap and long-press timeouts, plus a 100 ms
        // margin, lets the view's long-press callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Lifting after the long press has fired ends the gesture without a click being counted.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Host.waitFor(() -> true);
    }

    /** Opens the shop front and taps a product tile in the row at this position; returns its detail, loaded. */
    private static ProductDetailsActivity product(final int position, int tile) throws Exception {
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        final RecyclerView rows = home.getSupportFragmentManager().findFragmentByTag("shopping").getView()
                .findViewById(R.id.frag_shopping_recycler_view);
        // The adapter fills from a server answer, so the test waits until it has more items than
        // the wanted position.
        assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position));
        // The row must be scrolled into view before a view holder exists for it to tap.
        rows.scrollToPosition(position);
        assertTrue(Host.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null));
        Host.tap(rows.findViewHolderForAdapterPosition(position).itemView.findViewById(tile));
        final ProductDetailsActivity detail = Host.launchStarted();
        // The detail is ready once the normal bottom bar is shown and the title has text from the
        // server.
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.ll_detail_bottom_normal).isShown()
                && ((TextView) detail.findViewById(R.id.tv_detail_title)).length() > 0));
        return detail;
    }

    /** Signs in (if asked) and opens the cart from the shop front's title bar; waits for its rows. */
    private static ShopCartActivity cart(boolean signedIn) throws Exception {
        if (signedIn) {
            Host.signIn();
        }
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_shopping));
        // The right icon in the shopping tab's title bar opens the cart.
        Host.tap(home.getSupportFragmentManager().findFragmentByTag("shopping").getView().findViewById(R.id.iv_tb_right));
        ShopCartActivity cart = Host.launchStarted();
        if (signedIn) {
            final ExpandableListView list = cart.findViewById(R.id.exlv_frag_shop_cart);
            // Three children, the header plus the two seeded rows, means the cart has loaded.
            // Signed out, the list stays empty, so there is no wait.
            assertTrue(Host.waitFor(() -> list.getChildCount() == 3));
        }
        return cart;
    }

    /** How many of this product the demo user's cart holds on the server. */
    private static int count(String sku) throws Exception {
        // The cart comes as warehouse groups (wareProd), each with product lines (prodList), and
        // each line is matched on its product's sku. The first match is returned.
        for (JsonElement w : Host.api("getShopCartInfo", "uId", "10001").getAsJsonObject("infos").getAsJsonArray("wareProd")) {
            for (JsonElement line : w.getAsJsonObject().getAsJsonArray("prodList")) {
                if (sku.equals(line.getAsJsonObject().getAsJsonObject("product").get("sku").getAsString())) {
                    return line.getAsJsonObject().get("count").getAsInt();
                }
            }
        }
        // A product that is not in the cart counts 0, which is how the deleted lines are checked.
        return 0;
    }
}
