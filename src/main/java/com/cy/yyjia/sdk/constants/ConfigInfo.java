/*
 * Mutable holder for the settings taken from the init response: lists of mobile areas, login,
 * share and pay types, the float ball config, and string flags and links. Several fields have only
 * setters, so they cannot be read back through this class: mobile areas, float ball, share and pay
 * types, notice, bindPhone and noticeUrl. The rest have getter and setter pairs. Every field is
 * null until it is set.
 */
package com.cy.yyjia.sdk.constants;

import com.cy.yyjia.sdk.bean.FloatBallInfo;
import com.cy.yyjia.sdk.bean.LoginType;
import com.cy.yyjia.sdk.bean.MobileArea;
import com.cy.yyjia.sdk.bean.PayType;
import com.cy.yyjia.sdk.bean.ShareType;

import java.util.List;

/**
 * init 返回的配置
 */
public class ConfigInfo {

    private List<MobileArea> mobileAreaList;
    private FloatBallInfo floatBall;
    private List<LoginType> loginTypeList;
    private List<ShareType> shareTypeList;
    private List<PayType> payTypeList;
    /**
     * Written and read only through setQuickRes and getQuickRes.
     */
    private String quickRes;
    private String autoPass;
    private String notice;
    private String bindPhone;
    private String bindAuthentication;
    private String agreement;
    private String privacyPolicy;
    private String noticeUrl;
    /**
     * Kept as a string, so any numeric parsing falls to the reader.
     */
    private String checkloginTime;

    public void setMobileAreaList(List<MobileArea> mobileAreaList) {
        this.mobileAreaList = mobileAreaList;
    }

    public void setFloatBall(FloatBallInfo floatBall) {
        this.floatBall = floatBall;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this config.
     */
    public List<LoginType> getLoginTypeList() {
        return loginTypeList;
    }

    public void setLoginTypeList(List<LoginType> loginTypeList) {
        this.loginTypeList = loginTypeList;
    }

    public void setShareTypeList(List<ShareType> shareTypeList) {
        this.shareTypeList = shareTypeList;
    }

    public void setPayTypeList(List<PayType> payTypeList) {
        this.payTypeList = payTypeList;
    }

    /**
     * Flags here are strings, so callers compare text values rather than booleans.
     */
    public String getQuickRes() {
        return quickRes;
    }

    public void setQuickRes(String quickRes) {
        this.quickRes = quickRes;
    }

    public String getAutoPass() {
        return autoPass;
    }

    public void setAutoPass(String autoPass) {
        this.autoPass = autoPass;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindAuthentication() {
        return bindAuthentication;
    }

    public void setBindAuthentication(String bindAuthentication) {
        this.bindAuthentication = bindAuthentication;
    }

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getCheckloginTime() {
        return checkloginTime;
    }

    public void setCheckloginTime(String checkloginTime) {
        this.checkloginTime = checkloginTime;
    }
}
