/*
 * Gives every row kind of the cart and checkout lists a fixed int view type, with several names
 * bound to one number so that row-building code, selection code and the adapter can each use their
 * own word. Aliases are built from the CART_* values, never from literals, so changing a CART_*
 * number moves every alias with it. All are compile-time constants, so their values are copied
 * into the classes that use them, and those classes must be recompiled after a change.
 */
package com.xiaomi.cart.constants;

/**
 * Row types of the cart list and the checkout list.
 *
 * The CART_* values are the ones CartViewAdapter switches on; the VIEW_TYPE_* names used when the
 * rows are built are the same numbers. Types above CART_RECOMMEND_TITLE_TYPE take one grid span,
 * so the recommend item and fill rows must stay the highest. The checkout-only types sit between,
 * where the cart adapter never sees them.
 */
public class Constants {

    //*****************cart list*****************//
    public static final int CART_MERCHANT_DIV_ITEM_TYPE = 0;
    public static final int CART_MERCHANT_ITEM_TYPE = 1;
    public static final int CART_COMMODITY_NORMAL_ITEM_TYPE = 2;
    public static final int CART_COMMODITY_CHILD_ITEM_TYPE = 3;
    public static final int CART_COMMODITY_ITEM_BARGAIN_TOP = 4;
    public static final int CART_COMMODITY_ITEM_BARGAIN_BOTTOM = 5;
    public static final int CART_COMMODITY_ITEM_BARGAIN_REMAIN = 6;
    public static final int CART_APP_CONFIG_WRAPPER_TYPE = 7;
    public static final int CART_COMMODITY_PROPERTY_TYPE = 8;
    public static final int CART_COMMODITY_DISCOUNT_TOP = 9;
    public static final int CART_COMMODITY_DISCOUNT_MIDDLE = 10;
    public static final int CART_COMMODITY_DISCOUNT_BOTTOM = 11;
    /**
     * The gap from 13 to 17 after this type holds the checkout-only rows, so none of them is above
     * 18.
     */
    public static final int CART_EMPTY_TYPE = 12;
    /**
     * The title, 18, is the boundary: 19 (item) and 20 (fill) are above it and take one span each,
     * while every type from 0 to 18 is not above it.
     */
    public static final int CART_RECOMMEND_TITLE_TYPE = 18;
    public static final int CART_RECOMMEND_ITEM_TYPE = 19;
    public static final int CART_RECOMMEND_FILL_TYPE = 20;

    //*****************rows shared by both lists*****************//
    public static final int VIEW_TYPE_DIVIDER = CART_MERCHANT_DIV_ITEM_TYPE;
    /**
     * Both divider names resolve to 0, the merchant divider row.
     */
    public static final int VIEW_TYPE_MERCHANT_DIVIDER = VIEW_TYPE_DIVIDER;
    public static final int VIEW_TYPE_MERCHANT = CART_MERCHANT_ITEM_TYPE;
    // product rows; CHILD_ITEM and GOODS are the same row seen by selection and checkout
    public static final int VIEW_TYPE_ITEM = CART_COMMODITY_NORMAL_ITEM_TYPE;
    /**
     * Equal constants cannot both be case labels of one switch, so listing VIEW_TYPE_ITEM and
     * VIEW_TYPE_GOODS, both 2, together is a duplicate-label compile error.
     */
    public static final int VIEW_TYPE_CHILD_ITEM = VIEW_TYPE_ITEM;
    public static final int VIEW_TYPE_GOODS = VIEW_TYPE_ITEM;
    // gift, bargain and insurance rows that hang under a main product
    public static final int VIEW_TYPE_SUB_ITEM = CART_COMMODITY_CHILD_ITEM_TYPE;
    public static final int VIEW_TYPE_OTHER_CHILD_ITEM = VIEW_TYPE_SUB_ITEM;
    // discount lines in display order: the item's own discount, the full reduction, the gift
    public static final int VIEW_TYPE_DISCOUNT = CART_COMMODITY_DISCOUNT_TOP;
    public static final int VIEW_TYPE_BREDUCE = CART_COMMODITY_DISCOUNT_MIDDLE;
    public static final int VIEW_TYPE_GIFT = CART_COMMODITY_DISCOUNT_BOTTOM;
    /**
     * COUPON_SHOP_TYPE, REDUCE_TYPE and GIFT_TYPE are 9, 10 and 11, the same top, middle and
     * bottom discount rows.
     */
    public static final int COUPON_SHOP_TYPE = VIEW_TYPE_DISCOUNT;
    public static final int REDUCE_TYPE = VIEW_TYPE_BREDUCE;
    public static final int GIFT_TYPE = VIEW_TYPE_GIFT;
    // add-on offers: the cart's own bargains first, then an item's add-on offers
    public static final int VIEW_TYPE_BARGAIN = CART_COMMODITY_ITEM_BARGAIN_TOP;
    public static final int VIEW_TYPE_YOUPIN_BARGAIN = CART_COMMODITY_ITEM_BARGAIN_BOTTOM;
    public static final int TYPE_BARGAIN = VIEW_TYPE_BARGAIN;
    public static final int TYPE_YOUPIN_BARGAIN = VIEW_TYPE_YOUPIN_BARGAIN;
    public static final int VIEW_TYPE_INSURANCE = CART_COMMODITY_PROPERTY_TYPE;
    public static final int VIEW_TYPE_EMPTY = CART_EMPTY_TYPE;
    public static final int VIEW_TYPE_RECOMMEND_TITLE = CART_RECOMMEND_TITLE_TYPE;
    public static final int VIEW_TYPE_RECOMMEND_ITEM = CART_RECOMMEND_ITEM_TYPE;
    public static final int VIEW_TYPE_RECOMMEND_FILL = CART_RECOMMEND_FILL_TYPE;

    //*****************checkout list*****************//
    public static final int VIEW_TYPE_ADDRESS = 13;
    // a pay method (CartConfigInfo types 10 to 13)
    public static final int VIEW_TYPE_PAY_WAY = 14;
    public static final int VIEW_TYPE_CONFIG_OPTION = VIEW_TYPE_PAY_WAY;
    public static final int VIEW_TYPE_PAY_METHOD = VIEW_TYPE_PAY_WAY;
    // coupon, payment, delivery and invoice rows (CartConfigInfo types 1 to 4)
    public static final int VIEW_TYPE_CONFIG_INFO = 15;
    public static final int VIEW_TYPE_CONFIG = VIEW_TYPE_CONFIG_INFO;
    // the note row (CartConfigInfo type 5)
    public static final int VIEW_TYPE_DESC = 16;
    public static final int VIEW_TYPE_QA = VIEW_TYPE_DESC;
    public static final int VIEW_TYPE_NOTE = VIEW_TYPE_DESC;
    // the total price row (CartConfigInfo type 6)
    public static final int VIEW_TYPE_PRICE = 17;
    public static final int VIEW_TYPE_TOTAL_PRICE = VIEW_TYPE_PRICE;
}
