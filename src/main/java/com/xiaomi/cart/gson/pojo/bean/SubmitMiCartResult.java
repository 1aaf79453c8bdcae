/*
 * Holds the response to a cart checkout request. parseSubmitResultBean maps method and orders from
 * the JSON with Gson. paymentJson, apiStatusInfoBean and isXMProduct have no @Expose, so they are
 * filled through their setters afterwards.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SubmitMiCartResult {

	@Expose
	private String method;

	@Expose
	private ArrayList<String> orders;

	private String paymentJson;

	private APIStatusInfoBean apiStatusInfoBean;

	private boolean isXMProduct;

	/**
	 * Returns null when the JSON does not match the class, after logging; only JsonSyntaxException
	 * is caught, so other failures reach the caller.
	 */
	public static SubmitMiCartResult parseSubmitResultBean(
			JsonObject jsonObject, Gson gson) {
		SubmitMiCartResult resultBean = null;
		try {
			resultBean = gson.fromJson(jsonObject, SubmitMiCartResult.class);
		} catch (JsonSyntaxException e) {
			Log.e("youpin_cart", "SubmitResultBean parse error");
		}
		return resultBean;
	}

	public void setApiStatusInfoBean(APIStatusInfoBean apiStatusInfoBean) {
		this.apiStatusInfoBean = apiStatusInfoBean;
	}

	public APIStatusInfoBean getApiStatusInfoBean() {
		return apiStatusInfoBean;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Returns the list Gson built, not a copy; null when the response had no orders key.
	 */
	public ArrayList<String> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<String> orders) {
		this.orders = orders;
	}

	public String getPaymentJson() {
		return paymentJson;
	}

	public void setPaymentJson(String paymentJson) {
		this.paymentJson = paymentJson;
	}

	public boolean isXMProduct() {
		return isXMProduct;
	}

	public void setXMProduct(boolean isXMProduct) {
		this.isXMProduct = isXMProduct;
	}
}
