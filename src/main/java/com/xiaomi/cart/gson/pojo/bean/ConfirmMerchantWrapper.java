/*
 * Bundles, for one merchant, the merchant bean, its cart items, payment options, invoice and
 * delivery-time choices, cart info and coupons. It is a plain holder with no logic, and every
 * field stays null until its setter runs, so readers must check each getter.
 */
package com.xiaomi.cart.gson.pojo.bean;

import java.util.List;

public class ConfirmMerchantWrapper {
    private MerchantBean merchantBean;
    private List<CartItem> cartItems;
    private List<PaymentBean> paymentBeen;
    /**
     * Both invoice and deliverTime use CartInfoChoiceBean, so the field, not the element type,
     * tells which list holds which choices.
     */
    private List<CartInfoChoiceBean> invoice;
    private List<CartInfoChoiceBean> deliverTime;
    private CartInfo cartInfo;
    private CouponsBean couponsBean;
    public MerchantBean getMerchantBean() {
        return merchantBean;
    }

    public void setMerchantBean(MerchantBean merchantBean) {
        this.merchantBean = merchantBean;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public List<PaymentBean> getPaymentBeen() {
        return paymentBeen;
    }

    public void setPaymentBeen(List<PaymentBean> paymentBeen) {
        this.paymentBeen = paymentBeen;
    }

    public List<CartInfoChoiceBean> getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(List<CartInfoChoiceBean> deliverTime) {
        this.deliverTime = deliverTime;
    }

    public List<CartInfoChoiceBean> getInvoice() {
        return invoice;
    }

    public void setInvoice(List<CartInfoChoiceBean> invoice) {
        this.invoice = invoice;
    }

    public CartInfo getCartInfo() {
        return cartInfo;
    }

    public void setCartInfo(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    public CouponsBean getCouponsBean() {
        return couponsBean;
    }

    public void setCouponsBean(CouponsBean couponsBean) {
        this.couponsBean = couponsBean;
    }
}
