/*
 * Holds an add-on offer's pid, name and sale price, plus the two ids needed to add it to the cart,
 * which stay null until configAddCartPid is called.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;

/**
 * One add-on offer of a cart item, from the item's "bargains" object, which maps an id to a list
 * of these. The owning item's id is set by configAddCartPid when the cart rows are built.
 */
public class YouPinBargainItemBean {

    @Expose
    private String pid;

    @Expose
    private String name;

    @Expose
    private String salePrice;

    /**
     * Null until configAddCartPid runs.
     */
    private String addCartPid;

    private String parent_item_id;

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getAddCartPid() {
        return addCartPid;
    }

    public String getParent_item_id() {
        return parent_item_id;
    }

    /**
     * The offer is added to the cart by its own pid under the given parent item id.
     */
    public void configAddCartPid(String parentItemId) {
        // Calling it again with another parent id overwrites parent_item_id, while addCartPid
        // takes pid again.
        this.addCartPid = pid;
        this.parent_item_id = parentItemId;
    }
}
