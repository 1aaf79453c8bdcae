// Stands in for the host app's plug-in API: the result of a request, delivered on the main thread.
package com.xiaomi.plugin;

/**
 * Receives the parsed answer of a request on the main thread. A stored earlier answer goes to
 * onCache first when the request asks for the cache; the live answer goes to onSuccess.
 */
public interface Callback<T> {
    void onCache(T result);

    void onSuccess(T result, boolean fromCache);

    void onFailure(int code, String message);
}
