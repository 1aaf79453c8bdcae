/*
 * Turns order-confirmation responses into view models and related beans. The two confirm-info
 * parsers each start a fresh XMCartConfirmInfoModel, store the status bean, and read the confirm
 * info and the user address from the "data" object. One parser builds a ConfirmMerchantWrapper for
 * each object in the "items" array. The other builds a single wrapper from "data" and its
 * "cartlist" object. Both hand the filled model to CartViewModel.fromConfirmInfoModel with
 * different flags and log the elapsed milliseconds. Two smaller parsers return only a UserAddress
 * or a ProductDeliveryBean taken from "data".
 */
package com.xiaomi.cart.gson.pojo.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.AppConfigBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartConfirmInfo;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.bean.CartInfoChoiceBean;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.ConfirmMerchantWrapper;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.PaymentBean;
import com.xiaomi.cart.gson.pojo.bean.ProductDeliveryBean;
import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the pieces of one parsed response until they are turned into a view model. Each parse call
 * creates its own instance, so concurrent or repeated parses never share model state.
 */
public class XMCartConfirmInfoModel {
    /**
     * Shared single instance. Its isQuickOrder flag is not reset by parse, so a value set through
     * setQuickOrder applies to every later parse made through this instance.
     */
    public static final MiCartConfirmInfoParser GET_CART_CONFIRM_INFO_PARSER = new MiCartConfirmInfoParser();

    /**
     * Per-merchant variant: it reads coupons, cart info, payment, delivery time, invoice and items
     * from each object in "items", not from "data" itself. It passes true and false as the flags
     * to fromConfirmInfoModel.
     */
    public static final Parser<CartViewModel> GET_MIJIA_CART_CONFIRM_INFO_PARSER = new Parser<CartViewModel>() {
        @Override
        public CartViewModel parse(JsonElement element) {

            // Start time for the elapsed-time log written after the view model is built.
            long t1 = System.currentTimeMillis();

            XMCartConfirmInfoModel model = new XMCartConfirmInfoModel();
            Gson gson = TypeAdapter.INSTANCE_GSON;

            // When the element is null or not an object, the model stays empty but still reaches
            // fromConfirmInfoModel, so the caller gets a view model built from all-null fields
            // rather than null.
            if(element != null && element.isJsonObject()) {
                JsonObject root = element.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(root, gson);
                model.setApiStatusInfoBean(apiStatusInfoBean);

                JsonElement dataElement = root.get("data");

                if (null != dataElement && dataElement.isJsonObject()) {

                    JsonObject dataJsonObject = dataElement.getAsJsonObject();

                    CartConfirmInfo cartConfirmInfo = CartConfirmInfo.parseCartConfirmInfo(dataJsonObject, gson);
                    model.setCartConfirmInfo(cartConfirmInfo);

                    UserAddress userAddress = UserAddress.parseUserAddress(dataJsonObject, gson);
                    // Display info is configured only when parsing produced an address; a null
                    // address is stored as it is.
                    if(null != userAddress) {
                        userAddress.configDisplayInfo();
                    }
                    model.setUserAddress(userAddress);

                    JsonElement itemsElement = dataJsonObject.get("items");
                    if (null != itemsElement && itemsElement.isJsonArray()) {
                        JsonArray specialItemsJsonArray = itemsElement.getAsJsonArray();
                        int arraySize = specialItemsJsonArray.size();
                        // Presized to the array length. If "items" is missing or not an array,
                        // confirmMerchantWrappers stays null, not empty.
                        ArrayList<ConfirmMerchantWrapper> list = new ArrayList<>(arraySize);

                        for (int i = 0; i < arraySize; i++) {
                            JsonElement specialGoods = specialItemsJsonArray.get(i);

                            // Null and non-object entries are skipped, so the list can be shorter
                            // than the array.
                            if(null == specialGoods || !specialGoods.isJsonObject()) {
                                continue;
                            }

                            ConfirmMerchantWrapper merchantWrapper = new ConfirmMerchantWrapper();
                            JsonObject merchantWrapperJsonObject = specialGoods.getAsJsonObject();

                            MerchantBean merchantBean = MerchantBean.parseMerchantBean(merchantWrapperJsonObject, gson);
                            merchantWrapper.setMerchantBean(merchantBean);

                            CouponsBean couponsBean = CouponsBean.parseCouponsBean(merchantWrapperJsonObject, gson);
                            // Tags the coupons with the merchant id in string form, so id 12
                            // becomes "12". Tagging is skipped when either bean is missing, while
                            // a null coupons bean is still stored.
                            if(null != merchantBean && null != couponsBean) {
                                couponsBean.configMerchantId(String.valueOf(merchantBean.getId()));
                            }

                            merchantWrapper.setCouponsBean(couponsBean);
                            // These helpers all read from the same per-item object, so every
                            // wrapper holds only that merchant's data.
                            merchantWrapper.setCartInfo(CartInfo.parseCartInfo(merchantWrapperJsonObject, gson));
                            merchantWrapper.setPaymentBeen(PaymentBean.getMijiaPayment(merchantWrapperJsonObject, gson));
                            merchantWrapper.setDeliverTime(
                                    CartInfoChoiceBean.parseCartInfoDeliverTime(merchantWrapperJsonObject, gson));
                            merchantWrapper.setInvoice(
                                    CartInfoChoiceBean.parseCartInfoInvoice(merchantWrapperJsonObject, gson));
                            merchantWrapper.setCartItems(CartItem.parseMiJiaCartItem(merchantWrapperJsonObject, gson));

                            list.add(merchantWrapper);
                        }
                        // Replaces the list outright; the setter does not merge with an earlier
                        // one.
                        model.setConfirmMerchantWrapper(list);
                    }
                }
            }

            // Runs on every path, including an empty model.
            CartViewModel p = CartViewModel.fromConfirmInfoModel(model, true, false);

            // 计算真实花费
            long t2 = System.currentTimeMillis();
            // Elapsed time in milliseconds: for example t1 = 1000 and t2 = 1042 log "time: 42".
            Log.i("youpin_cart", "CartConfirmViewModel time: " + (t2 - t1) + " onFinishParse");

            return p;
        }
    };

