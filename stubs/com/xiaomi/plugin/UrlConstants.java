// Stands in for the host app's plug-in API: building and reading "route?k=v&..." page urls.
package com.xiaomi.plugin;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlConstants {

    /**
     * Splits "route?k=v&..." into the route and its decoded parameters (values as strings). A null
     * url gives an empty route.
     */
    public static Pair<String, HashMap<String, Object>> parseUrlAndParams(String url) {
        String s = url == null ? "" : url;
        HashMap<String, Object> params = new HashMap<String, Object>();
        int q = s.indexOf('?');
        if (q < 0) {
            return new Pair<String, HashMap<String, Object>>(s, params);
        }
        for (String part : s.substring(q + 1).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            params.put(key, value);
        }
        return new Pair<String, HashMap<String, Object>>(s.substring(0, q), params);
    }

    /**
     * Appends the parameters to the url as encoded "k=v" pairs; a null value is sent empty.
     */
    public static String generateUrlParams(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        char sep = sb.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            sb.append(sep).append(encode(entry.getKey())).append('=')
                    .append(encode(value == null ? "" : String.valueOf(value)));
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape is kept as written.
            return s;
        }
    }
}
