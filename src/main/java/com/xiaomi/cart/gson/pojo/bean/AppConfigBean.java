/*
 * Models the "appConfig" section of the cart response. parseAppConfigItem extracts it with the
 * Gson the caller supplies and returns null when the key is missing, is not an object, or fails to
 * parse. appConfigDesp has no @Expose and is filled only by configAppConfigDesp, so that method
 * has to be called after parsing and before the description is read.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;

public class AppConfigBean {

    @Expose
    private String CODExpense;

    @Expose
    private String discountMin;

    @Expose
    private String shipmentDesc;

    @Expose
    private String shipmentExpense;

    /**
     * Derived display text, null until configAppConfigDesp runs.
     */
    private String appConfigDesp;

    public static AppConfigBean parseAppConfigItem(JsonObject responseJson, Gson gson){
        JsonElement jsonElement = responseJson.get("appConfig");

        // A missing key or a non-object value skips parsing and returns null without logging. Only
        // JsonSyntaxException is caught and logged.
        if (jsonElement != null && jsonElement.isJsonObject()) {
            try {
                return gson.fromJson(jsonElement, AppConfigBean.class);
            } catch (JsonSyntaxException e) {
                Log.e("youpin_cart", "AppConfig parse error");
            }
        }
        return null;
    }


    public String getCODExpense() {
        return CODExpense;
    }

    public void setCODExpense(String CODExpense) {
        this.CODExpense = CODExpense;
    }

    public String getDiscountMin() {
        return discountMin;
    }

    public void setDiscountMin(String discountMin) {
        this.discountMin = discountMin;
    }

    public String getShipmentDesc() {
        return shipmentDesc;
    }

    public void setShipmentDesc(String shipmentDesc) {
        this.shipmentDesc = shipmentDesc;
    }

    public String getShipmentExpense() {
        return shipmentExpense;
    }

    public void setShipmentExpense(String shipmentExpense) {
        this.shipmentExpense = shipmentExpense;
    }

    public String getAppConfigDesp() {
        return appConfigDesp;
    }


    // 这是特殊的, 根据返回的数据, 来形成需要的数据状态.
    public void configAppConfigDesp(){

        // A non-empty shipmentDesc is used as-is. Otherwise discountMin is formatted into the
        // cart_tax_started_at string resource, which needs PluginUtils.context to be set
        // beforehand.
        if(!TextUtils.isEmpty(shipmentDesc)){
            appConfigDesp = shipmentDesc;
        }else{
            appConfigDesp = PluginUtils.context.getString(R.string.cart_tax_started_at, discountMin);
        }
    }
}
