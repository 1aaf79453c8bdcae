/*
 * Builds route strings for the host to open: a route name, plus parameters added by
 * UrlConstants.generateUrlParams where the screen needs them, handed to XmPluginHostApi.openUrl.
 * Most routes go through openUrl2, which drops empty strings. openPayOrders, openAddress and
 * openAddressDetail instead call the activity-bound openUrl with a request code, so the opened
 * screen's result returns to that activity. The "check", "checkoutnew" and "payorders" names match
 * cases that MessageReceiver dispatches to activities.
 */
package com.xiaomi.cart;

import android.text.TextUtils;

import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;

import java.util.HashMap;
import java.util.Map;

public class CartRouter {

    /**
     * Shared exit for routes that need no calling activity; a null or empty string opens nothing,
     * so callers may pass an unchecked target.
     */
    public static void openUrl2(String urlParams) {
        if (!TextUtils.isEmpty(urlParams)) {
            XmPluginHostApi.instance().openUrl(urlParams);
        }
    }

    public static void openMain() {
        String url = "main";
        openUrl2(url);
    }

    public static void openCheck() {
        openUrl2("check");
    }

    public static void openCheckoutNew() {
        String url = "checkoutnew";
        openUrl2(url);
    }

    /**
     * insuranceBean must be non-null because its goods_id is read; "num" is always sent as "1" and
     * the sku id travels as "itemId".
     */
    public static void openInsurance(InsuranceBean insuranceBean, String skuId) {
        String url = "insurance";
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("goods_id", insuranceBean.getGoods_id());
        hashMap.put("num", "1");
        hashMap.put("itemId", skuId);
        url = UrlConstants.generateUrlParams(url, hashMap);
        openUrl2(url);
    }

    public static void openSearch(String key) {
        String url = "search";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "search");
        params.put("keyword", key);
        // "source" is sent as an empty value rather than being left out of the parameters.
        params.put("source", "");
        url = UrlConstants.generateUrlParams(url, params);
        openUrl2(url);
    }

    public static void openDetail(String id, int srcNum) {
        String url = "detail";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", id);
        // -1 means no source number. For example, openDetail("123", -1) sends only gid, while
        // openDetail("123", 5) also sends pid 5.
        if (srcNum != -1) {
            params.put("pid", srcNum);
        }
        url = UrlConstants.generateUrlParams(url, params);
        openUrl2(url);
    }

    /**
     * The caller's map is used as-is and gets no extra keys. Request code 3 routes
     * PayOrdersActivity's setResult (a "code" extra and an optional "orders" extra) back to this
     * activity's onActivityResult.
     */
    public static void openPayOrders(XmPluginBaseActivity activity, HashMap<String, Object> params) {
        String url = "payorders";
        url = UrlConstants.generateUrlParams(url, params);
        XmPluginHostApi.instance().overridePendingTransition(activity, "", "");
        XmPluginHostApi.instance().openUrl(activity, url, 3);
    }

    public static void openAddress(XmPluginBaseActivity activity, String addrId) {
        String url = "address";
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id comes from the host's current account at call time, not from the caller.
        params.put("user_id", XmPluginHostApi.instance().getAccountId());
        params.put("addressId", addrId);
        url = UrlConstants.generateUrlParams(url, params);
        XmPluginHostApi.instance().openUrl(activity, url, 1);
    }

    public static void openAddressDetail(XmPluginBaseActivity activity) {
        String url = "addressdetail";
        XmPluginHostApi.instance().openUrl(activity, url, 1);
    }

    public static void openOrderDetail(String orderId) {
        String url = "orderdetail";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        url = UrlConstants.generateUrlParams(url, params);
        openUrl2(url);
    }

    public static void openPay(String orderId, String orderPrice, String orderType){
        String url = "pay";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        // payStatus is fixed at "1" for every pay route built here.
        params.put("payStatus", "1");
        params.put("orderPrice", orderPrice);
        params.put("orderType", orderType);
        url = UrlConstants.generateUrlParams(url, params);
        openUrl2(url);
    }
    public static void openOrderList(){
        String url = "orderlist";
        openUrl2(url);
    }


}
