/*
 * Collects the options of a checkout request for one merchant, written to JSON by Gson with every
 * field marked @Expose. It resembles SubmitMiCartBean but adds merchant and descr and has no mi or
 * couponType. The int fields default to 0 and the strings to null when no setter is called.
 */
package com.xiaomi.cart.gson.pojo.bean;

import com.google.gson.annotations.Expose;

public class SubmitMijiaInfoBean {

	@Expose
	private int merchant;
	
	@Expose
	private int invoice;
	
	@Expose
	private int delivertime;

	@Expose
	private String descr;

	@Expose
	private int bestTime;

	@Expose
	private String invoiceTitle;

	@Expose
	private String coupon;

	public int getMerchant() {
		return merchant;
	}

	public void setMerchant(int merchant) {
		this.merchant = merchant;
	}

	public int getInvoice() {
		return invoice;
	}

	public void setInvoice(int invoice) {
		this.invoice = invoice;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public int getBestTime() {
		return bestTime;
	}

	public void setBestTime(int bestTime) {
		this.bestTime = bestTime;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	
    public int getDelivertime() {
        return delivertime;
    }
    
    public void setDelivertime(int delivertime) {
        this.delivertime = delivertime;
    }
}
