/*
 * Collects the fields of a direct-buy order through setters, then goes to the server as one JSON
 * object built from them.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Order parameters for buying one product directly. Serialized as a whole with a plain Gson, so
 * the ints are always sent, 0 when unset, and null strings are left out.
 */
public class SubmitQuickCartBean {

    @Expose
    private String pid;

    /**
     * count is sent as text, so "2" goes out as the string "2", not as a number.
     */
    @Expose
    private String count;

    /**
     * The JSON key is "address", not "addressId"; renaming the field keeps the key, while changing
     * the annotation changes what the server receives.
     */
    @Expose
    @SerializedName("address")
    private String addressId;

    @Expose
    private String bank;

    @Expose
    private String couponCode;

    @Expose
    private int bestTime;

    @Expose
    private int delivertime;

    @Expose
    private int invoiceType;

    @Expose
    private String invoiceTitle;

    /**
     * descr goes out under its own name, like every field without SerializedName.
     */
    @Expose
    private String descr;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setBestTime(int bestTime) {
        this.bestTime = bestTime;
    }

    public void setDelivertime(int delivertime) {
        this.delivertime = delivertime;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
