/*
 * Robolectric tests that drive the address screens through the signed-in user's address book,
 * which starts with two entries. Each test opens the list or form, types into fields and taps
 * buttons through Host. It then checks the screen text, the toasts and what the backend now holds,
 * which it reads through addresses(). Child activities are not run by the framework: the intent a
 * tap starts is taken with Host.started() and launched by hand. The child's result is then passed
 * back with Host.returnResult, and only after that does the list reload. The helpers fill and rows
 * are shared by several tests, and fill is static so other tests can reuse it.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.draralor.freegoumall.CheckoutTest.assertToast;
import static com.draralor.freegoumall.CheckoutTest.shown;
import static com.draralor.freegoumall.CheckoutTest.str;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.bean.BaseAddress;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address jobs: add an address, edit, set as default, delete an address. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Runs before every test, so each one starts from a fresh host and the same signed-in user.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn();
    }

    /** An address added from Settings is listed, and the server holds it as the new default. */
    @Test
    public void addressIsAdded() throws Exception {
        // Reaches the list the way a user does: the Mine tab, then the toolbar's right icon
        // (settings), then the address row.
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(shown(home.getWindow().getDecorView(), R.id.iv_tb_right));
        SettingsActivity settings = Host.launchStarted();
        Host.tap(settings.findViewById(R.id.rl_set_address));
        AddressQueryActivity list = Host.launchStarted();
        assertEquals(str(R.string.settings_address), Host.text(list, R.id.tv_tb_title));
        // The user holds two addresses at the start; rows waits until both rows are laid out.
        ListView rows = rows(list, 2);

        // The started intent is kept so the add screen's result can later be routed back to the
        // list under that intent.
        Host.tap(list.findViewById(R.id.bt_new_adddress));
        Intent toAdd = Host.started();
        AddressAddActivity add = Host.launch(toAdd);
        assertEquals(str(R.string.addr_add_title), Host.text(add, R.id.tv_tb_title));
        // The name is left empty, and this is the only empty field, so the save must stop on the
        // name check.
        fill(add, "", "13900139000", "11010519491231002X", "100010", "东四北大街1号");
        Host.tap(add.findViewById(R.id.bt_adddress_save));
        assertEquals(str(R.string.address_mng_use_name_not_empty), Host.toast());

        ((TextView) add.findViewById(R.id.et_receiver_name)).setText("王芳");
        // Tapping the whole row toggles the checkbox inside it.
        Host.tap(add.findViewById(R.id.rl_address_set_default));
        assertTrue(((CheckBox) add.findViewById(R.id.cb_address_set_default)).isChecked());
        Host.tap(add.findViewById(R.id.bt_adddress_save));
        assertToast(R.string.address_mng_new_addr_success);
        // Until the add screen's result is handed back, the list does not reload; afterwards it
        // grows to three rows.
        Host.returnResult(list, toAdd, add);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 3));
        // The region is 东城区 because fill always confirms the region picker's first entry.
        assertEquals("王芳\n13900139000\n" + str(R.string.addr_default) + "\n北京市北京市东城区,东四北大街1号\n",
                Host.texts(rows.getChildAt(2)));

        // The server order matches the list order: the new entry is last, at index 2.
        JsonArray held = addresses();
        assertEquals(3, held.size());
        JsonObject added = held.get(2).getAsJsonObject();
        assertEquals("11010519491231002X", added.get("certNo").getAsString());
        assertTrue(added.get("default").getAsBoolean());
        // Making the new address the default clears the flag on the address that held it before.
        assertFalse(held.get(0).getAsJsonObject().get("default").getAsBoolean());
    }

    /** An address is edited, then made the default, from the list's edit screen. */
    @Test
    public void addressIsEditedAndMadeDefault() throws Exception {
        // As Settings' address row (the add-address path) opens it.
        AddressQueryActivity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddressQueryActivity.class));
        // Row 1 is the second address (朝阳区), the one that is not the default at the start.
        ListView rows = rows(list, 2);
        Host.tap(rows.getChildAt(1).findViewById(R.id.ll_addr_item));
        Intent toEdit = Host.started();
        // Flag "1" opens the form in edit mode; the add path uses "0".
        assertEquals("1", toEdit.getStringExtra("flag"));
        AddressAddActivity edit = Host.launch(toEdit);
        assertEquals(str(R.string.addr_edit_title), Host.text(edit, R.id.tv_tb_title));
        // The edit form shows the region with spaces, while the list row joins it without spaces
        // and adds a comma before the detail.
        assertEquals("北京市 北京市 朝阳区", Host.text(edit, R.id.tv_province));
        assertEquals("建国路88号", Host.text(edit, R.id.et_detail_address));

        ((TextView) edit.findViewById(R.id.et_phone_number)).setText("1380013800");
        Host.tap(edit.findViewById(R.id.bt_adddress_save));
        assertEquals(str(R.string.address_mng_phone_not_right), Host.toast());
        ((TextView) edit.findViewById(R.id.et_phone_number)).setText("13800138000");
        ((TextView) edit.findViewById(R.id.et_detail_address)).setText("建国路99号");
        Host.tap(edit.findViewById(R.id.bt_adddress_save));
        assertToast(R.string.address_mng_modify_addr_success);
        Host.returnResult(list, toEdit, edit);
        // The list reloads only after the result is returned, so the test polls the row text
        // instead of checking it once.
        assertTrue(Host.waitFor(() -> Host.text(rows.getChildAt(1), R.id.tv_addr_address).equals("北京市北京市朝阳区,建国路99号")));
        assertEquals("建国路99号", addresses().get(1).getAsJsonObject().get("detail").getAsString());

        // The row's modify icon opens the same edit form as tapping the row body.
        Host.tap(rows.getChildAt(1).findViewById(R.id.item_addr_modify));
        toEdit = Host.started();
        edit = Host.launch(toEdit);
        // Set-default on the edit form takes effect at once with its own toast; no save is needed,
        // so the test leaves with back.
        Host.tap(edit.findViewById(R.id.rl_address_set_default));
        assertToast(R.string.address_mng_set_default_success);
        edit.onBackPressed();
        Host.returnResult(list, toEdit, edit);
        assertTrue(Host.waitFor(() -> rows.getChildAt(1).findViewById(R.id.tv_addr_default).isShown()));
        // Only one row shows the default badge, and the server agrees.
        assertFalse(rows.getChildAt(0).findViewById(R.id.tv_addr_default).isShown());
        assertFalse(addresses().get(0).getAsJsonObject().get("default").getAsBoolean());
        assertTrue(addresses().get(1).getAsJsonObject().get("default").getAsBoolean());
    }

    /**
     * Addresses are deleted from the edit screen and by a long press; after the last one the
     * empty page covers the list, so the old row is neither seen nor tapped.
     */
    @Test
    public void deletingTheLastAddressCoversTheList() throws Exception {
        // As Settings' address row (the add-address path) opens it.
        AddressQueryActivity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddressQueryActivity.class));
        // Deletion first goes through the edit form's delete row and its confirm dialog, which
        // brings the list down to one row.
        ListView rows = rows(list, 2);
        Host.tap(rows.getChildAt(1).findViewById(R.id.item_addr_modify));
        Intent toEdit = Host.started();
        AddressAddActivity edit = Host.launch(toEdit);
        Host.tap(edit.findViewById(R.id.rl_address_delete));
        assertEquals(str(R.string.address_mng_del_addr_title), Host.text(Host.dialog(), R.id.tv_desc_alertdialog_gray));
        Host.tapText(Host.dialog(), str(R.string.confirm));
        assertToast(R.string.address_mng_del_addr_success);
        Host.returnResult(list, toEdit, edit);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 1));

        // The last row's view is kept so it can be tapped after the empty page has covered it.
        View last = rows.getChildAt(0).findViewById(R.id.ll_addr_item);
        // A long press offers delete from a dialog, without opening the form.
        last.performLongClick();
        Host.tapText(Host.dialog(), str(R.string.is_delete));
        View page = list.findViewById(R.id.fragment_order_error_page);
        assertTrue(Host.waitFor(page::isShown));
        assertEquals(0, addresses().size());
        assertEquals(str(R.string.address_mng_del_addr_success), Host.toast());
        // The empty page reuses the error-page layout, with a no-data message and an add button.
        assertEquals(str(R.string.address_mng_no_data), Host.text(page, R.id.error_page_text));
        assertEquals(str(R.string.addr_add), Host.text(page, R.id.error_page_button));
        // The page hides the list: opaque, fills the list's place, takes the tap meant for the old row.
        assertEquals(PixelFormat.OPAQUE, page.getBackground().getOpacity());
        assertEquals(rows.getHeight(), page.getHeight());
        // A real touch through the window, unlike performClick, reaches whichever view is on top
        // at that point.
        touch(list, last);
        // No activity started means the row underneath never got the tap.
        assertNull(Host.nextStarted());
    }

    /** Add-address rule: the form names the first bad field, in the screen's order, and sends nothing before all pass. */
    @Test
    public void addressFormNamesTheFirstBadField() throws Exception {
        // As the list's add button opens it.
        AddressAddActivity add = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class)
                .putExtra("flag", "0"));
        // Each step gives a field id, the text to set and the toast expected on save. Fields stay
        // filled from step to step, so each row fixes the previous error and exposes the next
        // check. Example: 17 ID characters give the length message, 18 ending in 1 give not-right,
        // and 18 ending in lowercase x pass.
        Object[][] steps = {
                {null, null, R.string.address_mng_use_name_not_empty},
                {R.id.et_receiver_name, "王芳", R.string.address_mng_phone_not_empty},
                {R.id.et_phone_number, "2390013900", R.string.address_mng_phone_not_right},
                {R.id.et_phone_number, "13900139000", R.string.address_mng_id_not_empty},
                {R.id.et_id_no, "11010519491231002", R.string.address_mng_id_length_shortage},
                {R.id.et_id_no, "110105194912310021", R.string.address_mng_id_not_right},
                {R.id.et_id_no, "11010519491231002x", R.string.address_mng_post_code_not_empty},
                {R.id.et_post_code, "10001", R.string.address_mng_post_code_not_right},
                {R.id.et_post_code, "100010", R.string.address_mng_addr_not_empty},
        };
        // A null field id in the first step means save on the untouched form.
        for (Object[] step : steps) {
            if (step[0] != null) {
                ((TextView) add.findViewById((Integer) step[0])).setText((String) step[1]);
            }
            Host.tap(add.findViewById(R.id.bt_adddress_save));
            assertEquals(str((Integer) step[2]), Host.toast());
        }
        // The steps never choose a region, which is why the last one stops on addr_not_empty. fill
        // chooses one, so the check moves on to the detail, and a single space is rejected.
        fill(add, "王芳", "13900139000", "11010519491231002x", "100010", " ");
        Host.tap(add.findViewById(R.id.bt_adddress_save));
        assertEquals(str(R.string.address_mng_detail_addr_not_empty), Host.toast());
        // The form stays open and the server still holds only the two starting addresses.
        assertFalse(add.isFinishing());
        assertEquals(2, addresses().size());
    }

    /**
     * Checkout-address rule: in the checkout's picker, editing the order's address hands back
     * the edit; deleting it hands back the new default the server chose.
     */
    @Test
    public void pickerHandsBackChangesToTheOrdersAddress() throws Exception {
        // As the order confirmation opens it for address 1.
        AddressQueryActivity picker = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddressQueryActivity.class)
                .putExtra("needresult", true).putExtra("addressId", "1"));
        // Row 0 is address 1, the one the order uses.
        ListView rows = rows(picker, 2);
        Host.tap(rows.getChildAt(0).findViewById(R.id.item_addr_modify));
        Intent toEdit = Host.started();
        AddressAddActivity edit = Host.launch(toEdit);
        ((TextView) edit.findViewById(R.id.et_detail_address)).setText("世纪大道200号");
        Host.tap(edit.findViewById(R.id.bt_adddress_save));
        assertToast(R.string.address_mng_modify_addr_success);
        Host.returnResult(picker, toEdit, edit);
        // Result code 1 with the edited address in the "address" extra; the picker keeps setting
        // it without being closed.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("世纪大道200号", handedBack(picker).detail);

        rows.getChildAt(0).findViewById(R.id.ll_addr_item).performLongClick();
        Host.tapText(Host.dialog(), str(R.string.is_delete));
        // Deleting the order's address makes the picker hand back address 2, which the server has
        // made the default.
        assertTrue(Host.waitFor(() -> handedBack(picker).addressId.equals("2")));
        assertTrue(handedBack(picker).isDefault);
        // The picker stays open after the deletion, so the user can still choose.
        assertFalse(picker.isFinishing());
    }

    // ---- helpers ----

    /** Fills the address form; the region is the region picker's first entry (北京市 北京市 东城区). */
    static void fill(AddressAddActivity add, String name, String phone, String certNo, String zip, String detail)
            throws Exception {
        ((TextView) add.findViewById(R.id.et_receiver_name)).setText(name);
        ((TextView) add.findViewById(R.id.et_phone_number)).setText(phone);
        ((TextView) add.findViewById(R.id.et_id_no)).setText(certNo);
        ((TextView) add.findViewById(R.id.et_post_code)).setText(zip);
        ((TextView) add.findViewById(R.id.et_detail_address)).setText(detail);
        // The region is not typed: the province field opens the region picker, and its confirm
        // result is returned to the form.
        Host.tap(add.findViewById(R.id.tv_province));
        Intent toRegion = Host.started();
        ProvinceSelectActivity region = Host.launch(toRegion);
        Host.tap(region.findViewById(R.id.btn_confirm));
        Host.returnResult(add, toRegion, region);
    }

    /**
     * Fails the test unless the list reaches exactly n child rows while waitFor is polling.
     */
    private static ListView rows(AddressQueryActivity list, int n) throws Exception {
        ListView rows = list.findViewById(R.id.lv_address_record);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == n));
        return rows;
    }

    private static BaseAddress handedBack(Activity picker) {
        // Reads the Serializable "address" extra of the result the picker last set.
        return (BaseAddress) shadowOf(picker).getResultIntent().getSerializableExtra("address");
    }

    /** A finger's tap at the middle of the view, through the window, after the app's debounce. */
    private static void touch(Activity a, View target) throws Exception {
        // Window coordinates match what the decor view's dispatchTouchEvent expects, so the view's
        // position in the window is used.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long from = System.currentTimeMillis();
        // Measured in wall-clock time with System.currentTimeMillis; the event times below use
        // uptimeMillis, the time base MotionEvent expects.
        Host.waitFor(() -> System.currentTimeMillis() - from > 520);
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        // A down and an up 50 ms apart at the same point make one tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A condition that is already true, used as a settle step so work posted by the touch can
        // run before the caller checks.
        Host.waitFor(() -> true);
    }

    /**
     * Reads the server's copy of the list with the stored user token, apart from what the screen
     * shows.
     */
    private static JsonArray addresses() throws Exception {
        return Host.api("getQueryAddressUrl", "freetoken", UserInfoUtil.getUserToken(RuntimeEnvironment.getApplication()))
                .getAsJsonArray("addressList");
    }
}
