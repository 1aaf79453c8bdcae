package com.xiaomi.cart.gson.pojo.bean;

/**
 * Shipment part of an item's properties. It is not exposed to Gson, so nothing is parsed into it.
 */
public class ShipmentBean {
}
