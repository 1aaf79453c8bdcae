/*
 * Exercises PayOrdersActivity through the payorders route, with ShopServer answering order
 * requests, CashierServer answering alipay trade requests, and BillingPayProvider keeping the last
 * pay info it was given and answering as setPays tells it. Every test starts with startHost and a
 * running CashierServer, which tearDown stops. open builds the route as CartRouter does and runs
 * the page until it settles; result then requires a finished page that answered RESULT_OK. The
 * page either pays the given orderId values or first submits parameters, own-store or per-merchant
 * by isMI or buy-now by isQuickOrder, and then pays with the bank key. On any failure it finishes
 * with no result intent and shows a toast.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.SubmitMiCartResult;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.stub.cashier.BillingPayProvider;
import com.xiaomi.stub.cashier.CashierServer;
import com.xiaomi.stub.shop.ShopServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route payorders: submit or pay orders, hand the pay JSON to the host's provider, answer the caller. */
@RunWith(RobolectricTestRunner.class)
public class PayOrdersTest {

    /** The checkout's own-store (isMI 1) and per-merchant (isMI 0) submit parameters. */
    private static final String SELF = "{\"address\":\"10001\",\"bank\":\"wxpay\"}";
    /**
     * The per-merchant parameters differ only by an items list naming merchant 101.
     */
    private static final String MERCHANTS = "{\"address\":\"10001\",\"bank\":\"wxpay\",\"items\":[{\"merchant\":101}]}";

    @Before
    public void setUp() throws IOException {
        HostExample.startHost();
        CashierServer.start();
    }

    @After
    public void tearDown() {
        CashierServer.stop();
    }

    /** The route "payorders?k=v&..." as CartRouter builds it, opened and run until it settles. */
    private static Activity open(String... keyValues) {
        // Arguments are read in pairs, so open("bank", "wxpay") gives {bank=wxpay}; an odd count
        // throws ArrayIndexOutOfBoundsException.
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // generateUrlParams turns the map into the route's query string.
        return HostExample.open(UrlConstants.generateUrlParams("payorders", params));
    }

    /** The result the finished page gives its caller. */
    private static Intent result(Activity page) {
        // Only a page that paid or tried to pay finishes with RESULT_OK; the failing cases below
        // finish with no result intent.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent();
    }

    /** Unpaid orders for the selected cart goods, placed through API.submitCart; their ids. */
    private static String placeOrders(String parameters) {
        final StringBuilder ids = new StringBuilder();
        // The request is answered on the main looper, so the idle below is needed before ids holds
        // anything; on failure ids stays empty.
        API.submitCart(parameters, new Callback<SubmitMiCartResult>() {
            public void onCache(SubmitMiCartResult result) {
            }

            public void onSuccess(SubmitMiCartResult result, boolean fromCache) {
                // Several orders from one submit are joined with commas.
                ids.append(String.join(",", result.getOrders()));
            }

            public void onFailure(int code, String message) {
            }
        });
        HostExample.idle();
        return ids.toString();
    }

    @Test
    public void paysExistingOrdersWithEachBankKey() {
        // One order from the own-store submit and one from the per-merchant submit give the two
        // ids asserted next.
        String orders = placeOrders(SELF) + "," + placeOrders(MERCHANTS);
        assertEquals(2, orders.split(",").length);
        for (boolean pays : new boolean[]{false, true}) {
            // Eight runs in all: each of four bank keys with the provider failing and then paying.
            BillingPayProvider.setPays(pays);
            for (String bank : new String[]{"wxpay", "mipay", "alipay", "unionpay"}) {
                Intent back = result(open("orderId", orders, "bank", bank));
                // The pay callback reads no success key for unionpay: it always answers -1.
                assertEquals(bank + " pays=" + pays, pays && !"unionpay".equals(bank) ? 0 : -1, back.getIntExtra("code", 99));
                // The orders handed in come back unchanged, both ids included.
                assertEquals(orders, back.getStringExtra("orders"));
                // The pay info carries the second id too, so both orders are paid in one call.
                assertTrue(BillingPayProvider.getLastPayInfo().contains(orders.split(",")[1]));
            }
        }
    }

