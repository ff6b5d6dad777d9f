/*
 * Two getters an implementer fills: the config request address and its form fields.
 */
package com.obrevex.speedlib;

import java.util.Map;

/**
 * 加速配置的请求地址和参数
 */
public interface InitConfigCallback {
    String getConfigUrl();

    Map<String, String> getParams();
}
