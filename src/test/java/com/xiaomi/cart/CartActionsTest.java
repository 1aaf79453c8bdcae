/*
 * Robolectric tests of the cart page's taps that open other pages. They run on a tall screen, so
 * every row is laid out and shown. Each test starts a host, sometimes on edited shop data written
 * by startHost, and may set selection on the shop's side with select before opening the page. It
 * then taps views located by id and tag through tap and find. Results are read from the host's
 * opened-URL list via opened, the page fragment's view model via parents, or the next started
 * activity via assertCheckout. tearDown clears the data property that startHost sets.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.Recommend;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainItemBean;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cart screen's taps that lead elsewhere: product, merchant, search, recommendations, add-on
 * offers and checkout. A tall screen lays out every row of the default cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CartActionsTest {

    /**
     * Item ids of lines in the default cart, used for selection, parent checks and the expected
     * insurance link.
     */
    private static final String LAMP = "1001_100101";
    private static final String HUMIDIFIER = "2001_200101";

    @After
    public void tearDown() {
        // startHost leaves the data property set. Clearing it after each test keeps later tests on
        // the default data.
        System.clearProperty(ShopServer.DATA_PROPERTY);
    }

    /** Taps the first shown view with this id whose tag (or tag under its id) passes the check. */
    private static void tap(View root, int id, Predicate<Object> tag) {
        // Fails with a message when no shown view matches. It idles after the click, so navigation
        // and requests finish before the caller checks.
        View view = find(root, id, tag);
        assertNotNull("no view to tap", view);
        view.performClick();
        HostExample.idle();
    }

    private static View find(View view, int id, Predicate<Object> tag) {
        // A view that isn't shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // The view matches when either its plain tag or the tag stored under its own id passes the
        // check. The search is depth-first in child order, so the first match in layout order
        // wins.
        if (view.getId() == id && (tag.test(view.getTag()) || tag.test(view.getTag(id)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Predicate<Object> item(int pid) {
        // Matches rows whose tag is a CartItem with the given pid; any other tag fails.
        return tag -> tag instanceof CartItem && ((CartItem) tag).getPid() == pid;
    }

    private static View root(Activity page) {
        return page.getWindow().getDecorView();
    }

    /** The host pages opened so far, as "route {sorted params}". */
    private static List<String> opened() {
        List<String> out = new ArrayList<>();
        for (String url : XmPluginHostApi.instance().getOpenedUrls()) {
            // Route and params are split out, and the params go into a TreeMap so their order is
            // fixed. For example, the lamp's detail page reads "detail {gid=100101, pid=1001}".
            out.add(UrlConstants.parseUrlAndParams(url).first + " "
                    + new TreeMap<>(UrlConstants.parseUrlAndParams(url).second));
        }
        return out;
    }

    /** Sets the selection on the shop's side before the page opens. */
    private static void select(String itemId, boolean selected) throws IOException {
        JsonObject p = new JsonObject();
        // The shop's Cart/Sel handler takes the item ids as JSON array text inside a string
        // property, plus status 1 to select or 0 to unselect.
        p.addProperty("sel_itemid_list", "[\"" + itemId + "\"]");
        p.addProperty("sel_status", selected ? 1 : 0);
        ShopServer.instance().handle("Cart", "Sel", p);
    }

    /** The parent item id of each goods row in the shown cart, by pid. */
    private static Map<Integer, String> parents(Activity page) {
        // The cart page's first fragment holds the view model. Only sub-item rows are collected,
        // keyed by pid, so main items are absent and get returns null for them.
        CartPagerFragment fragment = (CartPagerFragment) ((FragmentActivity) page)
                .getSupportFragmentManager().getFragments().get(0);
        Map<Integer, String> parents = new TreeMap<>();
        for (CartViewData row : fragment.getViewModel().getViewDataList()) {
            CartItem item = row.getCartItem();
            if (item != null && row.getViewType() == Constants.VIEW_TYPE_SUB_ITEM) {
                parents.put(item.getPid(), item.getProperties().getParent_itemId());
            }
        }
        return parents;
    }

    /** Starts the host on the default shop data with one piece of text replaced. */
    private static void startHost(String from, String to) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(ShopServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        // Guards that the text to replace exists, so a change in the default data fails here
        // instead of quietly testing the default. replace changes every occurrence, not just the
        // first.
        assertTrue(json.contains(from));
        File data = File.createTempFile("shop", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
        System.setProperty(ShopServer.DATA_PROPERTY, data.getPath());
        HostExample.startHost();
    }

    @Test
    public void opensProductMerchantAndSearch() throws IOException {
        // Coffee gets no detail page (gid "0"): its name is searched instead.
        startHost("\"gid\": \"300101\"", "\"gid\": \"0\"");
        // Unselected, the humidifier's shop is short of free postage and offers to add more.
        select(HUMIDIFIER, false);
        Activity page = HostExample.open("cart");

        // The lamp's price area opens its detail page. The coffee's, with gid "0", opens a search
        // by its name instead.
        tap(root(page), R.id.price_area, item(1001));
        tap(root(page), R.id.price_area, item(3001));
        // Next come the merchant header of shop 101, the free-postage notice, whose tag is a
        // String, and the lamp's insurance action.
        tap(root(page), R.id.merchant, tag -> tag instanceof MerchantBean && ((MerchantBean) tag).getId() == 101);
        tap(root(page), R.id.apply_coupon_action, tag -> tag instanceof String);
        tap(root(page), R.id.action_text, tag -> tag instanceof InsuranceBean);

        // opened lists URLs in the order they were opened, so the expected list follows the taps.
        assertEquals(List.of("detail {gid=100101, pid=1001}",
                "search {action=search, keyword=挂耳咖啡 20 包, source=}",
                "merchant {id=101}",
                "joinmoregoods {lefttotal=8800.0, merchantid=101}",
                "insurance {goods_id=900101, itemId=" + LAMP + ", num=1}"), opened());
    }

    @Test
    public void addsAddOnOffersAndOpensRecommendations() throws IOException {
        // A one-style offer on the coffee too.
        startHost("\"offers\": [", "\"offers\": [{\"act_id\": \"A3001\", \"parent_pid\": 3001, \"name\": \"oats\","
                + " \"sale_price\": 19.9, \"max_num\": 1, \"kind\": \"bargain\", \"goods\": [300201]},");
        Activity page = HostExample.open("cart");
        // The lamp's own add-on and a one-style offer go straight into the cart under their goods.
        tap(root(page), R.id.action_text, tag -> tag instanceof YouPinBargainItemBean);
        assertEquals(LAMP, parents(page).get(9002));
        // isSelectable false marks the one-style offer that adds without a picker; its goods row
        // 3002 lands under the coffee line.
        tap(root(page), R.id.action_text, tag -> tag instanceof BargainBean && !((BargainBean) tag).isSelectable());
        assertEquals("3001_300101", parents(page).get(3002));

        // The humidifier's offer has two styles: the picker adds the chosen one.
        tap(root(page), R.id.action_text, tag -> tag instanceof BargainBean && ((BargainBean) tag).isSelectable());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ViewGroup styles = picker.findViewById(R.id.style_colors);
        // Index 1 is the second style; the checks below expect 2004 added and 2003 left out.
        styles.getChildAt(1).performClick();
        picker.findViewById(R.id.action).performClick();
        HostExample.idle();
        assertFalse(picker.isShowing());
        assertEquals(HUMIDIFIER, parents(page).get(2004));
        assertNull(parents(page).get(2003));

        // The empty cart shows recommendations; a tap opens the product, the button the shop.
        ShopServer.instance().handle("Cart", "Flush", null);
        page = HostExample.open("cart");
        tap(root(page), R.id.recommend_list_goods, tag -> tag instanceof Recommend && ((Recommend) tag).getGid() == 100201);
        tap(root(page), R.id.buy_now_action, tag -> true);
        // The add-on taps earlier in this test opened no URLs, so only these two are listed.
        assertEquals(List.of("detail {gid=100201, pid=1002}", "main {}"), opened());
    }

    @Test
    public void checkoutHandsTheSelectedStoreBackIntoThePlugin() throws IOException {
        // On the default data both stores have a selected item, so checkout first asks which store
        // to pay.
        HostExample.startHost();
        // Both stores selected: the choice dialog's pay row picks one.
        Activity page = HostExample.open("cart");
        tap(root(page), R.id.tv_submit, tag -> true);
        Dialog choice = ShadowDialog.getLatestDialog();
        // Each pay row's tag is its checkout type string. Picking one closes the dialog and starts
        // that checkout.
        tap(choice.getWindow().getDecorView(), R.id.payment, "MIJIA"::equals);
        assertFalse(choice.isShowing());
        assertCheckout("MIJIA");

        // The own store alone goes straight to its checkout.
        select(HUMIDIFIER, false);
        page = HostExample.open("cart");
        tap(root(page), R.id.tv_submit, tag -> true);
        assertCheckout("MI");

        // Nothing selected: a notice, no checkout.
        select(LAMP, false);
        page = HostExample.open("cart");
        tap(root(page), R.id.tv_submit, tag -> true);
        // The toast has its own view, so its text is read from that view's title.
        TextView notice = ShadowToast.getLatestToast().getView().findViewById(R.id.title);
        assertEquals(page.getString(R.string.cart_no_goods_selected), notice.getText().toString());
        // No activity was started for the empty selection.
        assertNull(HostExample.runNextStarted());
    }

    private static void assertCheckout(String type) {
        // The next started activity must be the confirm page and must still be open once started.
        // Its "param" map must carry the expected type under checkout_type_key.
        Activity checkout = HostExample.runNextStarted();
        assertTrue(checkout instanceof CartInfoConfirmActivity);
        assertEquals(type, ((Map<?, ?>) checkout.getIntent().getSerializableExtra("param")).get("checkout_type_key"));
        assertFalse(checkout.isFinishing());
    }
}
