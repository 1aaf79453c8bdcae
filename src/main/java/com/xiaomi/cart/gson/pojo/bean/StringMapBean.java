/*
 * Wraps a map of string keys to string values, set whole through setValueMap; valueMap is null
 * until then.
 */
package com.xiaomi.cart.gson.pojo.bean;

import java.util.Map;

/**
 * A JSON object of string values, such as a bargain's "cats" or "adapt", filled by
 * TypeAdapter.MapBeanTypeAdapter.
 */
public class StringMapBean {

    private Map<String, String> valueMap;

    public void setValueMap(Map<String, String> valueMap) {
        this.valueMap = valueMap;
    }
}
