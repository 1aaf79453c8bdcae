// Stands in for the host app's plug-in API: a shop request by model and action.
package com.xiaomi.plugin;

import com.google.gson.JsonObject;

/**
 * One shop request: model and action (e.g. "Cart", "GetList") with its parameters.
 */
public class RequestParams {
    final String model;
    final String action;
    final JsonObject params;

    public RequestParams(String model, String action, JsonObject params) {
        this.model = model;
        this.action = action;
        this.params = params;
    }
}
