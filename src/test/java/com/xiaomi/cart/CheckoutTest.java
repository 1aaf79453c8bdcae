/*
 * Drives the checkout page (CartInfoConfirmActivity) under Robolectric against the in-process shop
 * server, checking what it shows and the order JSON it sends. Pages open by route through open(),
 * and rows of the confirm list are reached by view type through rows(), which needs every row laid
 * out. The coupon page and the pay-orders page, which the checkout starts for a result, are run by
 * HostExample.run. Their results are handed back through the Robolectric shadow. shopData() points
 * the shop at an edited copy of the default data before a page opens.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.gson.pojo.bean.ProductDeliveryBean;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewholder.CartBaseViewHolder;
import com.xiaomi.cart.widget.CartGoodsCountView;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.stub.cashier.BillingPayProvider;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout page: from the cart, buy now, coupon, address, submit. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CheckoutTest {

    @Before
    public void setUp() {
        HostExample.startHost();
    }

    @After
    public void tearDown() {
        // Clears the property shopData() sets, which names the edited data file.
        System.clearProperty(ShopServer.DATA_PROPERTY);
    }

    @Test
    public void checkoutShowsTheSelectedGoodsOfOwnStoreOrOtherMerchants() {
        // Route check shows the own-store goods (the lamp) and checkoutnew the other merchants'
        // goods (the humidifier), each with only selected goods. The total of 179 is the lamp's
        // 199 less the 20 the cart shows as saved.
        CartInfoConfirmActivity page = open("check");
        String text = HostExample.visibleText(page);
        assertTrue(text, text.contains("张三 138****0000\n北京 北京市 海淀区 清河街道 示例路 1 号院 2 号楼 301\nWeChat Pay\n"));
        assertTrue(text, text.contains("示例/示例优选自营\n"));
        assertTrue(text, text.contains("智能台灯 Pro\n¥\n199\nx1\n"));
        assertTrue(text, text.contains("Coupons\n1 available\nPayment\n在线支付\nDelivery time\n不限送货时间\nInvoice\n个人电子发票\n"));
        assertFalse(text, text.contains("香薰加湿器"));
        assertEquals("179", price(page));
        // The default address gets no notice dialog.
        assertNull(ShadowDialog.getLatestDialog());

        page = open("checkoutnew");
        text = HostExample.visibleText(page);
        assertTrue(text, text.contains("极简家居旗舰店\n"));
        assertTrue(text, text.contains("香薰加湿器\n¥\n129\nx1\n"));
        assertFalse(text, text.contains("智能台灯 Pro"));
        assertNotNull(row(page, Constants.VIEW_TYPE_NOTE));
        assertEquals("129", price(page));
    }

    @Test
    public void buyNowOfOnePidTakesItsCountFromThePage() {
        // A pid in the route buys that one product now, outside the cart, starting at count 1.
        CartInfoConfirmActivity page = open("checkoutnew?pid=1001");
        String text = HostExample.visibleText(page);
        assertTrue(text, text.contains("Shop\n"));
        assertTrue(text, text.contains("智能台灯 Pro\n"));
        assertEquals("179", price(page));
        CartGoodsCountView count = find(row(page, Constants.VIEW_TYPE_GOODS), CartGoodsCountView.class);
        // Plus on the goods row's stepper doubles the total to 358 (2 × 179) and shows count 2.
        count.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("358", price(page));
        assertTrue(HostExample.visibleText(page).contains("智能台灯 Pro\n¥\n199\n2\n"));
    }

    @Test
    public void choosingACouponChangesThePriceAndOneThatDoesNotApplyIsRefused() {
        CartInfoConfirmActivity page = open("check");
        // SELF10 takes 10 off: 179 becomes 169.
        chooseCoupon(page, 0, "SELF10");
        assertEquals("169", price(page));
        assertTrue(HostExample.visibleText(page).contains("Coupons\n1 used\n-¥10\n"));

        // buy now lists the coupons whose scope takes the product; the amount is checked on choosing
        page = open("checkoutnew?pid=1001");
        // In buy-now, ALL30 is listed, but 179 is below its 200 minimum. Choosing it shows that
        // message and closes the checkout.
        chooseCoupon(page, 0, "ALL30");
        assertEquals("未满足优惠券使用条件：满 200 元可用", HostExample.toast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAddressRowOpensTheHostAddressPageAndItsResultIsShown() throws IOException {
        // A second address, 10002, is added to the data; 10001 is still the one shown.
        shopData(d -> d.getAsJsonArray("addresses").add(JsonParser.parseString("{\"address_id\": \"10002\", "
                + "\"consignee\": \"李四\", \"tel\": \"139****1111\", \"province\": \"上海\", \"city\": \"上海市\", "
                + "\"district\": \"浦东新区\", \"area\": \"张江镇\", \"address\": \"科苑路 8 号\"}")));
        CartInfoConfirmActivity page = open("check");
        // The address row opens the host's address page by URL, carrying the current addressId,
        // rather than starting an activity.
        row(page, Constants.VIEW_TYPE_ADDRESS).performClick();
        String url = last(XmPluginHostApi.instance().getOpenedUrls());
        assertTrue(url, url.startsWith("address?") && url.contains("addressId=10001"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // The host's pick arrives as request code 1 with addressId 10002. The page reloads that
        // address, and it also goes into the submitted order.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("addressId", "10002"));
        HostExample.idle();
        String text = HostExample.visibleText(page);
        assertTrue(text, text.contains("李四 139****1111\n上海 上海市 浦东新区 张江镇 科苑路 8 号\n"));
        assertEquals("10002", submit(page).get("address").getAsString());
    }

    @Test
    public void submitHandsPayOrdersBackIntoThePluginAndReadsItsResult() {
        CartInfoConfirmActivity page = open("check");
        // The returned orders extra is the order id expected in the host's pay URL, along with
        // price 179 and type 0.
        Intent result = submitAndPay(page);
        assertEquals(-1, result.getIntExtra("code", 0));
        // not paid: the host's pay page opens for the new order and the checkout closes
        String url = last(XmPluginHostApi.instance().getOpenedUrls());
        assertTrue(url, url.startsWith("pay?") && url.contains("orderId=" + result.getStringExtra("orders"))
                && url.contains("orderPrice=179") && url.contains("orderType=0"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void submitWithoutAnAddressOrCheckoutOfNoSelectedGoodsIsRefused() throws IOException {
        // An empty addresses array puts the add-address prompt right after the bar text at the top
        // of the page.
        shopData(d -> d.add("addresses", new JsonArray()));
        CartInfoConfirmActivity page = open("check");
        assertTrue(HostExample.visibleText(page).startsWith("Confirm order\nPay\n¥\n179\nSubmit order\nAdd a delivery address\n"));
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please add a delivery address", HostExample.toast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // With no address at all, the row opens addressdetail instead of the address picker.
        row(page, Constants.VIEW_TYPE_ADDRESS).performClick();
        assertEquals("addressdetail", last(XmPluginHostApi.instance().getOpenedUrls()));

        // With no cart line selected, checkoutnew refuses with a toast and finishes at once.
        shopData(d -> {
            for (JsonElement line : d.getAsJsonArray("cart")) {
                line.getAsJsonObject().addProperty("selected", false);
            }
        });
        page = open("checkoutnew");
        assertEquals("请选择要结算的商品", HostExample.toast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void goodsTheAddressCannotGetAreListedAndTheAddressCanBeChanged() throws IOException {
        // Marking products[0] as not deliverable to 北京 makes a notice listing the lamp appear as
        // soon as the page loads.
        shopData(d -> d.getAsJsonArray("products").get(0).getAsJsonObject().add("no_delivery", JsonParser.parseString("[\"北京\"]")));
        CartInfoConfirmActivity page = open("check");
        MLAlertDialog notice = (MLAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Some items cannot be delivered to this address",
                ((TextView) notice.findViewById(com.xiaomi.common.R.id.alertTitle)).getText().toString());
        ListView goods = notice.getListView();
        assertTrue(goods.isShown());
        assertEquals(1, goods.getChildCount());
        assertEquals("智能台灯 Pro", ((TextView) goods.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        assertEquals("Not deliverable", ((TextView) goods.getChildAt(0).findViewById(R.id.item_status)).getText().toString());
        // button1 on the notice goes to the address picker.
        notice.findViewById(com.xiaomi.common.R.id.button1).performClick();
        HostExample.idle();
        assertTrue(last(XmPluginHostApi.instance().getOpenedUrls()).startsWith("address?"));

        // a cancelled address pick still reloads the address and its notice; cancelling that closes the checkout
        page.onActivityResult(1, Activity.RESULT_CANCELED, null);
        HostExample.idle();
        notice = (MLAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.cancel();
        HostExample.idle();
        assertTrue(page.isFinishing());

        // With two merchants the goods of the first one keep their image.
        shopData(d -> {
            // Selecting cart[4] adds a second merchant, and products[3] is also barred from 北京.
            // The notice's adapter item 0 is checked for the 2001 goods image.
            d.getAsJsonArray("cart").get(4).getAsJsonObject().addProperty("selected", true);
            d.getAsJsonArray("products").get(3).getAsJsonObject().add("no_delivery", JsonParser.parseString("[\"北京\"]"));
        });
        open("checkoutnew");
        ListAdapter undeliverable = ((MLAlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals("http://localhost/shop-static/goods/2001.png",
                ((ProductDeliveryBean.ItemsBean) undeliverable.getItem(0)).getGoodsImage());
    }

    @Test
    public void payWayDeliveryTimeInvoiceAndNoteGoIntoTheOrder() {
        CartInfoConfirmActivity page = open("checkoutnew");
        // Clicking the second payment row sets the bank. Settings rows are indexed 0 coupons, 1
        // payment, 2 delivery time and 3 invoice, as the shown text orders them.
        rows(page, Constants.VIEW_TYPE_PAY_WAY).get(1).findViewById(R.id.item_pay_way).performClick();
        List<View> settings = rows(page, Constants.VIEW_TYPE_CONFIG);
        // OK keeps a pick, while Cancel or back drops it. Delivery and invoice both go to item 1,
        // and the invoice choice adds a title field. The cancelled invoice pick of 0 and the
        // backed-out delivery pick of 0 leave both at item 1.
        choose(settings.get(2), 1, true);
        choose(settings.get(3), 1, true);
        choose(settings.get(3), 0, false);
        choose(settings.get(2), 0, null);
        String text = HostExample.visibleText(page);
        assertTrue(text, text.contains("Delivery time\n只工作日送货\nInvoice\n单位电子发票\nInvoice title\n"));

        // A company invoice without a title blocks submit with a hint and starts nothing.
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please enter the invoice title", HostExample.toast());
        assertNull(shadowOf(page).getNextStartedActivity());

        find(rows(page, Constants.VIEW_TYPE_CONFIG).get(3), EditText.class).setText("示例公司");
        find(row(page, Constants.VIEW_TYPE_NOTE), EditText.class).setText("请周末送");
        // items holds one object per merchant with its choices and note; assertEquals on
        // JsonElement compares the whole tree.
        JsonObject order = submit(page);
        assertEquals("alipaysecurity_v11", order.get("bank").getAsString());
        assertEquals(JsonParser.parseString("[{\"merchant\":101,\"invoice\":2,\"delivertime\":2,\"descr\":\"请周末送\","
                + "\"bestTime\":2,\"invoiceTitle\":\"示例公司\"}]"), order.get("items"));
    }

    @Test
    public void aRecycledInvoiceRowWritesTheTitleOfItsOwnMerchantOnly() throws IOException {
        // With two merchants, config rows 0–3 belong to the first and 4–7 to the second, so 3 and
        // 7 are their invoice rows.
        shopData(d -> d.getAsJsonArray("cart").get(4).getAsJsonObject().addProperty("selected", true));
        CartInfoConfirmActivity page = open("checkoutnew");
        choose(rows(page, Constants.VIEW_TYPE_CONFIG).get(3), 1, true);
        choose(rows(page, Constants.VIEW_TYPE_CONFIG).get(7), 1, true);
        List<View> settings = rows(page, Constants.VIEW_TYPE_CONFIG);
        find(settings.get(3), EditText.class).setText("甲公司");
        // The first merchant's invoice row scrolls away and is bound to the second merchant's.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.confirm_recycler_view);
        // Rebinding the first holder to the second merchant's position reuses the same EditText.
        // Text typed after that must reach only the second merchant, leaving the first title as
        // typed before.
        CartBaseViewHolder first = (CartBaseViewHolder) list.getChildViewHolder(settings.get(3));
        page.getAdapter().bindViewHolder(first, list.getChildAdapterPosition(settings.get(7)));
        find(first.itemView, EditText.class).setText("乙公司");
        JsonArray items = submit(page).getAsJsonArray("items");
        assertEquals("甲公司", items.get(0).getAsJsonObject().get("invoiceTitle").getAsString());
        assertEquals("乙公司", items.get(1).getAsJsonObject().get("invoiceTitle").getAsString());
    }

    @Test
    public void eachMerchantKeepsItsOwnCouponAndSeveralPaidOrdersOpenTheOrderList() throws IOException {
        shopData(d -> d.getAsJsonArray("cart").get(4).getAsJsonObject().addProperty("selected", true));
        CartInfoConfirmActivity page = open("checkoutnew");
        // 129 + 138 gives 267. HOME5 and COFFEE8 take off 13, giving 254, and clearing the first
        // merchant's coupon gives back 5, for 259.
        assertEquals("267", price(page));
        chooseCoupon(page, 0, "HOME5");
        chooseCoupon(page, 1, "COFFEE8");
        assertEquals("254", price(page));
        chooseCoupon(page, 0, null);
        assertEquals("259", price(page));

        // setPays(true) makes the cashier pay. Two comma-separated order ids and the 259 paid then
        // lead the host to open the order list.
        BillingPayProvider.setPays(true);
        Intent result = submitAndPay(page);
        assertEquals(0, result.getIntExtra("code", -1));
        assertEquals(2, result.getStringExtra("orders").split(",").length);
        assertTrue(BillingPayProvider.getLastPayInfo().contains("\"amount\":\"259\""));
        assertEquals("orderlist", last(XmPluginHostApi.instance().getOpenedUrls()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void buyNowOrdersItsCountWithItsCouponAndAPaidOrderOpensItsDetail() {
        CartInfoConfirmActivity page = open("checkoutnew?pid=1001");
        // Count 2 gives 358, and SELF10 brings it to 348, the amount paid. A single paid order
        // opens its own detail URL instead of the list.
        find(row(page, Constants.VIEW_TYPE_GOODS), CartGoodsCountView.class).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chooseCoupon(page, 0, "SELF10");
        assertEquals("348", price(page));

        BillingPayProvider.setPays(true);
        Intent result = submitAndPay(page);
        assertEquals(0, result.getIntExtra("code", -1));
        assertTrue(BillingPayProvider.getLastPayInfo().contains("\"amount\":\"348\""));
        assertEquals("orderdetail?orderId=" + result.getStringExtra("orders"), last(XmPluginHostApi.instance().getOpenedUrls()));
    }

    @Test
    public void aCheckoutTheServerCannotAnswerSaysSoAndStays() {
        // Offline, the load fails with a toast, but the page stays open with its loading view
        // shown.
        ShopServer.instance().setOffline(true);
        CartInfoConfirmActivity page = open("check");
        assertEquals("Could not load the order, please try again", HostExample.toast());
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.loading).isShown());
    }

    static CartInfoConfirmActivity open(String route) {
        // The cast fails for a route that lands on another activity.
        Activity page = HostExample.open(route);
        return (CartInfoConfirmActivity) page;
    }

    /** Starts the shop on the default data as edit changes it (a temp data file). */
    static void shopData(Consumer<JsonObject> edit) throws IOException {
        // Reads the default file on every call, so each edit starts from the defaults rather than
        // from an earlier shopData.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ShopServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        File file = File.createTempFile("shop-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property names the edited temp file, which is deleted when the JVM exits. reset() is
        // called only after the property is set.
        System.setProperty(ShopServer.DATA_PROPERTY, file.getPath());
        ShopServer.reset();
    }

    /**
     * Taps the coupon row (of the index-th merchant), picks the coupon with that code on the coupon
     * page (null: none) and hands its result back.
     */
    static void chooseCoupon(CartInfoConfirmActivity page, int index, String code) {
        int seen = 0;
        for (View setting : rows(page, Constants.VIEW_TYPE_CONFIG)) {
            View item = setting.findViewById(R.id.cart_config_container);
            // Only rows whose tagged CartConfigInfo has pay type 1 are counted. Because of the &&
            // order, seen grows only on those rows, and the index-th one is clicked.
            if (item.getTag() != null && ((CartConfigInfo) item.getTag()).getPayType() == 1 && seen++ == index) {
                item.performClick();
            }
        }
        // The coupon page must have been started for request code 2. It is then run, and the
        // coupon whose tag has the given code is tapped.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        CartCouponPageActivity coupons = HostExample.run(CartCouponPageActivity.class, started.intent);
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.coupon_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (code != null && code.equals(((CouponsBean.Coupon) item.getTag()).getCode())) {
                item.performClick();
            }
        }
        // For null, tv_coupon_desc is tapped, which is expected to finish the page without a
        // coupon.
        if (code == null) {
            coupons.findViewById(R.id.tv_coupon_desc).performClick();
        }
        assertTrue(coupons.isFinishing());
        // The coupon page's result is fed back to the checkout, and the looper idles so the new
        // price shows.
        shadowOf(page).receiveResult(started.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        HostExample.idle();
    }

    /** Taps a setting row, checks item at in its dialog's list and closes it with OK, Cancel or (null) back. */
    static void choose(View setting, int at, Boolean ok) {
        setting.findViewById(R.id.cart_config_container).performClick();
        MLAlertDialog dialog = (MLAlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertTrue(list.isShown());
        // The list item is clicked in place; the dialog must still be showing afterwards, because
        // only its buttons or back close it.
        list.performItemClick(list.getChildAt(at), at, at);
        assertTrue(dialog.isShowing());
        if (ok == null) {
            dialog.cancel();
        } else {
            // button1 is OK and button2 is Cancel, as the tests use them.
            dialog.findViewById(ok ? com.xiaomi.common.R.id.button1 : com.xiaomi.common.R.id.button2).performClick();
        }
        HostExample.idle();
    }

    /** Submits, runs the pay-orders page it starts for request code 3 and hands its result back. */
    static Intent submitAndPay(CartInfoConfirmActivity page) {
        // Submit must start PayOrdersActivity for request code 3. It runs until it finishes, its
        // result goes back to the checkout, and that same result is returned.
        page.findViewById(R.id.tv_submit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(PayOrdersActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity pay = HostExample.run(PayOrdersActivity.class, started.intent);
        assertTrue(pay.isFinishing());
        shadowOf(page).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return shadowOf(pay).getResultIntent();
    }

    /** Submits the order; the "parameters" JSON handed to payorders. */
    static JsonObject submit(CartInfoConfirmActivity page) {
        // Reads the intent that submit starts without running it; its param map holds the order
        // JSON under parameters.
        page.findViewById(R.id.tv_submit).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        HashMap<?, ?> param = (HashMap<?, ?>) started.getSerializableExtra("param");
        return JsonParser.parseString((String) param.get("parameters")).getAsJsonObject();
    }

    static String last(List<String> list) {
        // Returns null for an empty list.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The shown total to pay in the bottom bar. */
    static String price(Activity page) {
        String text = HostExample.visibleText(page);
        // Skips the 6 characters of "Pay", newline, "¥", newline, then reads up to the next
        // newline; "Pay\n¥\n179\n" gives 179.
        int at = text.indexOf("Pay\n¥\n") + 6;
        return text.substring(at, text.indexOf('\n', at));
    }

    /** The view of the first row of that type, or null. */
    static View row(CartInfoConfirmActivity page, int type) {
        List<View> views = rows(page, type);
        return views.isEmpty() ? null : views.get(0);
    }

    static List<View> rows(CartInfoConfirmActivity page, int type) {
        // 50 ms of idle lets a changed list lay out first. Every matching position must have a
        // holder, so a row off screen would fail here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets a changed list lay out
        RecyclerView list = (RecyclerView) page.findViewById(R.id.confirm_recycler_view);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            if (page.getAdapter().getItemViewType(i) == type) {
                views.add(list.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        return views;
    }

    /**
     * Depth-first: the view itself, then its children in order; the first match wins.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
