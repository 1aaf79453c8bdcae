/*
 * Robolectric tests of the add-on offers page, opened through HostExample on the route "bargains"
 * after setUp starts a fresh host. Each test drives the page with view clicks and then calls
 * HostExample.idle so queued requests and replies run before the checks. Cart contents are read
 * back through API.getCartList in parentOf, which reports where a goods line sits. choose taps an
 * offer's button and clicks one style in the picker that opens. Answer keeps a successful reply's
 * result and ignores the cache and failure callbacks.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The add-on offers page (route "bargains") on the default shop data: offer A2001 under line 2001_200101. */
@RunWith(RobolectricTestRunner.class)
public class BargainListTest {

    /**
     * The humidifier's main line. An added offer goods is expected to carry this as its parent
     * item id.
     */
    static final String PARENT = "2001_200101";

    @Before
    public void setUp() {
        // A fresh host per test keeps one test's cart changes out of the next. Tests that need
        // other shop data start the host again themselves.
        HostExample.startHost();
    }

    @Test
    public void listsOffersAndAddsThePickUnderItsParent() {
        Activity page = HostExample.open("bargains");
        String text = HostExample.visibleText(page);
        // The offer name and both prices must be on screen. The message argument prints the whole
        // visible text when the check fails.
        assertTrue(text, text.contains("加价 9.9 元换购滤芯") && text.contains("19.90") && text.contains("9.90"));
        // hasController shows that an image request was attached to the goods image.
        assertTrue(((SimpleDraweeView) page.findViewById(R.id.goods_image)).hasController());

        // Index 1 picks the second style, and the picker's name view then shows that goods.
        Dialog picker = choose(page, 1);
        assertEquals("加湿器滤芯 双支装", ((TextView) picker.findViewById(R.id.name)).getText().toString());
        picker.findViewById(R.id.action).performClick();
        // Lets the add request and its reply run on the main looper before the checks.
        HostExample.idle();
        assertFalse(picker.isShowing());
        // A successful add closes the picker and the page and stores goods 200401 under the
        // humidifier line.
        assertTrue(page.isFinishing());
        assertEquals(PARENT, parentOf(200401));

        // Open again: the offer is in the cart and its row no longer adds.
        page = HostExample.open("bargains");
        TextView action = (TextView) page.findViewById(R.id.action_add_to_cart);
        assertEquals(page.getString(R.string.bargain_action_added), action.getText().toString());
        assertFalse(action.hasOnClickListeners());
    }

    @Test
    public void anOfferAddedWhileThePageWasAwayNoLongerAddsOnReturn() {
        BargainListActivity page = (BargainListActivity) HostExample.open("bargains");
        TextView action = (TextView) page.findViewById(R.id.action_add_to_cart);
        assertTrue(action.hasOnClickListeners());
        // Adds the offer behind the page's back, with goods 200301 and quantity "1". The page's
        // own onResume must then reload the cart and rebind the row.
        API.addToCartWithPromotion("200301", null, "1", "A2001", new Answer<APIStatusInfoBean>());
        page.onResume();
        HostExample.idle();
        // Looked up again because the row may have been rebound after the reload.
        action = (TextView) page.findViewById(R.id.action_add_to_cart);
        assertEquals(page.getString(R.string.bargain_action_added), action.getText().toString());
        assertFalse(action.hasOnClickListeners());
    }

    @Test
    public void theCartNamesAnOfferByThePickedGoods() {
        // No page is opened in this test, so the plugin is initialised by hand before the API
        // calls.
        PluginUtils.init(HostExample.plugin);
        API.addToCartWithPromotion("200401", null, "1", "A2001", new Answer<APIStatusInfoBean>());
        Answer<CartViewModel> cart = new Answer<>();
        API.getCartList(cart, false);
        HostExample.idle();
        // The cart's first bargain entry takes its name and image from the picked goods, not from
        // the offer.
        BargainBean offer = cart.result.getBargainBeans().get(0);
        assertEquals("加湿器滤芯 双支装", offer.getProduct_name());
        assertEquals("http://localhost/shop-static/goods/2004.png", offer.getImage_url());
    }