    /**
     * Single-merchant variant: it builds exactly one wrapper, reading coupons, payment, delivery
     * time and invoice straight from "data", and cart info and items from "data.cartlist".
     */
    public static class MiCartConfirmInfoParser implements Parser<CartViewModel> {

        /**
         * Passed as the third argument to fromConfirmInfoModel.
         */
        private boolean isQuickOrder = false;

        public void setQuickOrder(boolean quickOrder) {
            isQuickOrder = quickOrder;
        }

        @Override
        public CartViewModel parse(JsonElement element) {

            long t1 = System.currentTimeMillis();

            XMCartConfirmInfoModel model = new XMCartConfirmInfoModel();
            Gson gson = TypeAdapter.INSTANCE_GSON;

            if(element != null && element.isJsonObject()) {

                JsonObject root = element.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(root, gson);
                model.setApiStatusInfoBean(apiStatusInfoBean);

                JsonElement dataElement = root.get("data");

                if (null != dataElement && dataElement.isJsonObject()) {

                    JsonObject dataJsonObject = dataElement.getAsJsonObject();

                    CartConfirmInfo cartConfirmInfo = CartConfirmInfo.parseCartConfirmInfo(dataJsonObject, gson);
                    model.setCartConfirmInfo(cartConfirmInfo);

                    UserAddress userAddress = UserAddress.parseUserAddress(dataJsonObject, gson);
                    if(null != userAddress) {
                        userAddress.configDisplayInfo();
                    }
                    model.setUserAddress(userAddress);

                    // The wrapper is added even when "cartlist" is absent; cart info and items are
                    // then never set on it.
                    ConfirmMerchantWrapper merchantWrapper  = new ConfirmMerchantWrapper();
                    // Uses a fixed merchant bean constant instead of parsing one from the
                    // response.
                    merchantWrapper.setMerchantBean(MerchantBean.MERCHANT_XM_BEAN);
                    merchantWrapper.setCouponsBean(CouponsBean.parseCouponsBeanByCouponListForMi(dataJsonObject, gson));
                    merchantWrapper.setPaymentBeen(PaymentBean.parsePaymentBean(dataJsonObject, gson));

                    List<CartInfoChoiceBean> selectDeliverTime = CartInfoChoiceBean.parseCartInfoDeliverTime(dataJsonObject, gson);
                    List<CartInfoChoiceBean> selectCartInfoInvoice = CartInfoChoiceBean.parseCartInfoInvoice(dataJsonObject, gson);

                    merchantWrapper.setDeliverTime(selectDeliverTime);
                    merchantWrapper.setInvoice(selectCartInfoInvoice);

                    JsonElement cartListElement = dataJsonObject.get("cartlist");
                    if(null != cartListElement && cartListElement.isJsonObject()) {

                        JsonObject cartListJsonObject = cartListElement.getAsJsonObject();

                        // Only this parser fills appConfigBean, and only from the "cartlist"
                        // object.
                        model.setAppConfigBean(AppConfigBean.parseAppConfigItem(cartListJsonObject, gson));

                        CartInfo cartInfo = CartInfo.parseCartInfo(cartListJsonObject, gson);

                        // Overwrites the cart info's selected-goods amount and coupon discount
                        // with the "data"-level confirm-info figures. This step is skipped if
                        // either bean is null, and the cart info then keeps its own values.
                        if (cartConfirmInfo != null && cartInfo != null) {
                            cartInfo.setOrderMoneySelGoods(cartConfirmInfo.getAmount());
                            cartInfo.setCouponDiscountMoney(cartConfirmInfo.getCouponDiscountMoney());
                        }

                        merchantWrapper.setCartInfo(cartInfo);

                        merchantWrapper.setCartItems(CartItem.parseCartItem(cartListJsonObject, gson));
                    }

                    // Goes through addConfirmMerchantWrapper, which creates the list on first use,
                    // so a successful "data" parse always yields a one-element list.
                    model.addConfirmMerchantWrapper(merchantWrapper);
                }
            }

            // Unlike the other confirm parser, the second flag is false and the third comes from
            // isQuickOrder.
            CartViewModel p = CartViewModel.fromConfirmInfoModel(model, false, isQuickOrder);

            // 计算真实花费
            long t2 = System.currentTimeMillis();
            Log.i("youpin_cart", "CartConfirmViewModel time: " + (t2 - t1) + " onFinishParse");

            return p;
        }
    }

