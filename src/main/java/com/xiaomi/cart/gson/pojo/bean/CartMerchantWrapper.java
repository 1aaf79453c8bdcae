/*
 * Holds one merchant's cart contents as a list of CartItemWrapper groups plus expired items. While
 * building, callers record item ids in order with addItemId and collect items under each id with
 * addItem. clearNoUseObj then empties both scratch collections and nulls them, so getItemIdArray,
 * getItemIdMap, addItemId and addItem must not be used afterwards. Expired items go through
 * addExpiredCartItem, which keeps the list and the id set in step for isItemExpired lookups.
 */
package com.xiaomi.cart.gson.pojo.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Description:以商户形式来组织购物车内容，且每一个item必须对应一个以上的商品
 */
public class CartMerchantWrapper {
    private MerchantBean merchantBean;
    private List<CartItemWrapper> cartItemWrapper = new ArrayList<>();
    private ArrayList<CartItem> expiredCartItems;//过期商品
    private HashSet<String> expiredItemIds;//过期商品
    //==============上面是真正要的数据，下面是临时变量==========================
    private ArrayList<String> itemIdArray = new ArrayList<>();
    private HashMap<String, ArrayList<CartItem>> itemIdMap = new HashMap<>();

    public MerchantBean getMerchantBean() {
        return merchantBean;
    }

    public void setMerchantBean(MerchantBean merchantBean) {
        this.merchantBean = merchantBean;
    }

    public List<CartItemWrapper> getCartItemWrapper() {
        return cartItemWrapper;
    }

    public void setCartItemWrapper(List<CartItemWrapper> cartItemWrapper) {
        this.cartItemWrapper = cartItemWrapper;
    }

    public HashSet<String> getExpiredItemIds() {
        return expiredItemIds;
    }

    public void setExpiredItemIds(HashSet<String> expiredItemIds) {
        this.expiredItemIds = expiredItemIds;
    }

    public ArrayList<CartItem> getExpiredCartItems() {
        return expiredCartItems;
    }

    public void setExpiredCartItems(ArrayList<CartItem> expiredCartItems) {
        this.expiredCartItems = expiredCartItems;
    }

    public ArrayList<String> getItemIdArray() {
        return itemIdArray;
    }

    public HashMap<String, ArrayList<CartItem>> getItemIdMap() {
        return itemIdMap;
    }

    public void addItemId(String id) {
        itemIdArray.add(id);
    }

    /**
     * Creates the list for a new id; gift items go to the front and others to the end, e.g. adding
     * A, then gift G, then B under one id gives [G, A, B].
     */
    public void addItem(String id, CartItem item, boolean isGift) {
        ArrayList<CartItem> map = itemIdMap.get(id);
        if (map == null) {
            map = new ArrayList<>(1);
        }

        if (isGift) {
            map.add(0, item);
        } else {
            map.add(item);
        }
        itemIdMap.put(id, map);
    }

    public void clearNoUseObj() {
        itemIdArray.clear();
        itemIdMap.clear();
        itemIdArray = null;
        itemIdMap = null;
    }

    public void addExpiredCartItem(CartItem cartItem) {
        if (expiredCartItems == null) {
            expiredCartItems = new ArrayList<>();
        }
        if (expiredItemIds == null) {
            expiredItemIds = new HashSet<>();
        }
        expiredCartItems.add(cartItem);
        expiredItemIds.add(cartItem.getItemId());
    }

    /**
     * False when no expired item was ever added or set; duplicate ids collapse in the set.
     */
    public boolean isItemExpired(String itemId) {
        return expiredItemIds != null && expiredItemIds.size() > 0 && expiredItemIds.contains(itemId);
    }
}
