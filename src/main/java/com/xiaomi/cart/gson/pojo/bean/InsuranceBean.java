/*
 * Carries one insurance option's ids, name and price for a cart row, and turns the price into the
 * suffix text shown after its name.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;

/**
 * An insurance offered for a cart item, read from the item's properties. An insurance that is
 * already in the cart carries the itemId of its own cart row.
 */
public class InsuranceBean {

    @Expose
    private String goods_id;

    @Expose
    private String itemId;

    @Expose
    private String name;

    @Expose
    private String price;

    /**
     * Null until makeExtraDesp runs.
     */
    private String itemDesp;

    public String getGoods_id() {
        return goods_id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getItemDesp() {
        return itemDesp;
    }

    /**
     * Builds the text shown after the name: the price with a leading space, or an empty text when
     * there is no price. Needs PluginUtils.context.
     */
    public void makeExtraDesp() {
        // TextUtils.isEmpty covers both null and "", so a missing price gives an empty suffix,
        // never null, once this has run.
        if (TextUtils.isEmpty(price)) {
            itemDesp = "";
        } else {
            // For price "99" the result is a space followed by display_price formatted with "99";
            // a null PluginUtils.context throws here.
            itemDesp = " " + PluginUtils.context.getString(R.string.display_price, price);
        }
    }
}
