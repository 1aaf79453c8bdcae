/*
 * Drives the cart page under Robolectric against the in-process shop server, and checks both what
 * the screen shows and the cart lines the server returns for Cart/GetList. Each test opens the
 * page through HostExample, either by route or as the host tab, then taps views. The click()
 * helper settles the main looper for a second after each tap, so delayed requests and redraws land
 * before any assertion. row(), bar() and line() read fresh state on every call. server() changes
 * shop state behind the page's back, as another client would.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.stub.shop.ShopServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart screen (route "cart" and the host tab) on the default shop data: merchant 示例 (lamp
 * 1001 selected, plug 1003 off shelf), 极简家居 (humidifier 2001 selected, cups 2002 expired),
 * 轻食 (coffee 3001 x2, not selected).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CartScreenTest {

    /**
     * Exact product names as the server lists them. row() and line() match on the whole text, so a
     * partial name finds nothing.
     */
    private static final String LAMP = "智能台灯 Pro";
    private static final String HUMIDIFIER = "香薰加湿器";
    private static final String COFFEE = "挂耳咖啡 20 包";
    private static final String SENSOR = "温湿度传感器";
    private static final String SERVICE = "台灯一年延保";

    /**
     * The page under test. bar() and row() read from it, so each test assigns it before using
     * them.
     */
    private Activity page;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the host and shop that HostExample sets
        // up.
        HostExample.startHost();
    }

    @Test
    public void listsItemsByMerchantWithTotals() {
        // Pass 0 opens the cart as its own page by route, and pass 1 opens it as the host's tab.
        // Both must list the same merchants in order and show the same bottom bar.
        for (int i = 0; i < 2; i++) {
            page = i == 0 ? HostExample.open("cart") : HostExample.openTab();
            assertInOrder(HostExample.visibleText(page), "示例/示例优选自营", LAMP, "智能插座", "极简家居旗舰店",
                    HUMIDIFIER, "陶瓷杯套装", "轻食生活馆", COFFEE);
            // Only selected goods count. The lamp's 199 plus the humidifier's 129 is 328, less the
            // 20 saved gives 308, and Checkout (2) counts their units.
            assertEquals("All Total: ¥ 308 Total ¥328, saved ¥20 Checkout (2)", bar());
        }
        // The host's cart badge counts every unit in the cart.
        assertEquals(6, XmPluginHostApi.instance().getRedpointManager().getRedPoint(2));
    }

    @Test
    public void selectsItemMerchantAndAll() {
        page = HostExample.open("cart");
        // Selecting the two coffees adds 138 (466 − 328, so 69 each) and two units: 308 becomes
        // 446 and Checkout (2) becomes (4).
        click(row(COFFEE).findViewById(R.id.check_area));
        assertEquals(1, line(COFFEE).get("sel_status").getAsInt());
        assertEquals("All Total: ¥ 446 Total ¥466, saved ¥20 Checkout (4)", bar());

        // Tapping a merchant header toggles its goods. The selected humidifier goes off, so 466 −
        // 129 = 337 and three units remain.
        click(row("极简家居旗舰店").findViewById(R.id.merchant_header));
        assertEquals(0, line(HUMIDIFIER).get("sel_status").getAsInt());
        assertEquals("All Total: ¥ 317 Total ¥337, saved ¥20 Checkout (3)", bar());

        // The first select-all tap selects every line (back to 446, four units). The second tap
        // deselects all, leaving only the zero total, because texts() skips the other, now hidden
        // or empty, texts.
        click(page.findViewById(R.id.btn_select_all));
        assertEquals(1, line(HUMIDIFIER).get("sel_status").getAsInt());
        assertEquals("All Total: ¥ 446 Total ¥466, saved ¥20 Checkout (4)", bar());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_item_select)).isChecked());
        click(page.findViewById(R.id.btn_select_all));
        assertEquals(0, line(LAMP).get("sel_status").getAsInt());
        assertEquals("All Total: ¥ 0 Checkout (0)", bar());
        assertFalse(((CheckBox) page.findViewById(R.id.cb_item_select)).isChecked());
    }

    @Test
    public void changesQuantityAndRefusesOverStock() {
        page = HostExample.open("cart");
        // The stepper's children are used by position: 0 is minus, 1 is the shown count, 2 is
        // plus.
        ViewGroup count = row(HUMIDIFIER).findViewById(R.id.goodsCount);
        // Two plus taps take the humidifier from 1 to 3. After settle() the bar has grown by 2 ×
        // 129: 586 in total and 566 to pay.
        count.getChildAt(2).performClick();
        count.getChildAt(2).performClick();
        settle();
        assertEquals(3, line(HUMIDIFIER).get("num").getAsInt());
        assertEquals("All Total: ¥ 566 Total ¥586, saved ¥20 Checkout (4)", bar());
        // The row is looked up again after settling rather than reusing the old view.
        count = row(HUMIDIFIER).findViewById(R.id.goodsCount);
        count.getChildAt(0).performClick();
        settle();
        assertEquals(2, line(HUMIDIFIER).get("num").getAsInt());

        // Another buyer takes all but one left while the cart is shown.
        server("Order", "SubmitV2", "{pid:'2001',count:'19',address:'10001',bank:'wxpay'}");
        count = row(HUMIDIFIER).findViewById(R.id.goodsCount);
        count.getChildAt(2).performClick();
        settle();
        // The refusal keeps the server's count at 2 and also puts the shown count back to 2
        // instead of the tapped 3.
        assertEquals("库存不足，最多可购买 1 件", HostExample.toast());
        assertEquals(2, line(HUMIDIFIER).get("num").getAsInt());
        assertEquals("2", ((TextView) ((ViewGroup) row(HUMIDIFIER).findViewById(R.id.goodsCount)).getChildAt(1)).getText().toString());
    }

    @Test
    public void editModeDeletesSelectedAndLongPressDeletes() {
        page = HostExample.open("cart");
        // title_right toggles edit mode. In edit mode tv_submit deletes the picked goods after a
        // confirm dialog, where button2 keeps them and button1 deletes them.
        click(page.findViewById(R.id.title_right));
        click(row(COFFEE).findViewById(R.id.check_area));
        click(page.findViewById(R.id.tv_submit));
        dialogButton(R.id.button2);
        assertNotNull(line(COFFEE));
        click(page.findViewById(R.id.tv_submit));
        dialogButton(R.id.button1);
        assertNull(line(COFFEE));
        assertFalse(HostExample.visibleText(page).contains(COFFEE));

        // Leaves edit mode again. A long press on a row's item_container asks to delete that one
        // item, with the same two dialog buttons.
        click(page.findViewById(R.id.title_right));
        assertTrue(row(LAMP).findViewById(R.id.item_container).performLongClick());
        dialogButton(R.id.button2);
        assertNotNull(line(LAMP));
        assertTrue(row(LAMP).findViewById(R.id.item_container).performLongClick());
        dialogButton(R.id.button1);
        assertNull(line(LAMP));
        assertFalse(HostExample.visibleText(page).contains(LAMP));
    }

    @Test
    public void pullToRefreshReloadsTheCart() {
        page = HostExample.open("cart");
        // The lamp is removed on the server only, so the page keeps showing it until a refresh
        // reloads the list.
        server("Cart", "Del", "{itemId:'1001_100101'}");
        assertTrue(HostExample.visibleText(page).contains(LAMP));
        View ptr = page.findViewById(R.id.prt_frame);
        // All events share one timestamp. The drag runs from y 10 to 600 in 30 px steps and is
        // released at 600, which is expected to start a refresh.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Three seconds of one-millisecond frames let the header's scroll run to its end and the
        // refresh finish.
        frames(3000);
        assertFalse(((PtrFrameLayout) ptr).isRefreshing());
        // The reload keeps one set of recommendations.
        assertEquals(2, HostExample.visibleText(page).split("You may also like").length);
        assertFalse(HostExample.visibleText(page).contains(LAMP));
    }

    @Test
    public void emptyCartShowsRecommendations() {
        // Flush empties the server cart before the page opens, so the first load already finds no
        // goods.
        server("Cart", "Flush", "{}");
        page = HostExample.open("cart");
        assertInOrder(HostExample.visibleText(page), "Your cart is empty", "You may also like", SENSOR,
                "燕麦片 1kg", HUMIDIFIER);
        // With no goods the whole bottom bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.confirm).getVisibility());
    }

    @Test
    public void errorViewAndRetry() {
        // With the server offline the first load fails and the error view shows the server's
        // message.
        ShopServer.instance().setOffline(true);
        page = HostExample.open("cart");
        assertTrue(HostExample.visibleText(page).contains("shop server is down"));
        ShopServer.instance().setOffline(false);
        // Retrying once back online hides the error view and loads the list.
        click(page.findViewById(R.id.common_error_retry));
        assertEquals(View.GONE, page.findViewById(R.id.error).getVisibility());
        assertTrue(HostExample.visibleText(page).contains(LAMP));
    }

    @Test
    public void loggedOutShowsLoginAndSignsIn() {
        // A null account id makes the page show the sign-in view instead of the cart.
        XmPluginHostApi.instance().setAccountId(null);
        page = HostExample.open("cart");
        assertTrue(HostExample.visibleText(page).contains("Sign in to see your cart"));
        // btn_to_register signs the account in through the host API, which the next assert
        // confirms.
        click(page.findViewById(R.id.btn_to_register));
        assertTrue(XmPluginHostApi.instance().isAccountLogined());
        // The host's sign-in page came and went.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The full pause-to-resume cycle is driven by hand. The cart is expected to replace the
        // sign-in view only after this resume and a settle.
        host.callActivityOnPause(page);
        host.callActivityOnStop(page);
        host.callActivityOnRestart(page);
        host.callActivityOnStart(page);
        host.callActivityOnResume(page);
        settle();
        assertFalse(HostExample.visibleText(page).contains("Sign in to see your cart"));
        assertTrue(HostExample.visibleText(page).contains(LAMP));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    /** Goods that became unbuyable while checked are unchecked on the server when the cart loads. */
    @Test
    public void checkedGoodsThatBecameUnbuyableAreUnchecked() {
        // Adds the sensor (pid 1002), then buys 3 of it through the server. Its sel_status is 2
        // before the page loads and 3 after, while the totals stay at the default 308 and two
        // units, so the sensor is not counted.
        server("Cart", "Add", "{pid:'1002',consumption:'1'}");
        server("Order", "SubmitV2", "{pid:'1002',count:'3',address:'10001',bank:'wxpay'}");
        assertEquals(2, line(SENSOR).get("sel_status").getAsInt());
        page = HostExample.open("cart");
        assertEquals(3, line(SENSOR).get("sel_status").getAsInt());
        assertEquals("All Total: ¥ 308 Total ¥328, saved ¥20 Checkout (2)", bar());
    }

    /** The stepper stops at 1 and at the buy limit (5 lamps) with a hint, and sends the settled count once. */
    @Test
    public void countStaysWithinOneAndTheBuyLimit() {
        page = HostExample.open("cart");
        ViewGroup count = row(LAMP).findViewById(R.id.goodsCount);
        // At 1, minus is refused with a hint and the server keeps 1.
        count.getChildAt(0).performClick();
        assertEquals("The quantity is at least 1", HostExample.toast());
        // From 1, four plus taps reach 5, and the fifth tap is refused with the limit hint.
        for (int i = 0; i < 5; i++) {
            count.getChildAt(2).performClick();
        }
        assertEquals("That is the most you can buy", HostExample.toast());
        // The server still has 1 before settle(). The taps are sent only after they stop, as the
        // single final count of 5.
        assertEquals(1, line(LAMP).get("num").getAsInt());
        settle();
        assertEquals(5, line(LAMP).get("num").getAsInt());
    }

    /**
     * Edit mode picks goods on the page only: nothing picked only hints, a merchant picks all its
     * goods (expired ones too), the server's selection stays, and Done brings back its totals.
     */
    @Test
    public void editModePicksOnThePageOnly() {
        page = HostExample.open("cart");
        // Entering edit mode relabels the title button Done and turns the bar into a delete bar.
        click(page.findViewById(R.id.title_right));
        assertEquals("Done", ((TextView) page.findViewById(R.id.title_right)).getText().toString());
        click(page.findViewById(R.id.tv_submit));
        assertEquals("Select the items to delete", HostExample.toast());
        assertNull(ShadowDialog.getLatestDialog());
        // A merchant pick in edit mode takes both its goods, including the expired cups, hence
        // Delete (2). The server's sel_status values stay as they were.
        click(row("极简家居旗舰店").findViewById(R.id.merchant_header));
        assertEquals("All Delete (2)", bar());
        assertEquals(1, line(HUMIDIFIER).get("sel_status").getAsInt());
        assertEquals(0, line(COFFEE).get("sel_status").getAsInt());
        // Leaving edit mode brings back the server-based totals: 308 and two units.
        click(page.findViewById(R.id.title_right));
        assertEquals("Edit", ((TextView) page.findViewById(R.id.title_right)).getText().toString());
        assertEquals("All Total: ¥ 308 Total ¥328, saved ¥20 Checkout (2)", bar());
    }

    /** Select all in edit mode clears the whole cart; the empty cart leaves edit mode and hides Edit. */
    @Test
    public void editModeSelectAllEmptiesTheCart() {
        page = HostExample.open("cart");
        click(page.findViewById(R.id.title_right));
        // Select all in edit mode picks every line, and confirming with button1 deletes them all
        // on the server.
        click(page.findViewById(R.id.btn_select_all));
        click(page.findViewById(R.id.tv_submit));
        dialogButton(R.id.button1);
        assertEquals(0, server("Cart", "GetList", "{}").getAsJsonObject("data").getAsJsonArray("items").size());
        assertTrue(HostExample.visibleText(page).contains("Your cart is empty"));
        TextView edit = page.findViewById(R.id.title_right);
        // Edit is made INVISIBLE rather than GONE, and its label is reset to Edit.
        assertEquals(View.INVISIBLE, edit.getVisibility());
        assertEquals("Edit", edit.getText().toString());
    }

    /** A failure over a shown cart keeps the list; a later visit shows the last cart while offline. */
    @Test
    public void failureOverAShownCartKeepsTheList() {
        page = HostExample.open("cart");
        // Going offline over a shown cart: the failed selection puts no error view into the
        // hierarchy and leaves no loading view showing.
        ShopServer.instance().setOffline(true);
        click(row(COFFEE).findViewById(R.id.check_area));
        assertNull(page.findViewById(R.id.error));
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        assertTrue(HostExample.visibleText(page).contains(LAMP));

        // A new page opened while still offline lists the last cart, in the same order, instead of
        // the error.
        page = HostExample.open("cart");
        assertNull(page.findViewById(R.id.error));
        assertInOrder(HostExample.visibleText(page), LAMP, HUMIDIFIER, COFFEE);
    }

    /** The cart page's back button closes it; the tab inside a host page has none. */
    @Test
    public void backButtonClosesThePageOnly() {
        page = HostExample.open("cart");
        // title_bar_return finishes the standalone page; in the host tab the button is GONE.
        click(page.findViewById(R.id.title_bar_return));
        assertTrue(page.isFinishing());
        page = HostExample.openTab();
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_return).getVisibility());
    }

    /**
     * A service bought with the lamp hangs under it and is picked with it in edit mode (not on
     * its own); goods on pre-sale show the pre-sale mask and tip.
     */
    @Test
    public void goodsRowsFollowTheirMainGoodsAndPreSale() {
        // The service (pid 9001) is added with parent_itemId set to the lamp's line, so it is
        // shown under the lamp. The sensor (pid 1002) is the pre-sale item.
        server("Cart", "Add", "{pid:'9001',parent_itemId:'1001_100101',consumption:'1'}");
        server("Cart", "Add", "{pid:'1002',consumption:'1'}");
        page = HostExample.open("cart");
        assertEquals("预售", ((TextView) row(SENSOR).findViewById(R.id.sale_mask_text)).getText().toString());
        assertTrue(HostExample.visibleText(page).contains("预售商品，付款后 7 天内发货"));
        // The service row shows its check box outside edit mode too.
        assertTrue(row(SERVICE).findViewById(R.id.child_check).isShown());

        // Picking the lamp in edit mode also checks its service. The service's box is disabled, so
        // it cannot be picked on its own, and the bar counts both lines as Delete (2).
        click(page.findViewById(R.id.title_right));
        click(row(LAMP).findViewById(R.id.check_area));
        CheckBox service = row(SERVICE).findViewById(R.id.child_check);
        assertTrue(service.isChecked());
        assertFalse(service.isEnabled());
        assertEquals("All Delete (2)", bar());
    }

    @Test
    public void preSaleWithoutATipColourShowsItInBlack() throws IOException {
        // The first presale entry loses tipcolor in a temp data file. The finally block clears the
        // property that points the shop at that file.
        CheckoutTest.shopData(d -> d.getAsJsonArray("presale").get(0).getAsJsonObject().remove("tipcolor"));
        try {
            server("Cart", "Add", "{pid:'1002',consumption:'1'}");
            page = HostExample.open("cart");
            TextView tip = row(SENSOR).findViewById(R.id.sale_tip_text);
            assertEquals("预售商品，付款后 7 天内发货", tip.getText().toString());
            assertEquals(Color.BLACK, tip.getCurrentTextColor());
        } finally {
            System.clearProperty(ShopServer.DATA_PROPERTY);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void settle() {
        // Runs every main-looper task due within the next second of virtual time, enough for
        // delayed sends and their redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Lets the clock run while the main looper works one task at a time: the ptr's scroller posts
     * itself again at once until its time is up, which a plain idle would never see.
     */
    private static void frames(int millis) {
        // Runs at most one task per simulated millisecond and then moves the clock 1 ms, so 3000
        // turns cover 3 s of animation.
        for (int i = 0; i < millis; i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so the assert catches
        // taps on views that do nothing.
        assertTrue(view.performClick());
        settle();
    }

    /** The shown texts of the bottom bar, space separated. */
    private String bar() {
        // The trailing space that texts() leaves is trimmed. The result depends on visibility,
        // because hidden or empty texts are skipped.
        return texts(page.findViewById(R.id.confirm), new StringBuilder()).toString().trim();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A TextView is never descended into. Shown groups are walked in child order, so texts
        // come out in layout order, and a hidden view cuts off its whole subtree.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The list row that shows the text. */
    private View row(String text) {
        // find() returns the first TextView, in depth-first order, whose whole text equals the
        // argument. findContainingItemView then climbs to the list row holding it.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        View found = find(list, text);
        assertNotNull("no row shows " + text, found);
        return list.findContainingItemView(found);
    }

    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject server(String model, String action, String params) {
        try {
            // Gson parses the single-quoted, bare-key JSON, and the call goes straight to the shop
            // server without the page. IOException becomes an AssertionError so tests need no
            // throws clause.
            return ShopServer.instance().handle(model, action, JsonParser.parseString(params).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's cart line of the product, or null. */
    private static JsonObject line(String name) {
        // Asks the server for the whole list on every call, so the result reflects the state at
        // that moment. The first line with that product_name wins.
        for (JsonElement item : server("Cart", "GetList", "{}").getAsJsonObject("data").getAsJsonArray("items")) {
            if (name.equals(item.getAsJsonObject().get("product_name").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void dialogButton(int id) {
        // Fails unless the latest dialog is showing; the button is then tapped and settled like
        // any other click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(id));
    }

    private static void assertInOrder(String text, String... parts) {
        // Each part is searched from the end of the previous match, so parts must occur in the
        // given order without overlapping.
        int at = 0;
        for (String part : parts) {
            int next = text.indexOf(part, at);
            assertTrue(part + " not in order in:\n" + text, next >= 0);
            at = next + part.length();
        }
    }
}
