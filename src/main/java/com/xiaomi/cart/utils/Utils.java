/*
 * Adjusts the layout params or padding of a single view, formats epoch seconds as a date, and
 * keeps one cart answer in private shared preferences under a fixed file and key. The margin
 * helpers act only when a view already has margin-capable layout params, so a view with null or
 * plain params is left unchanged. The cache pair reads and writes through the same getCachePrefs,
 * and both do nothing without a plugin context.
 */
package com.xiaomi.cart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.PluginUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small view helpers for the cart rows, the coupon date format, and the cached cart answer.
 */
public class Utils {

    private static final String CART_CACHE_PREFS = "youpin_cart_cache";
    private static final String CART_CACHE_KEY = "cart_list";

    /**
     * Changes only the left margin. Views whose layout params carry no margins are left as they
     * are.
     */
    public static void setLeftMargin(View view, int left) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = left;
            // setLayoutParams is called again so the view requests a new layout; changing the
            // field alone would not be picked up.
            view.setLayoutParams(params);
        }
    }

    /**
     * Changes the left and right margins, keeping top and bottom.
     */
    public static void setHorizontalMargins(View view, int left, int right) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.leftMargin = left;
            marginParams.rightMargin = right;
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the same inner space on the left and right, keeping the top and bottom padding.
     */
    public static void setHorizontalSpace(View view, int space) {
        view.setPadding(space, view.getPaddingTop(), space, view.getPaddingBottom());
    }

    /**
     * Sets the same margin on all four sides.
     */
    public static void setMargin(View view, int margin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets only the width and leaves height and margins; a view without layout params is left
     * unchanged.
     */
    public static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * Makes the child fill its frame: no margins, and as wide and high as the frame.
     */
    public static void fitToFrame(View frame, View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null || frame == null) {
            return;
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        }
        // MATCH_PARENT takes the size of the child's parent, so the child fills the frame only
        // when the frame is that parent.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        child.setLayoutParams(params);
    }

    /**
     * Formats epoch seconds as a date, for example 1500000000 gives "2017.07.14" (in the device's
     * time zone).
     */
    public static String formatTime(long seconds) {
        // A new SimpleDateFormat is made per call, since one instance holds mutable state and is
        // not shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        // seconds is a long, so multiplying by 1000 for Date's milliseconds cannot overflow int:
        // 1500000000 becomes 1500000000000.
        return format.format(new Date(seconds * 1000));
    }

    /**
     * Keeps the last cart answer (its whole JSON text) so the next cart screen can show it before
     * the network answers. Nothing is kept without a plugin context.
     */
    public static void saveCartCache(String json) {
        SharedPreferences prefs = getCachePrefs();
        if (prefs != null) {
            // apply writes to disk in the background, so the value can be read at once in this
            // process but may not be on disk yet.
            prefs.edit().putString(CART_CACHE_KEY, json).apply();
        }
    }

    /**
     * Returns the last saved cart JSON, or null when there is none.
     */
    public static String getCartCache() {
        SharedPreferences prefs = getCachePrefs();
        return prefs == null ? null : prefs.getString(CART_CACHE_KEY, null);
    }

    private static SharedPreferences getCachePrefs() {
        if (PluginUtils.context == null) {
            return null;
        }
        return PluginUtils.context.getSharedPreferences(CART_CACHE_PREFS, Context.MODE_PRIVATE);
    }
}
