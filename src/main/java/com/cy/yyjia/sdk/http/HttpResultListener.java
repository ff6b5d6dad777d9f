package com.cy.yyjia.sdk.http;

/**
 * HttpClient 的回调, 在主线程调用
 */
public interface HttpResultListener {

    /** 服务器返回 HTTP 200 时的响应体 */
    void onResponse(String body);

    /** 网络错误或 HTTP 状态码不是 200 */
    void onFailure(Exception e);
}
