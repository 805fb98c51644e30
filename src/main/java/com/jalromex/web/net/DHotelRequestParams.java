/*
 * Collects request parameters in the order they are put and renders them as a form-encoded body,
 * which DHotelRestClient posts after augmentParams adds tenantid.
 */
package com.jalromex.web.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a server call; toString() gives them URL-encoded as a query string.
 */
public class DHotelRequestParams {
    /**
     * A repeated key replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0)
                    sb.append('&');
                // Example: key a with value x y&z gives a=x+y%26z. A null key or value makes
                // URLEncoder.encode throw.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
