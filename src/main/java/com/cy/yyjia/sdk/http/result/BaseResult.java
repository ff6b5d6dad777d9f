/*
 * Turns raw HTTP outcomes into onSuccess/onError calls for the JSON envelope. Subclasses choose
 * which codes count as success and what text onSuccess receives.
 */
package com.cy.yyjia.sdk.http.result;

import com.cy.yyjia.sdk.http.HttpResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 {"code":0,"message":"...","data":...}: 接受的 code 交给 onSuccess, 其他 code 交给
 * onError(code, message, null), 请求失败或无法解析交给 onError(-1, msg, e)
 */
public abstract class BaseResult implements HttpResultListener {

    public abstract void onSuccess(String result);

    public abstract void onError(int code, String msg, Exception e);

    /** onSuccess 收到的内容 */
    protected abstract String successValue(JSONObject json, String body);

    /** 交给 onSuccess 的 code, 默认只有 0 */
    protected boolean isSuccessCode(int code) {
        return code == 0;
    }

    @Override
    public void onResponse(String body) {
        JSONObject json;
        int code;
        // A body that is not a JSON object, and a missing or non-integer code, both go to onError
        // with -1. So -1 can come from parsing as well as from transport.
        try {
            json = new JSONObject(body);
            code = json.getInt("code");
        } catch (JSONException e) {
            onError(-1, e.getMessage() != null ? e.getMessage() : "返回数据格式错误", e);
            return;
        }
        // Example: {"code":1001,"message":"x"} gives onError(1001, "x", null); with the default
        // check only code 0 reaches successValue.
        if (isSuccessCode(code)) {
            onSuccess(successValue(json, body));
        } else {
            // A missing message becomes an empty string, never null.
            onError(code, json.optString("message", ""), null);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Falls back to toString when the exception has no message, so msg is never null here.
        onError(-1, e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
