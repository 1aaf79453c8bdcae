// Stands in for the host app's plug-in API: one request of a batch with its callback and parser.
package com.xiaomi.plugin;

/**
 * A request of a batch, with the parser for its answer and the callback that gets the result.
 */
public class Request<T> {
    final RequestParams params;
    final Callback<T> callback;
    final Parser<T> parser;

    public Request(RequestParams params, Callback<T> callback, Parser<T> parser) {
        this.params = params;
        this.callback = callback;
        this.parser = parser;
    }
}
