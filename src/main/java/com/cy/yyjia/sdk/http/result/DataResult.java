/*
 * Every body with an integer code reaches onSuccess, so onError only ever gets -1, from transport
 * or JSON failures.
 */
package com.cy.yyjia.sdk.http.result;

import org.json.JSONObject;

/**
 * onSuccess 收到整个响应体, 不论 code (调用方自己读 code/message/data)
 */
public abstract class DataResult extends BaseResult {

    @Override
    protected boolean isSuccessCode(int code) {
        return true;
    }

    @Override
    protected String successValue(JSONObject json, String body) {
        return body;
    }
}
