// Stands in for the host app's plug-in API: turns a server answer into the caller's model.
package com.xiaomi.plugin;

import com.google.gson.JsonElement;

/**
 * Turns the whole answer of a request (status and data) into the caller's type.
 */
public interface Parser<T> {
    T parse(JsonElement element);
}
