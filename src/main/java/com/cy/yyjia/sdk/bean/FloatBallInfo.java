package com.cy.yyjia.sdk.bean;

/**
 * 悬浮球配置 (init 返回 baseInfo.floatBall)
 */
public class FloatBallInfo {

    /**
     * Status is kept as the raw string from the response.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
