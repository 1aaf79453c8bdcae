/*
 * Drives the coupon route through HostExample and checks what the coupon page's RecyclerView shows
 * for the data ShopServer serves. Each test calls HostExample.startHost before open, because open
 * hands the route to the receiver that startHost creates. The page and list fields are set by open
 * and then read by the row, text and count helpers, so they must be refreshed after every open.
 * Rows are read by scrolling each position into view first, since a RecyclerView only has holders
 * for rows it has laid out.
 */
package com.xiaomi.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.cart.utils.Utils;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route coupon: the user's valid coupons, and the used or expired ones page by page. */
@RunWith(RobolectricTestRunner.class)
public class CouponPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CommonCouponPageActivity page;
    private RecyclerView list;

    /**
     * Needs a prior HostExample.startHost; if the route starts no page, page is null and the
     * findViewById call throws.
     */
    private void open() {
        page = (CommonCouponPageActivity) HostExample.open("coupon");
        list = (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    private void click(int tab) {
        // performClick only queues the tab's work; idle drains it so the new tab's rows are bound
        // before anyone counts them.
        page.findViewById(tab).performClick();
        HostExample.idle();
    }

    private View row(int position) {
        // scrollToPosition only requests a layout, and findViewHolderForAdapterPosition returns
        // null for a row not yet laid out, so the idle between them is required.
        list.scrollToPosition(position);
        HostExample.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private static String day(long now, double days) {
        // Times are in seconds, so a day is 86400; for example days 0.5 gives now + 43200, and -5
        // gives now - 432000, rounded to whole seconds.
        return Utils.formatTime(now + Math.round(days * 86400));
    }

    @Test
    public void validCouponsShowAmountConditionAndDates() {
        // Seconds, not milliseconds, to match the units day adds to.
        long now = System.currentTimeMillis() / 1000;
        HostExample.startHost();
        open();
        // Amount, condition, and the days from now it starts and ends (stubs/shop-data.json).
        Object[][] valid = {{"10", "限自营商品，满 100 元可用", -5, 30}, {"30", "全场通用，满 200 元可用", -10, 0.5},
                {"5", "限极简家居旗舰店，满 50 元可用", -1, 15}, {"8", "限挂耳咖啡使用", -2, 20}};
        assertEquals(valid.length, count());
        for (int i = 0; i < valid.length; i++) {
            assertEquals(valid[i][0], text(i, R.id.value));
            assertEquals(valid[i][1], text(i, R.id.scope));
            // The expected text comes from the app's own format resource, so only the two
            // formatted dates are under test.
            assertEquals(page.getString(R.string.cart_coupon_time_format, day(now, ((Number) valid[i][2]).doubleValue()),
                    day(now, ((Number) valid[i][3]).doubleValue())), text(i, R.id.time));
            // Only a coupon ending within a day is tagged as expiring.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row(i).findViewById(R.id.expiring).getVisibility());
        }
    }

    @Test
    public void invalidCouponsLoadPageAfterPageUntilTheLast() {
        HostExample.startHost();
        open();
        click(R.id.tab_second);
        // The second tab shows 20 rows after its first page.
        assertEquals(20, count());
        int before;
        // Scrolls to the end until the count stops growing, with 100 as a cap against endless
        // paging; here 20 becomes 24, and the next scroll adds nothing, ending the loop.
        do {
            before = count();
            list.scrollBy(0, 100000);
            HostExample.idle();
        } while (count() > before && count() < 100);
        assertEquals(24, count());
        assertEquals("历史优惠券 5 元", text(23, R.id.name));
        // A failed further page keeps the rows shown, and the next scroll asks for it again.
        click(R.id.tab_second);
        // The tab was clicked again first, so the list is back at its first 20 rows before the
        // further page fails.
        ShopServer.instance().setOffline(true);
        list.scrollBy(0, 100000);
        HostExample.idle();
        assertEquals(20, count());
        // Rows are still on screen, so the empty view stays hidden even though the request failed.
        assertEquals(View.GONE, page.findViewById(R.id.empty).getVisibility());
        ShopServer.instance().setOffline(false);
        // Moving up off the end first lets the following scroll reach the end anew and ask for the
        // page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        HostExample.idle();
        assertEquals(24, count());
        assertEquals("已使用", text(23, R.id.status));
        // A tab switch starts again from the first page.
        click(R.id.tab_first);
        // The first tab holds the four valid coupons checked in the other test.
        assertEquals(4, count());
        click(R.id.tab_second);
        assertEquals(20, count());
    }

    @Test
    public void emptyListAndFailedRequestShowTheEmptyView() throws Exception {
        File none = folder.newFile("no-coupons.json");
        // An empty JSON object, so the shop has no coupons at all.
        Files.write(none.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // The data file is read while startHost runs; clearing the property in finally makes every
        // later startHost load the default data again, even if this one throws.
        System.setProperty(ShopServer.DATA_PROPERTY, none.getPath());
        try {
            HostExample.startHost();
        } finally {
            System.clearProperty(ShopServer.DATA_PROPERTY);
        }
        open();
        assertEquals(0, count());
        assertTrue(HostExample.visibleText(page).contains(page.getString(R.string.coupon_empty)));

        // A second start with the default data, so the first tab has coupons and no empty view.
        HostExample.startHost();
        open();
        assertEquals(View.GONE, page.findViewById(R.id.empty).getVisibility());
        // Going offline before the click makes the second tab's first request fail, leaving no
        // rows.
        ShopServer.instance().setOffline(true);
        click(R.id.tab_second);
        assertEquals(0, count());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        // A failed request must also take the loading view down, not only show the empty view.
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
    }
}
