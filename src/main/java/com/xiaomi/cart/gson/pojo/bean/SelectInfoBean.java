/*
 * Carries the description of a single selectable product as mapped by Gson: ids, names, prices,
 * limits, timing values and on-sale flags. Every field has @Expose, so a Gson set to exclude
 * unannotated fields still maps all of them. With no @SerializedName, each JSON key is the field
 * name exactly as written, whether snake_case like address_type or camelCase like cartTTL and
 * goodsId. Renaming a field therefore changes which key it reads and writes. The class only stores
 * values; the getters and setters add no checks or conversions.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;

public class SelectInfoBean {
    /**
     * adapt and cats use the StringMapBean type rather than plain strings, so their keys arrive as
     * nested JSON objects.
     */
    @Expose
    private StringMapBean adapt;

    @Expose
    private String address_type;

    @Expose
    private String area_id;

    /**
     * Limits and counts are kept as strings, so a missing key gives null rather than zero, and any
     * numeric use has to parse the value first.
     */
    @Expose
    private String buy_limit;

    /**
     * Stored as the raw string from the response; no unit is applied or checked here.
     */
    @Expose
    private String cartTTL;

    @Expose
    private String cat_id;

    @Expose
    private StringMapBean cats;

    @Expose
    private String commodity_id;

    @Expose
    private String goodsId;

    @Expose
    private String goods_dealer;

    @Expose
    private String goods_limit_buy;

    @Expose
    private String image_url;

    /**
     * Unlike the boolean flags below, these two are strings, so a JSON true or false arrives as
     * text and must be compared as a string.
     */
    @Expose
    private String is_alone_buy;

    @Expose
    private String is_alone_sale;

    /**
     * The primitive boolean flags default to false, so a response that omits a key reads the same
     * as one that sends false.
     */
    @Expose
    private boolean is_batched;

    @Expose
    private boolean is_checkout_bargain;

    @Expose
    private boolean is_cos;

    @Expose
    private boolean is_on_sale;

    @Expose
    private boolean is_self_get;

    /**
     * Prices are strings and are passed on unchanged; any comparison of market, sale and promotion
     * prices needs parsing by the caller, and null means the key was absent.
     */
    @Expose
    private String market_price;

    @Expose
    private String orderTTL;

    @Expose
    private String price;

    @Expose
    private String product_brief;

    @Expose
    private String product_id;

    @Expose
    private String product_name;

    @Expose
    private String promotion_price;

    @Expose
    private String short_name;

    @Expose
    private String sku;

    @Expose
    private String style_name;

    @Expose
    private String style_value;

    /**
     * Gson reads and writes the fields directly, so these accessors are only for app code and do
     * not affect mapping.
     */
    public StringMapBean getAdapt() {
        return adapt;
    }

    public void setAdapt(StringMapBean adapt) {
        this.adapt = adapt;
    }

    public String getAddress_type() {
        return address_type;
    }

    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getBuy_limit() {
        return buy_limit;
    }

    public void setBuy_limit(String buy_limit) {
        this.buy_limit = buy_limit;
    }

    public String getCartTTL() {
        return cartTTL;
    }

    public void setCartTTL(String cartTTL) {
        this.cartTTL = cartTTL;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public StringMapBean getCats() {
        return cats;
    }

    public void setCats(StringMapBean cats) {
        this.cats = cats;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoods_dealer() {
        return goods_dealer;
    }

    public void setGoods_dealer(String goods_dealer) {
        this.goods_dealer = goods_dealer;
    }

    public String getGoods_limit_buy() {
        return goods_limit_buy;
    }

    public void setGoods_limit_buy(String goods_limit_buy) {
        this.goods_limit_buy = goods_limit_buy;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_alone_buy() {
        return is_alone_buy;
    }

    public void setIs_alone_buy(String is_alone_buy) {
        this.is_alone_buy = is_alone_buy;
    }

    public String getIs_alone_sale() {
        return is_alone_sale;
    }

    public void setIs_alone_sale(String is_alone_sale) {
        this.is_alone_sale = is_alone_sale;
    }

    /**
     * The isIs_ prefix comes from the bean naming rule for a boolean field already named
     * is_batched; renaming the getter does not change the JSON key.
     */
    public boolean isIs_batched() {
        return is_batched;
    }

    public void setIs_batched(boolean is_batched) {
        this.is_batched = is_batched;
    }

    public boolean isIs_checkout_bargain() {
        return is_checkout_bargain;
    }

    public void setIs_checkout_bargain(boolean is_checkout_bargain) {
        this.is_checkout_bargain = is_checkout_bargain;
    }

    public boolean isIs_cos() {
        return is_cos;
    }

    public void setIs_cos(boolean is_cos) {
        this.is_cos = is_cos;
    }

    public boolean isIs_on_sale() {
        return is_on_sale;
    }

    public void setIs_on_sale(boolean is_on_sale) {
        this.is_on_sale = is_on_sale;
    }

    public boolean isIs_self_get() {
        return is_self_get;
    }

    public void setIs_self_get(boolean is_self_get) {
        this.is_self_get = is_self_get;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getOrderTTL() {
        return orderTTL;
    }

    public void setOrderTTL(String orderTTL) {
        this.orderTTL = orderTTL;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_brief() {
        return product_brief;
    }

    public void setProduct_brief(String product_brief) {
        this.product_brief = product_brief;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public String getStyle_value() {
        return style_value;
    }

    public void setStyle_value(String style_value) {
        this.style_value = style_value;
    }
}
