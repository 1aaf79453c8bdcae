/*
 * Models the totals of the cart confirmation response, with money values kept as strings exactly
 * as received. parseCartConfirmInfo maps the whole given object with the caller's Gson. On
 * malformed JSON it logs and returns null instead of a partial bean. getPrice chooses between
 * amount and total based on the caller's tax flag. pay is typed Object, so Gson fills it with
 * generic maps, lists, strings, numbers or booleans, and callers must inspect its runtime type.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

public class CartConfirmInfo {

    @Expose
    private String amount;

    @Expose
    private String couponDiscountMoney;

    @Expose
    private String iid;

    @Expose
    private String productMoney;

    @Expose
    private String shipment;

    @Expose
    private String total;

    /**
     * Declared as Object so any JSON shape under "pay" parses without error.
     */
    @Expose
    private Object pay;

    @Expose
    private String origin;

    @Expose
    private boolean invoice_open;//是否显示开具发票

    /**
     * A non-integer value here makes the whole parse fail, and parseCartConfirmInfo then returns
     * null.
     */
    @Expose
    private int cnt;

    @Expose
    private String reduce;


    public static CartConfirmInfo parseCartConfirmInfo(JsonObject jsonObject, Gson gson){
        try{
            // Unlike the other parsers, this one looks up no sub-key: the argument itself must be
            // the confirmation object.
            return gson.fromJson(jsonObject, CartConfirmInfo.class);
        }catch (JsonSyntaxException e){
            Log.e("youpin_cart", "Bargain parse error");
        }
        return null;
    }

    /**
     * No arithmetic is done here. With amount "120" and total "100", getPrice(true) returns "120"
     * and getPrice(false) returns "100"; either may be null if the key was absent.
     */
    public String getPrice(boolean isTax) {
        String price;
        if (isTax) {
            price = amount;
        } else {
            price = total;
        }
        return price;
    }



    public boolean isInvoice_open() {
        return invoice_open;
    }

    public void setInvoice_open(boolean invoice_open) {
        this.invoice_open = invoice_open;
    }


    public String getProductMoney() {
        return productMoney;
    }

    public void setProductMoney(String productMoney) {
        this.productMoney = productMoney;
    }

    public String getCouponDiscountMoney() {
        return couponDiscountMoney;
    }

    public void setCouponDiscountMoney(String couponDiscountMoney) {
        this.couponDiscountMoney = couponDiscountMoney;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


    public String getShipment() {
        return shipment;
    }

    public void setShipment(String shipment) {
        this.shipment = shipment;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public Object getPay() {
        return pay;
    }

    public void setPay(Object pay) {
        this.pay = pay;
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

}
