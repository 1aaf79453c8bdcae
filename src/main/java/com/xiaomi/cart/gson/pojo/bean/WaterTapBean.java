package com.xiaomi.cart.gson.pojo.bean;

/**
 * Water tap part of an item's properties. It is not exposed to Gson, so nothing is parsed into it.
 */
public class WaterTapBean {
}
