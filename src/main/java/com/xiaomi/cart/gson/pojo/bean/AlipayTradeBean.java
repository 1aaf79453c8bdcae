/*
 * Holds the trade id and device id read from the cashier's answer; each is null when its key is
 * absent.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;

/**
 * Trade created by the cashier for an order; its ids are sent back to ask for the pay sign.
 */
public class AlipayTradeBean {

    @Expose
    private String tradeId;

    @Expose
    private String deviceId;

    public String getTradeId() {
        return tradeId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
