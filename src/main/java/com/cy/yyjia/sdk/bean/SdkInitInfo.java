/*
 * Mutable container for the parsed init response. It holds the update flag and its url, the
 * agreement and privacy policy strings, the nested BaseInfo, and lists of mobile areas, share,
 * login and pay types. isUpdate and updateUrl have setters only, so this class cannot read them
 * back. Every field stays null until it is set.
 */
package com.cy.yyjia.sdk.bean;

import java.util.List;

/**
 * init 返回的数据
 */
public class SdkInitInfo {

    /**
     * Write-only through this class, because no getter is defined.
     */
    private String isUpdate;
    private String updateUrl;
    private String agreement;
    private String privacyPolicy;
    private BaseInfo baseInfo;
    /**
     * The lists are stored and returned by reference, so edits through a getter change this
     * object's data.
     */
    private List<MobileArea> mobileAreas;
    private List<ShareType> shareTypes;
    private List<LoginType> loginTypes;
    private List<PayType> payTypes;

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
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

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<MobileArea> getMobileAreas() {
        return mobileAreas;
    }

    public void setMobileAreas(List<MobileArea> mobileAreas) {
        this.mobileAreas = mobileAreas;
    }

    public List<ShareType> getShareTypes() {
        return shareTypes;
    }

    public void setShareTypes(List<ShareType> shareTypes) {
        this.shareTypes = shareTypes;
    }

    public List<LoginType> getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(List<LoginType> loginTypes) {
        this.loginTypes = loginTypes;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
    }
}
