/*
 * Parses cart-related responses. CartModelParser fills a fresh XMCartModel from the "data" object,
 * with cart info, items, app config and bargain beans. It then copies product names and images
 * into the bargain beans with configBargains and converts the model with
 * CartViewModel.fromCartModel. Unless a call is flagged as a cache replay, it also saves the raw
 * JSON through Utils.saveCartCache. The remaining parsers return an add-to-cart status bean, a
 * recommendation list laid out as view rows, and a presale list whose beans are each prepared with
 * configData.
 */
package com.xiaomi.cart.gson.pojo.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.AppConfigBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.PreSaleBean;
import com.xiaomi.cart.gson.pojo.bean.Recommend;
import com.xiaomi.cart.gson.pojo.bean.SelectInfoBean;
import com.xiaomi.cart.utils.CartRecordUtils;
import com.xiaomi.cart.utils.Utils;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.Parser;
import com.xiaomi.youpin.setting.GlobalSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间bean类，用来映射购物车数据源和新的bean类
 */
public class XMCartModel {
    private CartInfo cartInfo;
    private List<CartItem> cartItems;
    private AppConfigBean appConfigBean;
    /**
     * Filled by BargainBean.parseBargainBean and then enriched in place by configBargains.
     */
    private ArrayList<BargainBean> bargainBeen;
    private APIStatusInfoBean apiStatusInfoBean;

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public AppConfigBean getAppConfigBean() {
        return appConfigBean;
    }

    void setAppConfigBean(AppConfigBean appConfigBean) {
        this.appConfigBean = appConfigBean;
    }

    public ArrayList<BargainBean> getBargainBeen() {
        return bargainBeen;
    }

    void setBargainBeen(ArrayList<BargainBean> bargainBeen) {
        this.bargainBeen = bargainBeen;
    }

    public CartInfo getCartInfo() {
        return cartInfo;
    }

