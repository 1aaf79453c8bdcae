/*
 * Models one payment option from a cart response and supplies the option list, either parsed from
 * the "payment" array or built as a single fixed default. getDesp picks the text to show for an
 * option.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PaymentBean {

    @Expose
    private String brief;
    @Expose
    private String pay_id;
    @Expose
    private String tpis;
    @Expose
    private boolean checked;

    /**
     * Returns null, not an empty list, when the key is missing, is not an array, or fails to
     * parse. The TypeToken keeps the element type so that Gson builds PaymentBean objects rather
     * than maps.
     */
    public static List<PaymentBean> parsePaymentBean(JsonObject root, Gson gson) {
        List<PaymentBean> result = null;
        JsonElement je = root.get("payment");
        if (je == null || !je.isJsonArray()) return null;
        JsonArray jsonArray = je.getAsJsonArray();
        Type type = new TypeToken<List<PaymentBean>>() {
        }.getType();
        try {
            result = gson.fromJson(jsonArray, type);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "Payment parse error");
        }
        return result;
    }

    /**
     * Ignores both arguments and returns a new one-element list: a checked option with pay_id "1"
     * whose tpis text comes from a string resource looked up through PluginUtils.context.
     */
    public static List<PaymentBean> getMijiaPayment(JsonObject root, Gson gson) {
        PaymentBean mijiaPaymentBean = new PaymentBean();
        mijiaPaymentBean.setChecked(true);
        mijiaPaymentBean.setPay_id("1");
        mijiaPaymentBean.setTpis(PluginUtils.context.getString(R.string.default_cart_mijia_payment_tpis));

        List<PaymentBean> mijiaPayments = new ArrayList<>();
        mijiaPayments.add(mijiaPaymentBean);
        return mijiaPayments;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public String getTpis() {
        return tpis;
    }

    public void setTpis(String tpis) {
        this.tpis = tpis;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Prefers tpis and falls back to brief when tpis is null or empty, for example tpis "" and
     * brief "Online" give "Online".
     */
    public String getDesp() {
        return !TextUtils.isEmpty(tpis) ? tpis : brief;
    }
}
