/*
 * Holds one recommended product read from the cart's recommend array, with optional name, summary
 * and price-tag overrides in a nested AttrExtBean. parseRecommend turns the whole array into a
 * list in one call, and index stays 0 until setIndex is called.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One recommended product shown under the cart. attr_ext arrives as JSON text inside a string and
 * is read by TypeAdapter.AttrExtBeanTypeAdapter.
 */
public class Recommend {

    @Expose
    private int gid;

    @Expose
    private String iid;

    @Expose
    private String name;

    @Expose
    private String summary;

    @Expose
    private float price;

    @Expose
    private String image_url;

    @Expose
    private String url;

    /**
     * 2 marks a group-buy product.
     */
    @Expose
    private int type;

    /**
     * Null when the answer has no attr_ext, so check it before reading its overrides.
     */
    @Expose
    private AttrExtBean attr_ext;

    /**
     * Position in the parsed list, set by the parser.
     */
    private int index;

    /**
     * Returns null when the array fails to parse; the error is logged, not thrown.
     */
    public static List<Recommend> parseRecommend(JsonArray array, Gson gson) {
        // The anonymous TypeToken subclass keeps the List<Recommend> element type, which erasure
        // would drop from a plain List.class, so Gson builds Recommend objects rather than maps.
        Type listType = new TypeToken<List<Recommend>>() {}.getType();
        try {
            // One malformed entry fails the whole array, so the caller gets null instead of a
            // partial list.
            return gson.fromJson(array, listType);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "Recommend parse error");
        }
        return null;
    }

    public int getGid() {
        return gid;
    }

    public String getIid() {
        return iid;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public float getPrice() {
        return price;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public AttrExtBean getAttr_ext() {
        return attr_ext;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Display overrides for a recommend. Parsed with a plain Gson, so no Expose is needed.
     */
    public static class AttrExtBean {

        /**
         * Each of the three fields stays null when its key is missing from attr_ext.
         */
        private String custom_name;

        private String custom_summary;

        /**
         * "1" shows the minimum-price tag.
         */
        private String price_tag;

        public String getCustom_name() {
            return custom_name;
        }

        public String getCustom_summary() {
            return custom_summary;
        }

        public String getPrice_tag() {
            return price_tag;
        }
    }
}
