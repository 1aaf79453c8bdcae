/*
 * Groups cart entries for display as either a list of ordinary CartItems or a list of
 * BargainBeans, plus a flag marking the group as expired items. It only holds state; callers fill
 * and read it through the accessors.
 */
package com.xiaomi.cart.gson.pojo.bean;

import java.util.ArrayList;

public class CartItemWrapper {
    //list里面的商品是普通商品
    private ArrayList<CartItem> cartItems;
    //list里面的商品是砍价商品
    private ArrayList<BargainBean> bargainBeen;

    //是否是过期商品
    private boolean isExpiredItem;

    public ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(ArrayList<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public ArrayList<BargainBean> getBargainBeen() {
        return bargainBeen;
    }

    public void setBargainBeen(ArrayList<BargainBean> bargainBeen) {
        this.bargainBeen = bargainBeen;
    }

    public boolean isExpiredItems() {
        return isExpiredItem;

    }

    public void setExpiredItem(boolean expiredItem) {
        isExpiredItem = expiredItem;
    }
}
