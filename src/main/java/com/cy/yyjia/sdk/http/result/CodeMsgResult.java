package com.cy.yyjia.sdk.http.result;

import org.json.JSONObject;

/**
 * code 为 0 时 onSuccess 收到 message
 */
public abstract class CodeMsgResult extends BaseResult {

    @Override
    protected String successValue(JSONObject json, String body) {
        return json.optString("message", "");
    }
}
