/*
 * Builds and sends the requests for a shopping cart: adding and editing cart items, checkout,
 * order submission, payment, coupons, delivery by address, recommendations and pre-sale settings.
 * Most methods put their arguments into a Gson JsonObject and wrap it in RequestParams with a
 * module and action name such as Cart/Add. They pass it to XmPluginHostApi together with a static
 * parser, which turns the reply into the bean handed to the Callback. Where two calls belong
 * together, Request objects are collected into a list and sent as one batch. Alipay payment is
 * different: getAlipayPayInfo calls the cashier service directly and synchronously through a
 * shared OkHttpClient, first creating a trade and then requesting its pay signature.
 */
package com.xiaomi.cart.constants;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.AlipayTradeBean;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.CouponWrapper;
import com.xiaomi.cart.gson.pojo.bean.PreSaleBean;
import com.xiaomi.cart.gson.pojo.bean.ProductDeliveryBean;
import com.xiaomi.cart.gson.pojo.bean.SubmitMiCartResult;
import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.gson.pojo.parser.XMCartConfirmInfoModel;
import com.xiaomi.cart.gson.pojo.parser.XMCartModel;
import com.xiaomi.cart.gson.pojo.parser.XMCouponParser;
import com.xiaomi.cart.gson.pojo.parser.XMOrderParser;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.Request;
import com.xiaomi.plugin.RequestParams;
import com.xiaomi.plugin.XmPluginHostApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance. The cart methods deliver their
 * results through the Callback they are given, while getAlipayPayInfo returns its result directly.
 */
public class API {

