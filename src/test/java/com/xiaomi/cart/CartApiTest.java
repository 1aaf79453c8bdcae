/*
 * Exercises the project's API calls end to end against the shop server replacement. Every call
 * gets a Reply, and Reply.get idles the main looper, fails on any onFailure message and returns
 * the result. setUp starts a fresh host and initialises PluginUtils before any call. Cart changes
 * answer with the whole repriced cart, so each step's totals are checked on the model that step
 * returned. items flattens that model's goods rows by item id for lookup.
 */
package com.xiaomi.cart;

import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.CouponWrapper;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.Callback;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The project's API calls, through the host to the shop replacement and back through the
 * project's parsers (cart from stubs/shop-data.json: lamp 1001 selected, socket 1003 off shelf,
 * humidifier 2001 selected, cups 2002 expired, coffee 3001 x2 not selected).
 */
@RunWith(RobolectricTestRunner.class)
public class CartApiTest {

    private static final String LAMP = "1001_100101";
    private static final String SENSOR = "1002_100201";
    private static final String HUMIDIFIER = "2001_200101";
    private static final String COFFEE = "3001_300101";

    /** Keeps what a request answered; the answer arrives on the main looper. */
    private static class Reply<T> implements Callback<T> {
        /**
         * failure holds onFailure's message. A refusal carried in a successful reply's status
         * leaves it null.
         */
        T result;
        String failure;

        @Override
        public void onCache(T result) {
        }

        @Override
        public void onSuccess(T result, boolean fromCache) {
            this.result = result;
        }

        @Override
        public void onFailure(int code, String message) {
            failure = message;
        }

        T get() {
            // Idles first so the reply, delivered on the main looper, has arrived. It then fails
            // the test on any failure or a missing result.
            HostExample.idle();
            assertNull(failure);
            assertNotNull(result);
            return result;
        }
    }

    @Before
    public void setUp() {
        // As on the plug-in's entry: the parsers read its resources.
        PluginUtils.init(HostExample.startHost());
    }

    /** The cart's goods rows (main and sub-items) by item id. */
    private static Map<String, CartItem> items(CartViewModel model) {
        // LinkedHashMap keeps the cart's row order. Rows of other view types are skipped, and a
        // repeated item id keeps the later row.
        Map<String, CartItem> items = new LinkedHashMap<>();
        for (CartViewData row : model.getViewDataList()) {
            int type = row.getViewType();
            if (type == Constants.VIEW_TYPE_ITEM || type == Constants.VIEW_TYPE_SUB_ITEM) {
                items.put(row.getCartItem().getItemId(), row.getCartItem());
            }
        }
        return items;
    }

    private static CartViewModel cart(Reply<CartViewModel> reply) {
        CartViewModel model = reply.get();
        // Code 0 means success. Refusals also arrive through onSuccess with a non-zero code, so
        // this check is needed on top of get.
        assertEquals(0, model.getApiStatusInfo().getCode());
        return model;
    }

    @Test
    public void changesReturnTheWholeCartPriced() {
        Reply<CartViewModel> list = new Reply<>();
        API.getCartList(list, false);
        CartViewModel model = cart(list);
        CartInfo info = model.getCartInfo();
        // Two goods are selected, one in each store. The money 308 is 199 - 20 for the lamp plus
        // 129 for the humidifier.
        assertEquals(2, info.getTotalSelGoods());
        assertEquals(1, info.getMiSelGoods());
        assertEquals(1, info.getMijiaSelGoods());
        assertEquals("308", info.getOrderMoneySelGoods());
        assertEquals("20", info.getReduceTotal());
        assertTrue(items(model).keySet().containsAll(List.of(LAMP, HUMIDIFIER, COFFEE)));

        Reply<APIStatusInfoBean> added = new Reply<>();
        // Sensor 1002 is added with quantity "1". It comes in selected, since the totals below
        // count it.
        API.addToCart("1002", null, "1", added);
        assertEquals(0, added.get().getCode());

        Reply<CartViewModel> edited = new Reply<>();
        API.editCartItem(LAMP, 3, edited);
        info = cart(edited).getCartInfo();
        assertEquals(3, items(edited.result).get(LAMP).getNum());
        // lamp 3 x (199 - 20), sensor 49, humidifier 129
        assertEquals(5, info.getTotalSelGoods());
        assertEquals("715", info.getOrderMoneySelGoods());

        Reply<CartViewModel> selected = new Reply<>();
        API.selectCartItems(new String[]{COFFEE}, true, selected);
        info = cart(selected).getCartInfo();
        // Selecting the coffee's 2 units gives 5 + 2 = 7 goods, 3 of them in the humidifier's
        // store, and 715 + 138 = 853.
        assertEquals(7, info.getTotalSelGoods());
        assertEquals(3, info.getMijiaSelGoods());
        assertEquals("853", info.getOrderMoneySelGoods());

        Reply<CartViewModel> deleted = new Reply<>();
        API.deleteCartItem(SENSOR, deleted);
        assertFalse(items(cart(deleted)).containsKey(SENSOR));
        // Deleting the one-unit sensor leaves 7 - 1 = 6 selected goods.
        assertEquals(6, deleted.result.getCartInfo().getTotalSelGoods());

        Reply<CartViewModel> deletedTwo = new Reply<>();
        ArrayList<CartItem> two = new ArrayList<>();
        // deleteCartItems takes CartItem objects, taken here from the previous reply's model.
        two.add(items(deleted.result).get(HUMIDIFIER));
        two.add(items(deleted.result).get(COFFEE));
        API.deleteCartItems(two, deletedTwo);
        Set<String> left = items(cart(deletedTwo)).keySet();
        assertFalse(left.contains(HUMIDIFIER) || left.contains(COFFEE));
        assertTrue(left.contains(LAMP));
        // With the humidifier and the coffee gone, the second store has no selected goods.
        assertEquals(0, deletedTwo.result.getCartInfo().getMijiaSelGoods());

        Reply<CartViewModel> flushed = new Reply<>();
        API.flushCart(flushed);
        // After a flush the total is "0", nothing is selected and no item rows remain.
        assertEquals("0", cart(flushed).getCartInfo().getTotal());
        assertEquals(0, flushed.result.getCartInfo().getTotalSelGoods());
        assertFalse(flushed.result.hasItemViews());
    }

