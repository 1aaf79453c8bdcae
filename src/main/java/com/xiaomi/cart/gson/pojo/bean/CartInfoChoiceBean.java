/*
 * Decodes a JSON array of option entries, each with a type, an integer value, a description and a
 * checked flag, into a list of these beans. The two static parsers differ only in the key they
 * read, delivertime or invoice; each returns null when the key is absent, is not an array, or Gson
 * reports malformed content.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CartInfoChoiceBean {

    @Expose
    private String type;
    @Expose
    private int value;
    @Expose
    private String desc;
    /**
     * False for entries whose JSON omits it.
     */
    @Expose
    private boolean checked;

    public static List<CartInfoChoiceBean> parseCartInfoDeliverTime(JsonObject object, Gson gson) {
        List<CartInfoChoiceBean> list = null;
        // JsonObject.get returns null for a missing key, which the next check treats like a
        // non-array value.
        JsonElement deliverTimeElement = object.get("delivertime");
        if (deliverTimeElement != null && deliverTimeElement.isJsonArray()) {
            JsonArray jsonArray = deliverTimeElement.getAsJsonArray();
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds beans rather than generic maps.
            Type listType = new TypeToken<List<CartInfoChoiceBean>>() {

            }.getType();
            try {
                // An empty array yields an empty list, not null, so callers see both outcomes.
                list =  gson.fromJson(jsonArray, listType);
            } catch (JsonSyntaxException e) {
                Log.e("youpin_cart", "Payment parse error");
            }
        }
        return list;
    }

    public static List<CartInfoChoiceBean> parseCartInfoInvoice(JsonObject object, Gson gson) {
        List<CartInfoChoiceBean> list = null;
        JsonElement invoiceElement = object.get("invoice");
        if (invoiceElement != null && invoiceElement.isJsonArray()) {
            JsonArray jsonArray = invoiceElement.getAsJsonArray();
            Type listType = new TypeToken<List<CartInfoChoiceBean>>() {
            }.getType();
            try {
                list =  gson.fromJson(jsonArray, listType);
            } catch (JsonSyntaxException e) {
                // Logs the same message as the delivery-time parser, so the log alone does not
                // tell which list failed.
                Log.e("youpin_cart", "Payment parse error");
            }
        }
        return list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
