package com.cy.yyjia.sdk.http.result;

import org.json.JSONObject;

/**
 * code 为 0 时 onSuccess 收到 data 的文本
 */
public abstract class CodeDataResult extends BaseResult {

    @Override
    protected String successValue(JSONObject json, String body) {
        Object data = json.opt("data");
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }
}