    void setCartInfo(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    public APIStatusInfoBean getApiStatusInfoBean() {
        return apiStatusInfoBean;
    }

    public void setApiStatusInfoBean(APIStatusInfoBean apiStatusInfoBean) {
        this.apiStatusInfoBean = apiStatusInfoBean;
    }

    /**
     * 注入 绑定 优惠产品名称和图片
     */
    void configBargains() {

        // For each bargain-type item, it finds the first bargain bean whose key is a substring of
        // the item id. It then copies the name and image of the first selection entry whose goods
        // id matches. Bargain beans are written in place, so when two items match the same bean,
        // the later item's data wins.
        if (cartItems != null && bargainBeen != null) {
            for (CartItem cartItem : cartItems) {
                if (cartItem.isBarginType()) {
                    for (int i = 0; i < bargainBeen.size(); i++) {
                        if (cartItem.getItemId().contains(bargainBeen.get(i).getBarginKey())) {
                            List<SelectInfoBean> selecInfo = bargainBeen.get(i).getSelecInfo();
                            if (selecInfo != null) {
                                for (int j = 0; j < selecInfo.size(); j++) {
                                    // Compared as strings, so goods id 1001 matches a selection
                                    // goods id of "1001".
                                    String goodsId = String.valueOf(cartItem.getGoodsId());
                                    if (goodsId.equals(selecInfo.get(j).getGoodsId())) {
                                        bargainBeen.get(i).setProduct_name(selecInfo.get(j).getProduct_name());
                                        bargainBeen.get(i).setImage_url(selecInfo.get(j).getImage_url());
                                        break;
                                    }
                                }
                            }
                            // Leaves the bargain loop after the first key match, even if no
                            // selection entry matched, so later bargains with overlapping keys are
                            // never tried for this item.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared instance whose isCacheParse flag carries over from one call to the next.
     */
    public static final CartModelParser GET_CART_LIST_PARSER = new CartModelParser();

    public static class CartModelParser implements Parser<CartViewModel> {
        /**
         * One-shot flag: doCacheParse sets it, and the next parse of an object element skips
         * saving the cache and clears it. A parse whose element is not an object leaves it set.
         */
        private boolean isCacheParse = false;

        public void doCacheParse() {
            isCacheParse = true;
        }

        @Override
        public CartViewModel parse(JsonElement element) {

            if (GlobalSetting.DEBUG) {
                // String concatenation turns a null element into "null", so this logging never
                // throws.
                Log.e("youpin_cart", "cart data size:" + ("" + element).length());
            }
            long t1 = System.currentTimeMillis();

            XMCartModel model = new XMCartModel();
            Gson gson = TypeAdapter.INSTANCE_GSON;

            if (element != null && element.isJsonObject()) {
                // 非缓存解析时保存原始数据
                if (!isCacheParse) {
                    // The raw response is saved before any field is parsed, so it is cached even
                    // if later parsing yields empty beans.
                    Utils.saveCartCache(element.toString());
                }
                isCacheParse = false;
                JsonObject root = element.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(root, gson);
                model.setApiStatusInfoBean(apiStatusInfoBean);

                JsonElement dataElement = root.get("data");

                if (null != dataElement && dataElement.isJsonObject()) {

                    JsonObject dataJsonObject = dataElement.getAsJsonObject();

                    model.setCartInfo(CartInfo.parseCartInfo(dataJsonObject, gson));
                    model.setCartItems(CartItem.parseCartItem(dataJsonObject, gson));
                    model.setAppConfigBean(AppConfigBean.parseAppConfigItem(dataJsonObject, gson));
                    model.setBargainBeen(BargainBean.parseBargainBean(dataJsonObject, gson));
                    // Must run after both the items and the bargain beans are set; it does nothing
                    // if either is null.
                    model.configBargains();
                }
            }

            // Called on every path, so an empty model still produces a view model.
            CartViewModel p = CartViewModel.fromCartModel(model);

            // 计算真实花费
            long t2 = System.currentTimeMillis();
            if (GlobalSetting.DEBUG) {
                Log.i("youpin_cart", "time: " + (t2 - t1) + " onFinishParse");
            }

            return p;
        }
    }

    public static final Parser<APIStatusInfoBean> ADD_CART_PARSER = new Parser<APIStatusInfoBean>() {
        @Override
        public APIStatusInfoBean parse(JsonElement element) {

            Gson gson = TypeAdapter.INSTANCE_GSON;
            // Requires an object element: Gson's getAsJsonObject throws IllegalStateException for
            // other element types, and a null element throws NullPointerException.
            JsonObject jsonObjectRecommend = element.getAsJsonObject();

            APIStatusInfoBean recommendstatusInfoBean = APIStatusInfoBean.parseStatusInfo(jsonObjectRecommend, gson);

            return recommendstatusInfoBean;
        }
    };

    public static final Parser<ArrayList<CartViewData>> ADD_CART_RECOMMEND_PARSER = new Parser<ArrayList<CartViewData>>() {
        @Override
        public ArrayList<CartViewData> parse(JsonElement jsonElement) {

            if (null != jsonElement && jsonElement.isJsonObject()) {

                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Gson gson = TypeAdapter.INSTANCE_GSON;

                APIStatusInfoBean addCartInfo = APIStatusInfoBean.parseStatusInfo(jsonObject, gson);
                // Any non-zero status code returns null. A null status bean does not stop the
                // parse.
                if (addCartInfo != null && addCartInfo.getCode() != 0) {
                    return null;
                }

                JsonElement recommendsElement = jsonObject.get("data");
                if (recommendsElement != null && recommendsElement.isJsonArray()) {
                    JsonArray recommendsJsonArray = recommendsElement.getAsJsonArray();
                    List<Recommend> recommends = Recommend.parseRecommend(recommendsJsonArray, gson);
                    if (null != recommends && recommends.size() > 0) {
                        int size = recommends.size();
                        // The extra 2 slots hold the divider and title rows. A padding row, if one
                        // is added, grows the list past this capacity.
                        ArrayList<CartViewData> listData = new ArrayList<>(size + 2);

                        CartViewData itemData = new CartViewData();
                        itemData.setRecommend(null);
                        itemData.setViewType(Constants.VIEW_TYPE_DIVIDER);
                        listData.add(itemData);

                        itemData = new CartViewData();
                        itemData.setRecommend(null);
                        itemData.setViewType(Constants.VIEW_TYPE_RECOMMEND_TITLE);
                        listData.add(itemData);

                        int index = 0;
                        StringBuilder builder = new StringBuilder();
                        for (Recommend recommend : recommends) {
                            CartViewData cartViewData = new CartViewData();
                            // Indices are 0-based, in response order.
                            recommend.setIndex(index++);
                            cartViewData.setRecommend(recommend);
                            cartViewData.setViewType(Constants.VIEW_TYPE_RECOMMEND_ITEM);
                            listData.add(cartViewData);
                            builder.append(recommend.getGid());
                            // After the increment, index is the count written so far, so "_" goes
                            // between ids but not after the last one: gids 5, 7, 9 give "5_7_9".
                            if (index <= size - 1) {
                                builder.append("_");
                            }
                        }

                        CartRecordUtils.logRecommendationVisible(builder.toString());

                        //如果是奇数的话则需要添加一个空的 CartViewData 填充
                        if (index % 2 != 0) {
                            CartViewData fillData = new CartViewData();
                            fillData.setRecommend(null);
                            fillData.setViewType(Constants.VIEW_TYPE_RECOMMEND_FILL);
                            listData.add(fillData);
                        }

                        return listData;
                    }
                }
            }

            // Returns null when the element is not an object, when "data" is not an array, or when
            // no recommendation was parsed.
            return null;
        }
    };


    public static final Parser<ArrayList<PreSaleBean>> PRE_SALE_PARSER = new Parser<ArrayList<PreSaleBean>>() {
        @Override
        public ArrayList<PreSaleBean> parse(JsonElement element) {

            ArrayList<PreSaleBean> list = null;

            if(null != element && element.isJsonObject()) {

                Gson gson = TypeAdapter.INSTANCE_GSON;

                JsonObject jsonObject = element.getAsJsonObject();

                List<PreSaleBean> t = PreSaleBean.parsePreSaleBean(jsonObject, gson);

                if(null != t) {
                    for(PreSaleBean bean : t) {
                        // Each bean gets configData before the list is returned.
                        bean.configData();
                    }
                    // The cast requires parsePreSaleBean to return an ArrayList; any other List
                    // type throws ClassCastException here.
                    list = (ArrayList<PreSaleBean>) t;
                }
            }

            return list;
        }
    };
}
