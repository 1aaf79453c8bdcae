/*
 * Checks routing in both directions. Urls handed to MessageReceiver.handleMessage start the
 * matching plug-in activity, with the url's query passed on as the param map. CartRouter's routes
 * out are recorded by XmPluginHostApi as opened urls, while its routes into the plug-in start an
 * activity instead. setUp runs startHost before each test, so HostExample.plugin and the host api
 * are fresh and the opened-url list starts from nothing.
 */
package com.xiaomi.cart;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;
import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginHostApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in's entry: routes into its pages, and CartRouter's routes out to the host. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        HostExample.startHost();
        app = RuntimeEnvironment.getApplication();
    }

    /** Hands url to the receiver as the host does and returns the page it started, or null. */
    private Intent route(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // Only the started intent is read and the activity is never run, so this checks routing
        // without the page's own requests.
        new MessageReceiver().handleMessage(app, HostExample.plugin, 0, intent);
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> param(Intent started) {
        // The param extra is a serialized map; the cast is unchecked, so a wrong value type only
        // fails where a value is used.
        return (Map<String, Object>) started.getSerializableExtra("param");
    }

    @Test
    public void eachRouteStartsItsPageWithItsParams() {
        assertEquals(CartPagerActivity.class.getName(), route("cart").getComponent().getClassName());
        assertEquals(CommonCouponPageActivity.class.getName(), route("coupon").getComponent().getClassName());
        assertEquals(BargainListActivity.class.getName(), route("bargains").getComponent().getClassName());

        Intent check = route("check");
        assertEquals(CartInfoConfirmActivity.class.getName(), check.getComponent().getClassName());
        // check and checkoutnew both open CartInfoConfirmActivity and are told apart by
        // checkout_type_key.
        assertEquals("MI", param(check).get("checkout_type_key"));

        Intent quick = route("checkoutnew?pid=1001&count=2");
        assertEquals(CartInfoConfirmActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("MIJIA", param(quick).get("checkout_type_key"));
        assertEquals("1001", param(quick).get("pid"));
        assertEquals("2", param(quick).get("count"));

        // The parameters value is URL-encoded JSON; the receiver decodes it, so the param holds
        // the plain text {"a":1}.
        Intent pay = route("payorders?parameters=%7B%22a%22%3A1%7D&isMI=1");
        assertEquals(PayOrdersActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("{\"a\":1}", param(pay).get("parameters"));
        assertEquals("1", param(pay).get("isMI"));
        assertEquals(true, pay.getBooleanExtra("enableTransParent", false));

        // A route the receiver does not know starts nothing.
        assertNull(route("nosuchpage?x=1"));
    }

    @Test
    public void routerHandsHostRoutesToTheHost() {
        CartRouter.openDetail("100101", 1001);
        // A pid of -1 leaves the pid out of the detail params, as the second map below shows.
        CartRouter.openDetail("100201", -1);
        CartRouter.openSearch("台灯");
        CartRouter.openOrderDetail("O1");
        CartRouter.openPay("O1", "19.90", "1");
        CartRouter.openOrderList();
        CartRouter.openMain();
        InsuranceBean insurance = TypeAdapter.INSTANCE_GSON.fromJson("{\"goods_id\":\"900101\"}", InsuranceBean.class);
        CartRouter.openInsurance(insurance, "1001_100101");
        // An empty or null url opens nothing, so ten calls give eight urls.
        CartRouter.openUrl2("");
        CartRouter.openUrl2(null);

        List<String> routes = new ArrayList<>();
        List<Map<String, Object>> params = new ArrayList<>();
        for (String url : XmPluginHostApi.instance().getOpenedUrls()) {
            // parseUrlAndParams splits a url into its route name and its query params.
            routes.add(UrlConstants.parseUrlAndParams(url).first);
            params.add(UrlConstants.parseUrlAndParams(url).second);
        }
        assertEquals(List.of("detail", "detail", "search", "orderdetail", "pay", "orderlist", "main", "insurance"), routes);
        assertEquals(Map.of("gid", "100101", "pid", "1001"), params.get(0));
        assertEquals(Map.of("gid", "100201"), params.get(1));
        assertEquals(Map.of("action", "search", "keyword", "台灯", "source", ""), params.get(2));
        assertEquals(Map.of("orderId", "O1"), params.get(3));
        assertEquals(Map.of("orderId", "O1", "payStatus", "1", "orderPrice", "19.90", "orderType", "1"), params.get(4));
        // Indexes 5 and 6 are orderlist and main, whose params are not checked.
        assertEquals(Map.of("goods_id", "900101", "num", "1", "itemId", "1001_100101"), params.get(7));

        // The plug-in's own routes come back into it instead of to the host.
        CartRouter.openCheck();
        assertEquals(CartInfoConfirmActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // openCheck started a page and added no url, so the count stays at eight.
        assertEquals(8, XmPluginHostApi.instance().getOpenedUrls().size());
    }
}
