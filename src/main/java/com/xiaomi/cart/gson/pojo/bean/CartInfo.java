/*
 * Holds one cart summary decoded from a JSON object: item counts, selection totals, discounts,
 * invoice and coupon settings, and a map of postage entries keyed by string. The static
 * parseCartInfo hands the object to a caller-supplied Gson, which fills the fields by reflection,
 * and it returns null instead of throwing when Gson reports malformed JSON. Amounts are kept as
 * the strings received, while counts are ints. The two flags declared last start from fixed
 * defaults and are changed through their setters.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class CartInfo {
    @Expose
    private String iid;
    /**
     * Gson only assigns keys it finds, so an int field missing from the JSON stays 0 and a boolean
     * stays false.
     */
    @Expose
    private int cnt;
    @Expose
    private String total;
    @Expose
    private String descr;
    @Expose
    private String invoice_title;
    @Expose
    private String select_coupon;
    @Expose
    private String reduce;
    @Expose
    private String origin;
    @Expose
    private boolean invoice_open;
    @Expose
    private String totalprice;
    @Expose
    private String miSelTotal;
    @Expose
    private int miSelGoods;
    @Expose
    private String mijiaSelTotal;
    @Expose
    private int mijiaSelGoods;
    @Expose
    private String address_match;
    @Expose
    private String postFreeBalance;
    @Expose
    private int totalSelGoods;
    @Expose
    private boolean hasOnlyJrInsurance;
    @Expose
    private int totalWithoutGift;
    @Expose
    private int ActDiscountMin;
    @Expose
    private String ActTotalMoney;
    @Expose
    private String orderMoneySelGoods;
    @Expose
    private String orderMoney;
    @Expose
    private String activityDiscountMoney;
    @Expose
    private String productMoneySelGoods;
    @Expose
    private String productMoney;
    @Expose
    private String couponDiscountMoney;
    @Expose
    private String preTotal;    // 原价
    @Expose
    private String reduceTotal; // 满减总金额
    @Expose
    private String postFeeTotal; // 运费总金额
    /**
     * Gson builds this map from a JSON object, one PostFee per key; it stays null when the key is
     * absent.
     */
    @Expose
    private Map<String, PostFee> postFeeMap;

    private boolean isHasExpiredProduct = false;
    private boolean isNoExpiredAllSelect = true;

    /**
     * @param object
     * @param gson
     * @return parse成功返回CartInfo对象, 反之则返回null
     */
    public static CartInfo parseCartInfo(JsonObject object, Gson gson) {
        // Starts null so the failure path below returns null.
        CartInfo cartInfo = null;
        try {
            // Exceptions other than JsonSyntaxException are not caught here and reach the caller.
            cartInfo = gson.fromJson(object, CartInfo.class);
        } catch (JsonSyntaxException e) {
            // Only the tag and a fixed message are logged; the exception object is not passed to
            // Log.e.
            Log.e("youpin_cart", "CartInfo parse error");
        }
        return cartInfo;
    }

    /**
     * Money values come back as the raw strings from the JSON; callers parse them if they need
     * arithmetic.
     */
    public String getProductMoney() {
        return productMoney;
    }

    public void setProductMoney(String productMoney) {
        this.productMoney = productMoney;
    }

    public String getProductMoneySelGoods() {
        return productMoneySelGoods;
    }

    public void setProductMoneySelGoods(String productMoneySelGoods) {
        this.productMoneySelGoods = productMoneySelGoods;
    }

    public String getActivityDiscountMoney() {
        return activityDiscountMoney;
    }

    public void setActivityDiscountMoney(String activityDiscountMoney) {
        this.activityDiscountMoney = activityDiscountMoney;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getOrderMoneySelGoods() {
        return orderMoneySelGoods;
    }

    public void setOrderMoneySelGoods(String orderMoneySelGoods) {
        this.orderMoneySelGoods = orderMoneySelGoods;
    }

    public int getActDiscountMin() {
        return ActDiscountMin;
    }

    /**
     * The field is capitalized and the parameter is not, so the plain assignment needs no this.
     * prefix.
     */
    public void setActDiscountMin(int actDiscountMin) {
        ActDiscountMin = actDiscountMin;
    }

    public String getActTotalMoney() {
        return ActTotalMoney;
    }

    public void setActTotalMoney(String actTotalMoney) {
        ActTotalMoney = actTotalMoney;
    }

    public int getTotalWithoutGift() {
        return totalWithoutGift;
    }

    public void setTotalWithoutGift(int totalWithoutGift) {
        this.totalWithoutGift = totalWithoutGift;
    }

    public boolean isHasOnlyJrInsurance() {
        return hasOnlyJrInsurance;
    }

    public void setHasOnlyJrInsurance(boolean hasOnlyJrInsurance) {
        this.hasOnlyJrInsurance = hasOnlyJrInsurance;
    }

    public int getTotalSelGoods() {
        return totalSelGoods;
    }

    public void setTotalSelGoods(int totalSelGoods) {
        this.totalSelGoods = totalSelGoods;
    }

    public String getPostFreeBalance() {
        return postFreeBalance;
    }

    public void setPostFreeBalance(String postFreeBalance) {
        this.postFreeBalance = postFreeBalance;
    }

    public String getAddress_match() {
        return address_match;
    }

    public void setAddress_match(String address_match) {
        this.address_match = address_match;
    }

    public String getMiSelTotal() {
        return miSelTotal;
    }

    public void setMiSelTotal(String miSelTotal) {
        this.miSelTotal = miSelTotal;
    }

    public int getMiSelGoods() {
        return miSelGoods;
    }

    public void setMiSelGoods(int miSelGoods) {
        this.miSelGoods = miSelGoods;
    }

    public String getMijiaSelTotal() {
        return mijiaSelTotal;
    }

    public void setMijiaSelTotal(String mijiaSelTotal) {
        this.mijiaSelTotal = mijiaSelTotal;
    }

    public int getMijiaSelGoods() {
        return mijiaSelGoods;
    }

    public void setMijiaSelGoods(int mijiaSelGoods) {
        this.mijiaSelGoods = mijiaSelGoods;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Getter and setter drop the field's leading "is", so bean tools see the property as
     * hasExpiredProduct.
     */
    public boolean isHasExpiredProduct() {
        return isHasExpiredProduct;
    }

    public void setHasExpiredProduct(boolean isHasExpiredProduct) {
        this.isHasExpiredProduct = isHasExpiredProduct;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getReduce() {
        return reduce;
    }

    public void setReduce(String reduce) {
        this.reduce = reduce;
    }

    public String getSelect_coupon() {
        return select_coupon;
    }

    public void setSelect_coupon(String select_coupon) {
        this.select_coupon = select_coupon;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public boolean isInvoice_open() {
        return invoice_open;
    }

    public void setInvoice_open(boolean invoice_open) {
        this.invoice_open = invoice_open;
    }

    public String getCouponDiscountMoney() {
        return couponDiscountMoney;
    }

    public void setCouponDiscountMoney(String couponDiscountMoney) {
        this.couponDiscountMoney = couponDiscountMoney;
    }

    /**
     * Starts true rather than false, so this reads true until setNoExpiredAllSelect(false) is
     * called.
     */
    public boolean isNoExpiredAllSelect() {
        return isNoExpiredAllSelect;
    }

    public void setNoExpiredAllSelect(boolean isNoExpiredAllSelect) {
        this.isNoExpiredAllSelect = isNoExpiredAllSelect;
    }

    public String getPreTotal() {
        return preTotal;
    }

    public void setPreTotal(String preTotal) {
        this.preTotal = preTotal;
    }

    public String getReduceTotal() {
        return reduceTotal;
    }

    public void setReduceTotal(String reduceTotal) {
        this.reduceTotal = reduceTotal;
    }

    public String getPostFeeTotal() {
        return postFeeTotal;
    }

    public void setPostFeeTotal(String postFeeTotal) {
        this.postFeeTotal = postFeeTotal;
    }

    /**
     * Returns the stored map itself, so changes by the caller are seen by this object; null when
     * the JSON had no postFeeMap.
     */
    public Map<String, PostFee> getPostFeeMap() {
        return postFeeMap;
    }

    /**
     * Keeps the caller's map reference without copying it.
     */
    public void setPostFeeMap(Map<String, PostFee> postFeeMap) {
        this.postFeeMap = postFeeMap;
    }
}
