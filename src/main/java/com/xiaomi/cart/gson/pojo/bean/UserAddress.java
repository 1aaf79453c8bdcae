/*
 * Reads a delivery address from either answer shape and derives two display lines from it. The
 * parse methods only build the object; configDisplayInfo must run afterwards, or getTitle and
 * getAddressDetail return null.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

/**
 * The user's delivery address. The checkout answer carries it as data.address; the address view
 * answer (Address/GetView) carries it as data itself.
 */
public class UserAddress {

    @Expose
    private String address_id;

    @Expose
    private String consignee;

    @Expose
    private String tel;

    @Expose
    private String province;

    @Expose
    private String city;

    @Expose
    private String district;

    @Expose
    private String area;

    @Expose
    private String address;

    /**
     * Null until configDisplayInfo runs.
     */
    private String title;

    private String addressDetail;

    /**
     * Returns null when "address" is missing, is not an object, or fails to parse.
     */
    public static UserAddress parseUserAddress(JsonObject data, Gson gson) {
        // data itself must not be null; a missing key gives a null element and so a null result.
        JsonElement element = data.get("address");
        if (element != null && element.isJsonObject()) {
            return parseAddressObject(element.getAsJsonObject(), gson);
        }
        return null;
    }

    /**
     * Reads the address from data itself. Returns null when data has no address_id.
     */
    public static UserAddress parseUserAddressForQuickOrder(JsonObject data, Gson gson) {
        // The check only looks for the key, so an object with address_id but malformed fields
        // still goes to Gson and may come back null.
        if (data.has("address_id")) {
            return parseAddressObject(data, gson);
        }
        return null;
    }

    /**
     * Both entry points end here, so a type mismatch inside the address always becomes a logged
     * null rather than an exception.
     */
    private static UserAddress parseAddressObject(JsonObject object, Gson gson) {
        try {
            return gson.fromJson(object, UserAddress.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "UserAddress parse error");
        }
        return null;
    }

    /**
     * Title is the consignee and phone, for example "Li Lei 138****0000"; the detail joins the
     * region parts and the street with spaces, skipping empty parts.
     */
    public void configDisplayInfo() {
        title = join(consignee, tel);
        addressDetail = join(province, city, district, area, address);
    }

    /**
     * For ("Beijing", null, "Haidian", "", "No. 1 Road") the result is "Beijing Haidian No. 1
     * Road"; when every part is empty the result is "", never null.
     */
    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            // The space goes before every kept part except the first, so there is no leading,
            // trailing or doubled space.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public String getAddress_id() {
        return address_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddressDetail() {
        return addressDetail;
    }
}