    /**
     * One client serves both cashier calls, so they share its connection pool and settings. It is
     * created when the class is first loaded.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * 加入购物车
     *
     * @param pid         产品id
     * @param parent_item_id  父项id（商品是主商品时候传空，主商品的加价购时候传主商品itemId）
     * @param consumption 加价购id + " " + 活动id
     */
    public static void addToCart(String pid, String parent_item_id, String consumption, Callback<APIStatusInfoBean> callback) {
        // parent_itemId is added only for a non-empty value, so a main product goes without it and
        // an add-on purchase carries the main item's itemId. consumption is always added as
        // passed.
        JsonObject param = new JsonObject();
        param.addProperty("pid", pid);
        if (!TextUtils.isEmpty(parent_item_id)) {
            param.addProperty("parent_itemId", parent_item_id);
        }
        param.addProperty("consumption", consumption);
        RequestParams requestParams = new RequestParams("Cart", "Add", param);

        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, XMCartModel.ADD_CART_PARSER, false);
    }

    /**
     * 有营销活动的商品加入购物车
     *
     * @param pid         产品id
     * @param parent_item_id   父项id（商品是主商品时候传空，主商品的加价购时候传主商品itemId）
     * @param consumption  加价购id + " " + 活动id
     * @param promotion_id 营销活动id
     */
    public static void addToCartWithPromotion(String pid, String parent_item_id, String consumption,
                                              String promotion_id, Callback<APIStatusInfoBean> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("pid", pid);
        if (!TextUtils.isEmpty(parent_item_id)) {
            param.addProperty("parent_itemId", parent_item_id);
        }
        param.addProperty("consumption", consumption);
        param.addProperty("promotion_id", promotion_id);
        // This differs from addToCart only in the promotion fields; promotion_type is always sent
        // as 1 here.
        param.addProperty("promotion_type", 1);
        RequestParams requestParams = new RequestParams("Cart", "Add", param);

        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, XMCartModel.ADD_CART_PARSER, false);
    }

    /**
     * 获取购物车的商品列表
     */
    public static void getCartList(final Callback<CartViewModel> callback, boolean useCache) {
        // No parameters beyond module and action are sent; useCache is passed through so the
        // caller decides whether a cached list may answer.
        XmPluginHostApi.instance().sendBrideDorRequest2("Cart", "GetList", callback, XMCartModel.GET_CART_LIST_PARSER, useCache);
    }


    /**
     * 清空购物车
     */
    public static void flushCart(final Callback<CartViewModel> callback){
        // Flush, like Edit, Sel and Del below, uses the cart-list parser, so each of these
        // callbacks receives the whole refreshed cart as a CartViewModel.
        XmPluginHostApi.instance().sendBrideDorRequest2("Cart", "Flush", callback, XMCartModel.GET_CART_LIST_PARSER, false);
    }

    /**
     * 编辑购物车内商品数量
     */
    public static void editCartItem(String itemId,int num, Callback<CartViewModel> callback){
        JsonObject param = new JsonObject();
        param.addProperty("itemId", itemId);
        param.addProperty("num", num);

        RequestParams requestParams = new RequestParams("Cart", "Edit", param);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, XMCartModel.GET_CART_LIST_PARSER, false);
    }

    public static void selectCartItems(String[] itemIds, boolean select, Callback<CartViewModel> callback){
        // The ids are serialized into a string rather than added as an array. For itemIds
        // {"a","b"}, sel_itemid_list holds the text ["a","b"], whereas deleteCartItems sends its
        // ids as a real JSON array.
        JsonArray jsonArray = new JsonArray();
        for (String  id : itemIds) {
            jsonArray.add(id);
        }

        JsonObject param = new JsonObject();
        param.addProperty("sel_itemid_list", jsonArray.toString());
        // sel_status is 1 to select the listed items and 0 to unselect them.
        param.addProperty("sel_status", select ? 1 : 0);

        RequestParams selectParams = new RequestParams("Cart", "Sel", param);
        XmPluginHostApi.instance().sendBrideDorRequest2(selectParams, callback, XMCartModel.GET_CART_LIST_PARSER, false);
    }

    /**
     * 通过 itemId 删除某条商品
     * @param itemId  单条商品id
     * @param callback  callback
     */
    public static void deleteCartItem(String itemId, Callback<CartViewModel> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("itemId", itemId);

         // Single-item delete uses the itemId field; the multi-item version below sends the same
         // Del action with an itemIds array.
         RequestParams deleteParams = new RequestParams("Cart", "Del" , param);
        XmPluginHostApi.instance().sendBrideDorRequest2(deleteParams, callback, XMCartModel.GET_CART_LIST_PARSER, false);
    }

    /**
     * 通过 itemId 删除某（多）条商品
     * @param datas  要删除的商品
     * @param callback  callback
     */
    public static void deleteCartItems(ArrayList<CartItem> datas, Callback<CartViewModel> callback) {
        // Ids are taken from each CartItem in list order; an empty list still sends an itemIds
        // array with no elements.
        JsonArray jsonArray = new JsonArray();
        for (CartItem cartItem : datas) {
            jsonArray.add(cartItem.getItemId());
        }
        JsonObject param = new JsonObject();
        param.add("itemIds", jsonArray);

        RequestParams deleteParams = new RequestParams("Cart", "Del" , param);
        XmPluginHostApi.instance().sendBrideDorRequest2(deleteParams, callback, XMCartModel.GET_CART_LIST_PARSER, false);
    }

    /**
     * 购物车的结算
     */
    public static void checkoutCart(String addr_id, int couponType, String couponCode, final Callback<CartViewModel> callback, final Callback<CouponWrapper> callback2) {
        JsonObject param = new JsonObject();
        param.addProperty("address_id", addr_id);
        //coupon_type 与 coupon_code 都传才行
        if (couponType != 0 && !TextUtils.isEmpty(couponCode)) {
            param.addProperty("coupon_type", couponType);
            param.addProperty("coupon_code", couponCode);
        }
        RequestParams checkoutParams = new RequestParams("Cart", "MiCheckout", param);
        //设置不是快捷购买
        XMCartConfirmInfoModel.GET_CART_CONFIRM_INFO_PARSER.setQuickOrder(false);
        // The parser is a shared static object, so the quick-order flag must be set before the
        // request is built; checkoutQuickOrder sets the same flag to true.
        Request<CartViewModel> cartViewRequest = new Request<>(checkoutParams, callback, XMCartConfirmInfoModel.GET_CART_CONFIRM_INFO_PARSER);

        // Only one request goes into this batch; it is sent through the list form of
        // sendBrideDorRequest2 with caching off.
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(cartViewRequest);

        XmPluginHostApi.instance().sendBrideDorRequest2(requests,false);
    }

    /**
     * 购物车提交优惠券
     */
    public static void checkoutWithCoupons(String addr_id, HashMap<String ,String> couponsMap,
                                           final Callback<CartViewModel> callback) {
        JsonObject param = new JsonObject();
        // This action takes the address id under the key address, not the address_id used by the
        // other checkout calls.
        param.addProperty("address", addr_id);
        //coupons
        if (couponsMap != null && couponsMap.size() > 0) {
            final JsonObject couponJson = new JsonObject();
            for (String key : couponsMap.keySet()) {
                String coupon = couponsMap.get(key);
                if (!TextUtils.isEmpty(coupon) && !TextUtils.isEmpty(key)) {
                    couponJson.addProperty(key, coupon);
                }
            }
            param.add("coupons",couponJson);
        }

        RequestParams checkoutParams = new RequestParams("Cart", "Checkout", param);
        XmPluginHostApi.instance().sendBrideDorRequest2(checkoutParams,callback,XMCartConfirmInfoModel.GET_MIJIA_CART_CONFIRM_INFO_PARSER, false);
    }

    /**
     * 直接购买
     */
    public static void checkoutQuickOrder(String pid, int count, int source, String couponCode,
                                          final Callback<CartViewModel> callback,
                                          final Callback<CouponWrapper> couponCallback) {
        JsonObject param = new JsonObject();
        param.addProperty("pid", pid);
        param.addProperty("count", count);
        // A zero source counts as absent and is not sent; couponCode is likewise left out when
        // empty.
        if (source != 0) {
            param.addProperty("source", source);
        }
        if (!TextUtils.isEmpty(couponCode)) { //优惠券
            param.addProperty("couponCode", couponCode);
        }
        RequestParams checkoutParams = new RequestParams("Order", "Checkout", param);
        //设置是快捷购买
        XMCartConfirmInfoModel.GET_CART_CONFIRM_INFO_PARSER.setQuickOrder(true);
        Request<CartViewModel> cartViewRequest = new Request<>(checkoutParams, callback, XMCartConfirmInfoModel.GET_CART_CONFIRM_INFO_PARSER);

        //获取直接购买可用的优惠券
        JsonObject couponParam = new JsonObject();
        couponParam.addProperty("pid", pid);
        RequestParams couponParams = new RequestParams("Order", "Couponv2", couponParam);
        Request<CouponWrapper> couponRequest = new Request<>(couponParams,couponCallback,XMCouponParser.COUPON_RESULT_PARSER);

        // Both requests go out in one batch. The order checkout fills the confirm page through
        // callback, and the coupon list for the same pid reaches couponCallback through the coupon
        // parser.
        ArrayList<Request> requests = new ArrayList<Request>(2);
        requests.add(cartViewRequest);
        requests.add(couponRequest);

        XmPluginHostApi.instance().sendBrideDorRequest2(requests, false);
    }

    /**
     * 购物车的提交接口
     */
    public static void submitCart(String postParam, final Callback<SubmitMiCartResult> callback) {
        // postParam must be JSON object text. Malformed text makes Gson throw, and valid JSON that
        // is not an object fails in getAsJsonObject; neither is caught here, so the exception
        // reaches the caller.
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(postParam).getAsJsonObject();

        RequestParams submitParams = new RequestParams("Cart", "Submit", jsonObject);
        XmPluginHostApi.instance().sendBrideDorRequest2(submitParams,callback,XMOrderParser.ORDER_RESULT_PARSER, false);
    }

    /**
     * Builds the same Cart/Submit request from the same kind of JSON text as submitCart, using the
     * same order-result parser.
     */
    public static void submitCartOrder(String postParam, final Callback<SubmitMiCartResult> callback){
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(postParam).getAsJsonObject();

        RequestParams submitParams = new RequestParams("Cart", "Submit", jsonObject);
        XmPluginHostApi.instance().sendBrideDorRequest2(submitParams,callback,XMOrderParser.ORDER_RESULT_PARSER, false);
    }

    /**
     * 订单的提交接口（SubmitV2）
     */
    public static void submitOrderV2(String postParam, final Callback<SubmitMiCartResult> callback) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(postParam).getAsJsonObject();

        // Parsing and parser match submitCart, but the request goes to the Order module's SubmitV2
        // action.
        RequestParams submitParams = new RequestParams("Order", "SubmitV2", jsonObject);
        XmPluginHostApi.instance().sendBrideDorRequest2(submitParams,callback,XMOrderParser.ORDER_RESULT_PARSER, false);
    }

    /**
     * 直接调用支付宝支付
     */
    public static String getAlipayPayInfo(String order_info) {
        // Two blocking HTTP calls run in turn on the calling thread, so this must not run on the
        // Android main thread. A null from the trade step makes requestPaySign return null at
        // once, so the caller gets null if either step fails.
        String trade_info = createAlipayTrade(order_info);
        String pay_info = requestPaySign(trade_info);
        return pay_info;
    }

    private static String createAlipayTrade(String orderData) {
        // The order text is posted as the form field order. The base address comes from the system
        // property cart.cashier.url, falling back to a built-in default, with /api/trade/create
        // appended.
        FormBody formBody = new FormBody.Builder().add("order", orderData).build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(System.getProperty("cart.cashier.url", "https://api.cashier.example") + "/api/trade/create").post(formBody).build();
        okhttp3.Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            // Only a 2xx status returns the body. The body is read before the finally block closes
            // the response, and that block also releases the connection when the call fails.
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // A non-2xx status or a swallowed IOException ends here with this log line and a null
        // result.
        Log.e("youpin_cart","covert to alipay fail");
        return null;
    }

    private static String requestPaySign(String tradeInfo) {
        if (tradeInfo == null) {
            return null;
        }
        AlipayTradeBean alipayTradeBean;
        try {
            // A body that cannot be mapped onto AlipayTradeBean throws a JsonParseException, which
            // is turned into null.
            alipayTradeBean = TypeAdapter.INSTANCE_GSON.fromJson(tradeInfo, AlipayTradeBean.class);
        } catch (JsonParseException e) {
            return null;
        }
        // Gson returns null for an empty body, so an empty trade response, or one without the
        // trade or device id, ends here with null instead of reaching the form.
        if (alipayTradeBean == null || alipayTradeBean.getTradeId() == null || alipayTradeBean.getDeviceId() == null) {
            return null;
        }
        // tradeId and deviceId are copied from the trade response; payType is always sent as 2.
        FormBody formBody = new FormBody.Builder().add("tradeId", alipayTradeBean.getTradeId())
                .add("deviceId", alipayTradeBean.getDeviceId())
                .add("payType", "2").build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(System.getProperty("cart.cashier.url", "https://api.cashier.example") + "/api/trade/doPay").post(formBody).build();
        okhttp3.Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // A 2xx reply must be a JSON object. optString with a null fallback returns null
                // when payInfo is absent, so a missing field also yields null.
                JSONObject jsonObject = new JSONObject(response.body().string());
                String payInfo = jsonObject.optString("payInfo", null);
                return payInfo;
            }
        } catch (IOException | JSONException e) {
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // A non-2xx status, an IOException, or a body that is not a JSON object all end here with
        // null.
        Log.e("youpin_cart","get pay sign fail");
        return null;
    }

    /**
     * 银行支付
     */
    public static void payByBank(String[] orderIds, String bank, final Callback<SubmitMiCartResult> callback){
        // Null or empty ids are dropped, so {"11","","12"} sends orders ["11","12"].
        JsonArray jsonArray = new JsonArray();
        for (String id : orderIds) {
            if (!TextUtils.isEmpty(id)) {
                jsonArray.add(id);
            }
        }
        JsonObject param = new JsonObject();
        param.add("orders", jsonArray);
        param.addProperty("bank", bank);
        RequestParams submitParams = new RequestParams("Pay", "Bankgo", param);
        XmPluginHostApi.instance().sendBrideDorRequest2(submitParams,callback,XMOrderParser.ORDER_RESULT_PARSER, false);

    }

    /**
     * 获取可用券
     */
    public static void getValidCoupons(final Callback<CouponWrapper> callback, boolean useCache) {
        // Valid coupons need no parameters; useCache lets a cached answer be used.
        XmPluginHostApi.instance().sendBrideDorRequest2("Couponv2", "GetValidList", callback, XMCouponParser.COUPON_RESULT_PARSER,
                useCache);
    }

    /**
     * 获取失效券
     */
    public static void getInvalidCoupons(int pageindex, int pagesize, final Callback<CouponWrapper> callback, boolean useCache) {
        JsonObject couponParam = new JsonObject();
        // pindex and psize page through the invalid coupons and are sent exactly as given.
        couponParam.addProperty("pindex", pageindex);
        couponParam.addProperty("psize", pagesize);
        RequestParams couponParams = new RequestParams("Couponv2", "GetInvalidList", couponParam);
        XmPluginHostApi.instance().sendBrideDorRequest2(couponParams, callback, XMCouponParser.COUPON_RESULT_PARSER, useCache);
    }

    public static void getDeliveryInfo(String addr_id,ArrayList<String> pids,Callback<ProductDeliveryBean> callback){
        JsonObject param = new JsonObject();
        // The pids are joined with commas and no trailing comma. For ["1","2","3"], a comma
        // follows only indexes 0 and 1, giving 1,2,3. A null list leaves the pid field out.
        if (pids != null) {
            String pidString = "";
            int size = pids.size();
            int i = 0;
            for (String pid : pids) {
                pidString += pid;
                if(i != (size-1)){
                    pidString += ",";
                }
                i++;
            }
            param.addProperty("pid",pidString);
        }
        param.addProperty("address_id",addr_id);
        RequestParams requestParams = new RequestParams("Address","CartDelivery" , param);
        // Unlike most calls here, this one passes true, so a cached delivery answer may be used.
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, XMCartConfirmInfoModel.GET_ADDRESS_DELIVERY, true);
    }

    public static void getAddressAndDelivery(String addr_id, ArrayList<String> pids,
                                             final Callback<UserAddress> callback,
                                             final Callback<ProductDeliveryBean> noticeCallback) {
        JsonObject param = new JsonObject();
        param.addProperty("address_id", addr_id);
        RequestParams requestParams = new RequestParams("Address", "GetView", param);
        // The address view and the delivery notice are built as two Request objects so they can go
        // out in one batch below.
        Request<UserAddress> cartViewRequest = new Request<UserAddress>(requestParams, callback, XMCartConfirmInfoModel.GET_USER_ADDRESS_PARSER);

        JsonObject noticeParam = new JsonObject();
        // Uses the same comma join as getDeliveryInfo; the same address_id goes into both
        // requests.
        if (pids != null) {
            String pidString = "";
            int size = pids.size();
            int i = 0;
            for (String pid : pids) {
                pidString += pid;
                if(i != (size-1)){
                    pidString += ",";
                }
                i++;
            }
            noticeParam.addProperty("pid",pidString);
        }
        noticeParam.addProperty("address_id",addr_id);
        RequestParams noticeRequestParams = new RequestParams("Address","CartDelivery" , noticeParam);
        Request<ProductDeliveryBean> noticeRequest = new Request<ProductDeliveryBean>(noticeRequestParams, noticeCallback, XMCartConfirmInfoModel.GET_ADDRESS_DELIVERY);

        ArrayList<Request> asyncList = new ArrayList<>();
        asyncList.add(cartViewRequest);
        asyncList.add(noticeRequest);

        XmPluginHostApi.instance().sendBrideDorRequest2(asyncList, false);
    }

    /**
     * 推荐商品
     */
    public static void getRecommendProducts(ArrayList<String> pids, final Callback<ArrayList<CartViewData>> callback){
        // Each pid is parsed to an int. Null or empty ones are skipped, and non-numeric ones are
        // dropped by the empty catch, so ["12","","x"] sends pids [12]. A null list sends an empty
        // array.
        JsonArray jsonArray = new JsonArray();
        if (pids != null) {
            for (String pid : pids) {
                try {
                    if(!TextUtils.isEmpty(pid)){
                        jsonArray.add(Integer.parseInt(pid));
                    }
                } catch (NumberFormatException e){

                }
            }
        }
        JsonObject param = new JsonObject();
        // type is always 1 for this recommendation request.
        param.addProperty("type", 1);
        param.add("pids", jsonArray);
        RequestParams requestParams = new RequestParams("RecommendInfo", "GetProductRecommend", param);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, XMCartModel.ADD_CART_RECOMMEND_PARSER, false);
    }

    /**
     * 获取预售配置
     */
    public static void getPreSaleConfig(final Callback<ArrayList<PreSaleBean>> callback) {
        JsonObject param = new JsonObject();
        // Unlike the rest, this uses sendBrideDorRequest with a path and query instead of a module
        // and action, and sends an empty parameter object with caching off.
        XmPluginHostApi.instance().sendBrideDorRequest("/shopv3/config?k=1492083658897-1492084395694",
                param, callback, XMCartModel.PRE_SALE_PARSER, false);

    }


}
