/*
 * Collects the options of a cart checkout request to be written to JSON by Gson, with every field
 * marked @Expose. The int fields default to 0 and coupon and invoiceTitle to null, so unset
 * options go out as 0 or, under Gson's default of not writing nulls, are left out.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;

public class SubmitMiCartBean {

    @Expose
    private int invoice;

    @Expose
    private String invoiceTitle;

    @Expose
    private int bestTime;

    @Expose
    private String coupon;
    
    @Expose
    private int couponType;

    /**
     * Starts at 1 rather than 0, so a new bean sends 1 unless setMi changes it, and a parse whose
     * JSON lacks the key keeps 1 because Gson uses the default constructor.
     */
    @Expose
    private int mi = 1;

    @Expose
    private int delivertime;

    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public int getBestTime() {
        return bestTime;
    }

    public void setBestTime(int bestTime) {
        this.bestTime = bestTime;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }
    
    public int getCouponType() {
        return couponType;
    }
    
    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getMi() {
        return mi;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public int getDelivertime() {
        return delivertime;
    }

    public void setDelivertime(int delivertime) {
        this.delivertime = delivertime;
    }
}
