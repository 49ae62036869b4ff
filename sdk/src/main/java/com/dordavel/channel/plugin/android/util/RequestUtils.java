/*
 * Collects key-value pairs in a map and serializes the whole map with Gson into a JSON request
 * body.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.com.google.gson.Gson;
import com.dordavel.okhttp3.MediaType;
import com.dordavel.okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a JSON request body: RequestUtils.form(map).set("key", value).create(). Null values are
 * left out.
 */
public class RequestUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Map<String, Object> form;

    private RequestUtils(Map<String, Object> form) {
        this.form = form;
    }

    public static RequestUtils form(Map<String, Object> form) {
        // The given map is copied, so later set calls never change the caller's map.
        return new RequestUtils(new HashMap<>(form));
    }

    public static RequestUtils form() {
        return new RequestUtils(new HashMap<>());
    }

    public RequestUtils set(String key, Object value) {
        // Setting a key again overwrites its earlier value.
        form.put(key, value);
        return this;
    }

    public RequestBody create() {
        // A new Gson is made on each call; the field order in the JSON follows the HashMap's
        // iteration order.
        return RequestBody.create(JSON, new Gson().toJson(form));
    }
}