    @Test
    public void offerWithOneGoodsAddsWithoutPicker() throws IOException {
        // Reads the default shop data and narrows the first offer to the single goods 200301. It
        // writes the result to a temp file and points the server at it through the system
        // property.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ShopServer.DEFAULT_DATA)), "UTF-8")).getAsJsonObject();
        data.getAsJsonArray("offers").get(0).getAsJsonObject().add("goods", JsonParser.parseString("[200301]"));
        File file = File.createTempFile("shop-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property is cleared in finally, so even a failed start can't leave later tests
        // reading this file.
        System.setProperty(ShopServer.DATA_PROPERTY, file.getPath());
        try {
            HostExample.startHost();
        } finally {
            System.clearProperty(ShopServer.DATA_PROPERTY);
        }
        Activity page = HostExample.open("bargains");
        TextView action = (TextView) page.findViewById(R.id.action_add_to_cart);
        // With one goods, the row shows the plain add label and a tap adds at once; no dialog is
        // ever shown.
        assertEquals(page.getString(R.string.bargain_action_add), action.getText().toString());
        action.performClick();
        HostExample.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(page.isFinishing());
        assertEquals(PARENT, parentOf(200301));
    }

    @Test
    public void refusedOrFailedAddStaysOnTheList() {
        Activity page = HostExample.open("bargains");
        // The main item leaves the cart behind the page's back: the server refuses the add-on.
        API.deleteCartItem(PARENT, new Answer<CartViewModel>());
        choose(page, 0).findViewById(R.id.action).performClick();
        HostExample.idle();
        assertEquals("请先将主商品加入购物车", HostExample.toast());
        assertFalse(page.isFinishing());
        // The page must leave its loading state after a refusal as well as after success.
        assertFalse(((BargainListActivity) page).isLoading());

        // Offline, the request fails instead of being refused, and the page shows its own
        // add-failed string rather than a server message.
        ShopServer.instance().setOffline(true);
        choose(page, 0).findViewById(R.id.action).performClick();
        HostExample.idle();
        assertEquals(page.getString(R.string.add_to_cart_failed), HostExample.toast());
        assertFalse(page.isFinishing());
        assertFalse(((BargainListActivity) page).isLoading());
    }

    @Test
    public void errorViewRetriesTheCartAndBackLeaves() {
        // Offline before opening, the first cart load fails and the error view shows the server's
        // failure text.
        ShopServer.instance().setOffline(true);
        Activity page = HostExample.open("bargains");
        View error = page.findViewById(R.id.error);
        assertTrue(error.isShown());
        assertTrue(HostExample.visibleText(page).contains("shop server is down"));

        ShopServer.instance().setOffline(false);
        // After the server is back, retry reloads the cart, hides the error view and lists the
        // offer.
        page.findViewById(com.xiaomi.common.R.id.common_error_retry).performClick();
        HostExample.idle();
        assertFalse(error.isShown());
        assertTrue(HostExample.visibleText(page).contains("加价 9.9 元换购滤芯"));
        // The title bar's return button closes the page.
        page.findViewById(com.xiaomi.common.R.id.title_bar_return).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noOffersOrLoggedOutClosesThePage() {
        // Without the parent line there is no offer to list, so the page closes itself with a
        // toast.
        API.deleteCartItem(PARENT, new Answer<CartViewModel>());
        HostExample.idle();
        Activity page = HostExample.open("bargains");
        assertTrue(page.isFinishing());
        assertEquals("暂无加价购商品", HostExample.toast());

        // A fresh host with a null account id: a logged-out user also gets the page closed.
        HostExample.startHost();
        XmPluginHostApi.instance().setAccountId(null);
        assertTrue(HostExample.open("bargains").isFinishing());
    }

    /** Taps the offer's button and picks the style at index in the picker that opens. */
    private static Dialog choose(Activity page, int index) {
        page.findViewById(R.id.action_add_to_cart).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Fails here when the tap added at once instead of opening a picker, as it does for a
        // one-goods offer.
        assertTrue(picker.isShowing());
        ((ViewGroup) picker.findViewById(R.id.style_colors)).getChildAt(index).performClick();
        return picker;
    }

    /** The parent item id of the cart line with goodsId, read through API.getCartList; null when absent. */
    static String parentOf(long goodsId) {
        // The cart is fetched afresh on every call. Rows without a cart item are skipped, and null
        // comes back when no row has goodsId, which makes the caller's comparison with PARENT
        // fail.
        Answer<CartViewModel> cart = new Answer<>();
        API.getCartList(cart, false);
        HostExample.idle();
        for (CartViewData row : cart.result.getViewDataList()) {
            CartItem item = row.getCartItem();
            if (item != null && item.getGoodsId() == goodsId) {
                return item.getProperties().getParent_itemId();
            }
        }
        return null;
    }

    /** Keeps a request's answer. */
    static class Answer<T> implements Callback<T> {
        /**
         * Stays null when the request failed or only answered from cache.
         */
        T result;

        public void onCache(T result) {
        }

        public void onSuccess(T result, boolean fromCache) {
            this.result = result;
        }

        public void onFailure(int code, String message) {
        }
    }
}
