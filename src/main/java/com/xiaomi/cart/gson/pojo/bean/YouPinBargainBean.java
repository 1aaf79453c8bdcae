/*
 * Groups bargain items under string keys and can flatten them into one list. No field has @Expose.
 */
package com.xiaomi.cart.gson.pojo.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YouPinBargainBean {

    private Map<String, List<YouPinBargainItemBean>> bargainMap;
    private List<YouPinBargainItemBean> bargainItemBeen;

    public List<YouPinBargainItemBean> getBargainItemBeen() {
        return bargainItemBeen;
    }

    public Map<String, List<YouPinBargainItemBean>> getBargainMap() {
        return bargainMap;
    }

    public void setBargainMap(Map<String, List<YouPinBargainItemBean>> bargainMap) {
        this.bargainMap = bargainMap;
    }

    /**
     * bargainMap must be set first. Items are appended in the map's key order, and each call
     * replaces the list, so there are no duplicates across calls.
     */
    public void flatData() {
        List<YouPinBargainItemBean> list = new ArrayList<>();
        for (String itemId : bargainMap.keySet()) {
            list.addAll(bargainMap.get(itemId));
        }
        bargainItemBeen = list;
    }

}
