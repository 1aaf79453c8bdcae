/*
 * Static helpers that send cart, checkout, payment and recommendation events to the host's record
 * API. Each helper packs its arguments into one value string, then makes a single call on
 * XmPluginHostApi.instance(). Most events go under the "$Cart$" or "$Checkout$" group with the
 * page name and an action key.
 */
package com.xiaomi.cart.utils;

import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.plugin.XmPluginHostApi;

import java.util.ArrayList;

public class CartRecordUtils {
    /**
     * Payment results go through dedicated host calls, not addTouchRecord, passing the pay type,
     * pid and order id unchanged.
     */
    public static void logPaySuccess(String payType, String pid, String orderId){
        XmPluginHostApi.instance().addPaySuccessRecord(payType,pid,orderId);
    }

    public static void logPayFailed(String payType, String pid, String orderId){
        XmPluginHostApi.instance().addPayFailedRecord(payType,pid,orderId);
    }


    //////////////////////Cart/////////////////////////////////
    public static void logCountButtonClick(String page, boolean isPlus, String id) {
        // The sign tells the direction: isPlus true with id "12" gives "+${12}", false gives
        // "-${12}".
        String action = "-${%s}";
        if (isPlus) {
            action = "+${%s}";
        }
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "countBtn", String.format(action, id));
    }

    public static void logDeleteItem(String page, CartItem item) {
        // The pid goes through String.valueOf, so the value is its plain string form.
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "delete", String.valueOf(item.getPid()));
    }

    public static void logClearCart(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "clear_cart", "");
    }

    public static void logDeleteItems(String page, ArrayList<CartItem> items) {
        // The pids are joined with "_". Pids 1, 2 and 3 give "1_2_3", and an empty list records
        // "".
        int size = items.size();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (CartItem item : items) {
            sb.append(String.valueOf(item.getPid()));
            // The index check leaves off the separator after the last item, so there is no
            // trailing "_".
            if (i != size - 1) {
                sb.append("_");
            }
            i++;
        }
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "delete", sb.toString());
    }

    public static void logInsuranceClick(String page, String id) {
        // The action key "insurnace_click" is recorded exactly as spelled. A null id becomes the
        // text "null".
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "insurnace_click", String.valueOf(id));
    }

    public static void logEdit(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "edit", "");
    }

    public static void logCheckAll(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "cartCheckAll", "");
    }

    public static void logCheckout(String page, ArrayList<CartItem> items, boolean isMi) {
        // Each item is written as "gid-pid" and items are joined with "_". Items (g1, 5) and (g2,
        // 7) give "g1-5_g2-7". isMi picks the action key "checkout_mi" or "checkout_mijia".
        int size = items.size();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (CartItem item : items) {
            sb.append(String.format("%s-%s", item.getGid(), item.getPid()));
            if (i != size - 1) {
                sb.append("_");
            }
            i++;
        }
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, isMi ? "checkout_mi" : "checkout_mijia", sb.toString());
    }

    public static void logCheckItems(String page, ArrayList<CartItem> items) {
        // Builds the same "gid-pid" list as logCheckout, under the action key "check".
        int size = items.size();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (CartItem item : items) {
            sb.append(String.format("%s-%s", item.getGid(), item.getPid()));
            if (i != size - 1) {
                sb.append("_");
            }
            i++;
        }
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "check", sb.toString());
    }

    //////////////////Checkout//////////////////////////////////
    public static void logCheckoutAddress(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "addr", "");
    }

    public static void logCheckoutMethod(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "method", "");
    }

    public static void logCheckoutCoupon(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "coupon", "");
    }

    public static void logCheckoutDeliver(String page, int checkType, int sendType) {
        // A checkType of -1 records only sendType. Otherwise both are recorded, so checkType 2
        // with sendType 1 gives "2-1".
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "deliver", checkType == -1 ? String.valueOf(sendType) : String.format("%s-%s", checkType, sendType));
    }

    public static void logCheckoutInvoice(String page, int type, int invoiceId) {
        // Same rule as deliver: type -1 records only invoiceId, otherwise "type-invoiceId".
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "invoice", type == -1 ? String.valueOf(invoiceId) : String.format("%s-%s", type, invoiceId));
    }

    public static void logCheckoutDescr(String page, int index, String descr) {
        // An index of -1 records descr alone. Index 0 with descr "x" gives "0-x".
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "descr", index == -1 ? descr : String.format("%s-%s", index, descr));
    }

    public static void logCheckoutCount(String page, String gid, int pid, int cnt) {
        // Unlike the other helpers, the parts are joined with "_": gid "g1", pid 5 and cnt 2 give
        // "g1_5_2".
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "count", String.format("%s_%s_%s", gid, pid, cnt));
    }

    public static void logCheckoutPay(String page, ArrayList<CartItem> items) {
        // The value has the same "gid-pid" joined format as logCheckout, recorded under the
        // "$Checkout$" group.
        int size = items.size();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (CartItem item : items) {
            sb.append(String.format("%s-%s", item.getGid(), item.getPid()));
            if (i != size - 1) {
                sb.append("_");
            }
            i++;
        }
        XmPluginHostApi.instance().addTouchRecord("$Checkout$", page, "pay", sb.toString());
    }

    public static void logRecommendationTouch(String domain) {
        // Recommendation events use the two-argument host call, with "recommendation" as the group
        // and the domain alone.
        XmPluginHostApi.instance().addTouchRecord("recommendation", domain);
    }

    public static void logRecommendationVisible(String domain) {
        // The visible record passes null as its third argument.
        XmPluginHostApi.instance().addVisibleRecord("recommendation", domain, null);
    }

    public static void logPackageGather(String page, String gid, String pid) {
        // The action key "pakage_gather" is recorded as spelled. The value is "gid-pid".
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "pakage_gather", String.format("%s-%s", gid, pid));
    }

    public static void logActiveGather(String page, String activeId) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "active_gather", activeId);
    }

    public static void logAddCart(String page, String pid) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "addcart", pid);
    }

    public static void logPackageIcon(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "pakage_icon", "");

    }

    public static void logExtra(String page, String extra) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "extra", extra);
    }

    public static void recordPostFeeClick(String page) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "post_fee", "");
    }

    /**
     * A link from a cart row, such as a discount's "add more" page; the url is recorded as is.
     */
    public static void recordProductClick(String page, String url) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "product", url);
    }

    /**
     * Same as recordProductClick for a merchant's link, recorded as "merchant-url", for example
     * "Shop-joinmoregoods?merchantid=3".
     */
    public static void recordMerchantProductClick(String page, String url, String merchantName) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "merchant_product", String.format("%s-%s", merchantName, url));
    }

    /**
     * Recorded once an add-on offer has been added; the tap itself is logged by logAddCart.
     */
    public static void recordBargainAdded(String page, String pid) {
        XmPluginHostApi.instance().addTouchRecord("$Cart$", page, "addcart_done", pid);
    }
}