    @Test
    public void submitsThenPaysFromCartAndBuyNow() {
        BillingPayProvider.setPays(true);
        // In this shop data own-store orders start with 1001, per-merchant with 2001 and buy-now
        // with 3001.
        Intent self = result(open("parameters", SELF, "isMI", "1", "bank", "wxpay"));
        assertEquals(0, self.getIntExtra("code", 99));
        assertTrue(self.getStringExtra("orders").startsWith("1001"));
        Intent merchants = result(open("parameters", MERCHANTS, "isMI", "0", "bank", "wxpay"));
        assertTrue(merchants.getStringExtra("orders").startsWith("2001"));
        // The parameters carry their own bank value, separate from the route's bank key.
        Intent quick = result(open("parameters", "{\"pid\":\"3001\",\"count\":\"2\",\"address\":\"10001\",\"bank\":\"micash_app\"}",
                "isQuickOrder", "1", "bank", "mipay"));
        assertEquals(0, quick.getIntExtra("code", 99));
        assertTrue(quick.getStringExtra("orders").startsWith("3001"));
        // The last pay info comes from the buy-now payment and names the bought goods.
        assertTrue(BillingPayProvider.getLastPayInfo().contains("挂耳咖啡"));
        // The loading indicator was up meanwhile and is gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is the page's loading dialog, titled with loading_txt and dismissed
        // once the page finished.
        assertFalse(loading.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_txt),
                ((TextView) loading.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void alipayPaysWithTheCashiersPayInfo() throws IOException {
        // A buy-now order whose payment goes through the alipay key.
        String buyNow = "{\"pid\":\"1002\",\"count\":\"1\",\"address\":\"10001\",\"bank\":\"alipaysecurity_v11\"}";
        Intent back = result(open("parameters", buyNow, "isQuickOrder", "1", "bank", "alipay"));
        assertEquals(-1, back.getIntExtra("code", 99));
        String payInfo = BillingPayProvider.getLastPayInfo();
        // The pay info is the cashier's signed trade string, not the order JSON, and it names the
        // order paid.
        assertTrue(payInfo, payInfo.startsWith("trade_no=T") && payInfo.contains("&sign="));
        assertTrue(payInfo.contains(back.getStringExtra("orders")));
        // A cashier that does not answer leaves no pay info: the page says so and closes.
        System.setProperty(CashierServer.URL_PROPERTY, "http://127.0.0.1:1");
        Activity page = open("parameters", buyNow, "isQuickOrder", "1", "bank", "alipay");
        assertTrue(page.isFinishing());
        // No pay info means no result for the caller, only the toast.
        assertNull(shadowOf(page).getResultIntent());
        assertEquals(page.getString(R.string.toast_parse_error), HostExample.toast());
        // Nor does a cashier whose trade answer is no JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            // A 200 answer with an HTML body, so the request succeeds and only the parsing fails.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        try {
            System.setProperty(CashierServer.URL_PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
            page = open("parameters", buyNow, "isQuickOrder", "1", "bank", "alipay");
            assertTrue(page.isFinishing());
            assertEquals(page.getString(R.string.toast_parse_error), HostExample.toast());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            busy.stop(0);
        }
    }

    @Test
    public void noBankKeyFinishesWithoutPaying() {
        // The order is placed, but the host has no pay provider for a missing bank key.
        Activity page = open("parameters", SELF, "isMI", "1");
        // Without a bank key nothing is paid, so there is no result and the parse-error toast is
        // shown.
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getResultIntent());
        assertEquals(page.getString(R.string.toast_parse_error), HostExample.toast());
        // The provider was never called.
        assertNull(BillingPayProvider.getLastPayInfo());
    }

    @Test
    public void missingOrRejectedParamsFinishAtOnce() {
        Activity noParam = HostExample.run(PayOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayOrdersActivity.class));
        // No extras, no params, an orderId without a bank, a bank without parameters or orderId,
        // and parameters without isMI or isQuickOrder must all be refused.
        Activity[] pages = {noParam, open(), open("orderId", "1001000001"), open("bank", "wxpay", "isMI", "1"),
                open("parameters", SELF, "bank", "wxpay")};
        for (Activity page : pages) {
            assertTrue(page.isFinishing());
            assertNull(shadowOf(page).getResultIntent());
        }
        // No dialog at all means none of these pages got as far as showing the loading indicator.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(BillingPayProvider.getLastPayInfo());
    }

    @Test
    public void serverErrorFinishesWithItsMessage() {
        // ShopServer knows no order 42, and its error message is shown as the toast.
        Activity unknown = open("orderId", "42", "bank", "wxpay");
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getResultIntent());
        assertEquals("订单不存在", HostExample.toast());
        // A refused submit answers without data.
        Activity refused = open("parameters", "{\"address\":\"99999\",\"bank\":\"wxpay\"}", "isMI", "1", "bank", "wxpay");
        assertTrue(refused.isFinishing());
        assertEquals("收货地址不存在", HostExample.toast());
        // With the shop offline, the toast is the network-error message instead of a server
        // message.
        ShopServer.instance().setOffline(true);
        Activity offline = open("orderId", "42", "bank", "wxpay");
        assertTrue(offline.isFinishing());
        assertEquals(offline.getString(R.string.message_network_error), HostExample.toast());
        // None of these cases reached the provider.
        assertNull(BillingPayProvider.getLastPayInfo());
    }
}
