package com.xiaomi.cart;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service-buy page as the host starts it: service 9001 (a warranty) for cart line 1001_100101. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBuyWebTest {

    @Before
    public void setUp() {
        HostExample.startHost();
        // The host shows this page from the cart's service link, so the plug-in has been entered.
        HostExample.open("cart");
    }

    @Test
    public void loadsThePageAndBuysTheServiceUnderItsParent() throws IOException {
        // The temporary file gives the WebView a real local page, and deleteOnExit removes it when
        // the test JVM ends.
        File html = File.createTempFile("service", ".html");
        html.deleteOnExit();
        Files.write(html.toPath(), "<html><body>一年延保</body></html>".getBytes("UTF-8"));
        String url = "file://" + html.getAbsolutePath();
        Activity page = HostExample.run(ServiceBuyWebActivity.class, service(url));
        // Robolectric's shadow WebView records the url given to loadUrl without rendering it.
        // Equality means the "key_service_buy_url" extra reached loadUrl unchanged.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.service_buy_webView)).getLastLoadedUrl());

        page.findViewById(R.id.service_buy_button).performClick();
        // XmPluginHostApi posts shop answers to the main looper, so the test idles here before it
        // looks at the result.
        HostExample.idle();
        // A successful buy is expected to close the page.
        assertTrue(page.isFinishing());
        // The parent must be the cart line passed as "key_service_item_id".
        assertEquals("1001_100101", BargainListTest.parentOf(900101));
        // getRecords returns a fresh copy on each call, so the last element is read from a
        // snapshot. The record itself is passed as the assertion message so that a failure prints
        // it.
        String last = XmPluginHostApi.instance().getRecords().get(XmPluginHostApi.instance().getRecords().size() - 1);
        // 100101 is the "key_service_buy_parent_gid" extra and 1001 is
        // "key_service_buy_parent_pid", joined as gid-pid after the record's other fields.
        assertTrue(last, last.endsWith("pakage_gather,100101-1001"));
    }

    @Test
    public void refusedOrFailedBuyStaysNoExtrasAndBackLeaves() {
        // The service is put in the cart once beforehand and the answer is ignored, so the page's
        // own buy hits the one-item limit and is refused.
        API.addToCart("9001", "1001_100101", "1", new BargainListTest.Answer<APIStatusInfoBean>());
        // With about:blank nothing is fetched; this test checks only the buy button.
        Activity page = HostExample.run(ServiceBuyWebActivity.class, service("about:blank"));
        page.findViewById(R.id.service_buy_button).performClick();
        HostExample.idle();
        assertEquals("该商品已加入，最多可购买 1 件", HostExample.toast());
        // A refusal shows the server's message and keeps the page open.
        assertFalse(page.isFinishing());
        // Offline makes the server call fail, which takes the failure path and its generic retry
        // toast instead of a server message.
        ShopServer.instance().setOffline(true);
        page.findViewById(R.id.service_buy_button).performClick();
        HostExample.idle();
        assertEquals("购买失败，请重试", HostExample.toast());
        assertFalse(page.isFinishing());
        // The flag is reset here so that the no-extras case below gets the server's own "missing
        // product" answer and not the offline failure.
        ShopServer.instance().setOffline(false);

        // Started with no extras: nothing is loaded and the server refuses a buy without a product.
        page = HostExample.run(ServiceBuyWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceBuyWebActivity.class));
        // null means loadUrl was never called, because no url extra was given.
        assertNull(shadowOf((WebView) page.findViewById(R.id.service_buy_webView)).getLastLoadedUrl());
        page.findViewById(R.id.service_buy_button).performClick();
        HostExample.idle();
        assertEquals("缺少商品", HostExample.toast());
        assertFalse(page.isFinishing());
        // The back button comes from the common library's title bar and closes the page even after
        // failed buys.
        page.findViewById(com.xiaomi.common.R.id.title_bar_return).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Builds the intent the host would send. Only the url changes between tests; the pid, item and
     * parent keys are fixed to the service and cart line named in the class comment.
     */
    private static Intent service(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBuyWebActivity.class);
        intent.putExtra("key_service_buy_url", url);
        intent.putExtra("key_service_buy_pid", "9001");
        intent.putExtra("key_service_item_id", "1001_100101");
        intent.putExtra("key_service_buy_parent_gid", "100101");
        intent.putExtra("key_service_buy_parent_pid", "1001");
        return intent;
    }
}
