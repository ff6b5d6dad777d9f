/*
 * Read-only holder for the baseInfo block of the init response, filled by Gson. Every flag and
 * setting is kept as a string, so callers compare text rather than booleans or numbers.
 */
package com.cy.yyjia.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * init 返回的 baseInfo
 */
public class BaseInfo {

    /**
     * The JSON key "floatBall" is mapped onto this field by the annotation. The other fields match
     * their JSON keys by field name.
     */
    @SerializedName("floatBall")
    private FloatBallInfo floatBallInfo;
    private String quickReg;
    private String autoPass;
    private String notice;
    private String bindPhone;
    private String bindAuthentication;
    private String noticeUrl;
    /**
     * Stored as a string. Turning it into a number is left to whoever reads it.
     */
    private String checkloginTime;
    private String quickName;

    public FloatBallInfo getFloatBallInfo() {
        return floatBallInfo;
    }

    public String getQuickReg() {
        return quickReg;
    }

    public String getAutoPass() {
        return autoPass;
    }

    public String getNotice() {
        return notice;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public String getBindAuthentication() {
        return bindAuthentication;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getCheckloginTime() {
        return checkloginTime;
    }

    public String getQuickName() {
        return quickName;
    }
}