    @Test
    public void cartRefusalsComeBackWithTheServersCodeAndMessage() {
        Reply<CartViewModel> unknown = new Reply<>();
        // An unknown item is refused in the reply's status, not through onFailure, so get passes
        // and the code is read from the model.
        API.editCartItem("nosuchitem", 1, unknown);
        APIStatusInfoBean status = unknown.get().getApiStatusInfo();
        assertEquals(ShopServer.ERR_UNKNOWN_ITEM, status.getCode());
        assertEquals("购物车中没有该商品", status.getMessage());
        // The cart comes back unchanged with the refusal.
        assertEquals(2, unknown.result.getCartInfo().getTotalSelGoods());

        Reply<APIStatusInfoBean> added = new Reply<>();
        API.addToCart("1002", null, "1", added);
        added.get();
        Reply<CartViewModel> overStock = new Reply<>();
        // Asking for 4 sensors is over stock; the refusal leaves the quantity at 1.
        API.editCartItem(SENSOR, 4, overStock);
        status = overStock.get().getApiStatusInfo();
        assertEquals(ShopServer.ERR_OVER_STOCK, status.getCode());
        assertEquals("库存不足，最多可购买 3 件", status.getMessage());
        assertEquals(1, items(overStock.result).get(SENSOR).getNum());

        Reply<APIStatusInfoBean> unknownProduct = new Reply<>();
        // An unknown product id on add is refused with its own code.
        API.addToCart("4242", null, "1", unknownProduct);
        assertEquals(ShopServer.ERR_UNKNOWN_PRODUCT, unknownProduct.get().getCode());
    }

    @Test
    public void checkoutRefusesAnEmptySelectionAndACouponThatDoesNotApply() {
        Reply<CartViewModel> wrongCoupon = new Reply<>();
        // A coupon that doesn't apply to the selection is refused with its own code. SELF10 below
        // is accepted and reported as a 10 discount.
        API.checkoutCart("10001", 1, "COFFEE8", wrongCoupon, null);
        APIStatusInfoBean status = wrongCoupon.get().getApiStatusInfo();
        assertEquals(ShopServer.ERR_COUPON_NOT_APPLY, status.getCode());
        assertEquals("该优惠券不适用于所选商品", status.getMessage());

        Reply<CartViewModel> priced = new Reply<>();
        API.checkoutCart("10001", 1, "SELF10", priced, null);
        assertEquals(0, priced.get().getApiStatusInfo().getCode());
        assertEquals("10", priced.result.getCartConfirmInfo().getCouponDiscountMoney());

        Reply<CartViewModel> unselected = new Reply<>();
        // With the lamp unselected, the checkout asked for here finds nothing selected and is
        // refused.
        API.selectCartItems(new String[]{LAMP}, false, unselected);
        cart(unselected);
        Reply<CartViewModel> empty = new Reply<>();
        API.checkoutCart("10001", 0, null, empty, null);
        status = empty.get().getApiStatusInfo();
        assertEquals(ShopServer.ERR_EMPTY_SELECTION, status.getCode());
        assertEquals("请选择要结算的商品", status.getMessage());
    }

    @Test
    public void invalidCouponsArePagedUntilTheLast() {
        Set<String> ids = new HashSet<>();
        List<Integer> sizes = new ArrayList<>();
        // total starts at -1, so the loop runs at least once. It stops once as many distinct ids
        // as the reported total are collected: 24 coupons at 10 a page give pages of 10, 10 and 4.
        int total = -1;
        for (int page = 1; total < 0 || ids.size() < total; page++) {
            Reply<CouponWrapper> reply = new Reply<>();
            API.getInvalidCoupons(page, 10, reply, false);
            CouponsBean coupons = reply.get().getCouponsBean();
            assertEquals(0, reply.result.getApiStatusInfoBean().getCode());
            total = coupons.getTotal();
            sizes.add(coupons.getList().size());
            for (CouponsBean.Coupon c : coupons.getList()) {
                // Every listed coupon must have a non-zero status.
                assertTrue(c.getStatus() != 0);
                ids.add(c.getCoupon_id());
            }
        }
        assertEquals(24, total);
        assertEquals(List.of(10, 10, 4), sizes);
    }

    @Test
    public void recommendationsLeaveOutTheGivenGoods() {
        Reply<ArrayList<CartViewData>> reply = new Reply<>();
        API.getRecommendProducts(new ArrayList<>(List.of("200101")), reply);
        List<Integer> gids = new ArrayList<>();
        for (CartViewData row : reply.get()) {
            // Rows without a recommendation are skipped.
            if (row.getRecommend() != null) {
                gids.add(row.getRecommend().getGid());
            }
        }
        // listed 1002, 3002, 2001: the humidifier is given
        assertEquals(List.of(100201, 300201), gids);
    }

    @Test
    public void serverDownGoesToOnFailure() {
        // Offline, only onFailure is called. The result is checked directly, since get would fail
        // on the failure.
        ShopServer.instance().setOffline(true);
        Reply<CartViewModel> reply = new Reply<>();
        API.getCartList(reply, false);
        HostExample.idle();
        assertNull(reply.result);
        assertNotNull(reply.failure);
    }
}
