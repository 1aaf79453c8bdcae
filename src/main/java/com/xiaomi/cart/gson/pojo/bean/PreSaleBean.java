/*
 * Describes a presale campaign: a time window, the product ids it covers, and the tip and mask
 * texts and colours to show. After the "presale" array is parsed, each bean must get configData,
 * which turns the comma-separated pids into a set and the colour strings into ints.
 * getAvailablePreSaleBean then finds the first campaign whose window contains the current time and
 * whose set holds a given product id.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PreSaleBean {
    @Expose
    private long starttime;
    @Expose
    private long endtime;
    @Expose
    private String pids;
    @Expose
    private String tips;
    @Expose
    private String tipcolor;

    /**
     * Filled only by configData, with fallback colours when a string can't be parsed, and read
     * directly by callers.
     */
    public int tipcolorInt;
    public int masktextcolorInt;
    public int maskbgInt;
    /**
     * Returns null when "presale" is missing or not an array, or when Gson reports a syntax error.
     * The returned beans still need configData before lookups.
     */
    public static List<PreSaleBean> parsePreSaleBean(JsonObject root, Gson gson) {
        List<PreSaleBean> result = null;
        JsonElement je = root.get("presale");
        if (je == null || !je.isJsonArray()) return null;
        JsonArray jsonArray = je.getAsJsonArray();
        Type type = new TypeToken<List<PreSaleBean>>(){}.getType();
        try {
            result =  gson.fromJson(jsonArray,type);
        } catch(JsonSyntaxException e) {
            Log.e("youpin_cart", "PreSaleBean parse error");
        }
        return result;
    }

    @Expose
    private String masktext;
    @Expose
    private String masktextcolor;
    @Expose
    private String maskbg;

    /**
     * Null until configData runs with a non-null pids; while it is null the bean never matches in
     * getAvailablePreSaleBean.
     */
    HashSet<String> pidSet;



    public PreSaleBean(){

    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getPids() {
        return pids;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTipcolor() {
        return tipcolor;
    }

    public void setTipcolor(String tipcolor) {
        this.tipcolor = tipcolor;
    }

    public String getMasktext() {
        return masktext;
    }

    public void setMasktext(String masktext) {
        this.masktext = masktext;
    }

    public String getMasktextcolor() {
        return masktextcolor;
    }

    public void setMasktextcolor(String masktextcolor) {
        this.masktextcolor = masktextcolor;
    }

    public String getMaskbg() {
        return maskbg;
    }

    public void setMaskbg(String maskbg) {
        this.maskbg = maskbg;
    }

    /**
     * Compares the current time in seconds against starttime and endtime, with both ends
     * inclusive, and returns the first bean in list order that also lists pid. For example, with
     * window 100..200, now 150 and pidSet {"a","b"}, pid "a" matches while pid "c" does not; a
     * null list or an empty pid returns null at once.
     */
    public static PreSaleBean getAvailablePreSaleBean(ArrayList<PreSaleBean> preSaleBeans, String pid) {
        if (preSaleBeans != null && !TextUtils.isEmpty(pid)) { // preSaleBeans不为null同时pid不为空
            long now = System.currentTimeMillis() / 1000;
            for (PreSaleBean preSale: preSaleBeans) {
                if (now < preSale.starttime || now > preSale.endtime ) {
                    continue;
                }

                if (preSale.pidSet != null && preSale.pidSet.contains(pid)) {
                    return preSale;
                }
            }
        }

        return null;
    }

    /**
     * Splits pids on commas and drops empty pieces, so "a,,b" yields the set {a, b}. It then
     * clears pids and each colour string, leaving pidSet and the int fields as the only source for
     * lookups and display.
     */
    public void configData() {
        if (pids != null) {
            String[] pidList = pids.split(",");
            pidSet = new HashSet<>(pidList.length);
            for(String pid: pidList) {
                if (!TextUtils.isEmpty(pid)) {
                    pidSet.add(pid);
                }
            }
        }
        pids = null;

        try {
            // An unparseable or missing color falls back to black for the tip, white for the mask
            // text, and black for the mask background.
            this.tipcolorInt = Color.parseColor(tipcolor);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.tipcolorInt = Color.BLACK;
            Log.e("YOUPIN", "error tip color!");
        }
        tipcolor = null;

        try {
            this.masktextcolorInt = Color.parseColor(masktextcolor);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.masktextcolorInt = Color.WHITE;
            Log.e("YOUPIN", "error mask text color!");
        }
        masktextcolor = null;

        try {
            this.maskbgInt = Color.parseColor(maskbg);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.maskbgInt = Color.BLACK;
            Log.e("YOUPIN", "error mask bg color!");
        }
        maskbg = null;
    }
}