    /**
     * Returns null when the element is not an object, when "data" is missing or not an object, or
     * when parseUserAddressForQuickOrder yields null. A non-null address has configDisplayInfo
     * applied before it is returned.
     */
    public static final Parser<UserAddress> GET_USER_ADDRESS_PARSER = new Parser<UserAddress>() {
        @Override
        public UserAddress parse(JsonElement element) {
            UserAddress userAddress = null;

            XMCartConfirmInfoModel model = new XMCartConfirmInfoModel();
            Gson gson = TypeAdapter.INSTANCE_GSON;

            if(element != null && element.isJsonObject()) {
                JsonObject root = element.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(root, gson);
                model.setApiStatusInfoBean(apiStatusInfoBean);

                JsonElement dataElement = root.get("data");

                if (null != dataElement && dataElement.isJsonObject()) {

                    JsonObject dataJsonObject = dataElement.getAsJsonObject();

                    userAddress = UserAddress.parseUserAddressForQuickOrder(dataJsonObject, gson);
                    if(null != userAddress) {
                        userAddress.configDisplayInfo();
                    }
                }
            }

            return userAddress;
        }
    };


    /**
     * Returns null under the same conditions as the address parser. A parsed bean gets
     * configNoProductBean before it is returned.
     */
    public static final Parser<ProductDeliveryBean> GET_ADDRESS_DELIVERY = new Parser<ProductDeliveryBean>() {
        @Override
        public ProductDeliveryBean parse(JsonElement element) {
            ProductDeliveryBean deliveryBean = null;

            XMCartConfirmInfoModel model = new XMCartConfirmInfoModel();
            Gson gson = TypeAdapter.INSTANCE_GSON;

            if(element != null && element.isJsonObject()) {
                JsonObject root = element.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(root, gson);
                model.setApiStatusInfoBean(apiStatusInfoBean);

                JsonElement dataElement = root.get("data");

                if (null != dataElement && dataElement.isJsonObject()) {

                    JsonObject dataJsonObject = dataElement.getAsJsonObject();

                    deliveryBean = ProductDeliveryBean.parseProductDeliveryBean(dataJsonObject, gson);
                    if(null != deliveryBean) {
                        deliveryBean.configNoProductBean();
                    }
                }
            }

            return deliveryBean;
        }
    };

    private AppConfigBean appConfigBean;
    private ArrayList<BargainBean> bargainBeens;
    //获取返回状态码
    private APIStatusInfoBean apiStatusInfoBean;
    private UserAddress userAddress;

    private CartConfirmInfo cartConfirmInfo;

    /**
     * Null until setConfirmMerchantWrapper or addConfirmMerchantWrapper runs, so its getter can
     * return null.
     */
    private ArrayList<ConfirmMerchantWrapper> confirmMerchantWrappers = null;

    public AppConfigBean getAppConfigBean() {
        return appConfigBean;
    }

    void setAppConfigBean(AppConfigBean appConfigBean) {
        this.appConfigBean = appConfigBean;
    }

    public ArrayList<BargainBean> getBargainBeens() {
        return bargainBeens;
    }

    void setBargainBeens(ArrayList<BargainBean> bargainBeens) {
        this.bargainBeens = bargainBeens;
    }

    public APIStatusInfoBean getApiStatusInfoBean() {
        return apiStatusInfoBean;
    }

    public void setApiStatusInfoBean(APIStatusInfoBean apiStatusInfoBean) {
        this.apiStatusInfoBean = apiStatusInfoBean;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public void setCartConfirmInfo(CartConfirmInfo cartConfirmInfo) {
        this.cartConfirmInfo = cartConfirmInfo;
    }

    public CartConfirmInfo getCartConfirmInfo() {
        return cartConfirmInfo;
    }

    public void setConfirmMerchantWrapper(ArrayList<ConfirmMerchantWrapper> merchantWrapper) {
        this.confirmMerchantWrappers = merchantWrapper;
    }

    public ArrayList<ConfirmMerchantWrapper> getConfirmMerchantWrapper() {
        return this.confirmMerchantWrappers;
    }

    /**
     * Creates the list with capacity 1 on first use, then appends. Duplicates are kept.
     */
    public void addConfirmMerchantWrapper(ConfirmMerchantWrapper merchantWrapper) {
        if(this.confirmMerchantWrappers == null) {
            this.confirmMerchantWrappers = new ArrayList<>(1);
        }
        this.confirmMerchantWrappers.add(merchantWrapper);
    }

    private HashMap<String, String> goodsIdImageMap;

    public HashMap<String, String> getGoodsIdImageMap() {
        return goodsIdImageMap;
    }

    public void setGoodsIdImageMap(HashMap<String, String> goodsIdImageMap) {
        this.goodsIdImageMap = goodsIdImageMap;
    }
}
