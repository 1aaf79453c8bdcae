/*
 * Carries the shipping-fee block of a merchant: the free-shipping threshold, the current fee, how
 * much is still missing and a ready-made message. MerchantBean holds one through setPostFee.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;

/**
 * 运费
 */
public class PostFee {

    /* 商品达到免邮的门槛 */
    @Expose
    private String threshold;
    /* 当前商品的运费 */
    @Expose
    private String postFee;
    /**
     * Stored and returned unchanged; nothing in this class interprets its value.
     */
    @Expose
    private int postageType;
    /* 差额值 */
    @Expose
    private float leftTotal;
    /* 还差xx元免邮 */
    @Expose
    private String description;

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getPostFee() {
        return postFee;
    }

    public void setPostFee(String postFee) {
        this.postFee = postFee;
    }

    /**
     * leftTotal is the only numeric amount here; threshold and postFee stay as the strings
     * received.
     */
    public float getLeftTotal() {
        return leftTotal;
    }

    public void setLeftTotal(float leftTotal) {
        this.leftTotal = leftTotal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPostageType() {
        return postageType;
    }

    public void setPostageType(int postageType) {
        this.postageType = postageType;
    }
}
