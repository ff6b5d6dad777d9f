/*
 * Collects form fields in insertion order for the POST body; putting a key again replaces its
 * value but keeps its place.
 */
package com.cy.yyjia.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数
 */
public class HttpRequest {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
