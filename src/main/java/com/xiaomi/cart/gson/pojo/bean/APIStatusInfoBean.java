/*
 * Maps the code and message at the root of a server answer, so callers can check the status before
 * they read data.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

/**
 * Status part of every server answer, which has the shape {"code":0,"message":"ok","data":...}.
 * Code 0 means success; any other code comes with the server's message.
 */
public class APIStatusInfoBean {

    @Expose
    private int code;

    @Expose
    private String message;

    /**
     * Reads "code" and "message" from the root of an answer. Returns null when the root is null,
     * has no "code", or fails to parse, so callers can tell a missing status from code 0.
     */
    public static APIStatusInfoBean parseStatusInfo(JsonObject root, Gson gson) {
        if (root == null || !root.has("code")) {
            return null;
        }
        APIStatusInfoBean statusInfoBean = null;
        try {
            // A "code" that is not a number makes Gson throw, and that ends as a null result; an
            // absent "message" stays null, so {"code":401} gives code 401 and message null.
            statusInfoBean = gson.fromJson(root, APIStatusInfoBean.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "APIStatusInfo parse error");
        }
        return statusInfoBean;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
