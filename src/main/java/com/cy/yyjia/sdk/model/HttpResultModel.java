/*
 * Turns the JSON text of the SDK init response into an SdkInitInfo. Plain string fields are read
 * directly, and the nested sections are handed to JsonUtils to become a bean and typed lists.
 */
package com.cy.yyjia.sdk.model;

import com.cy.yyjia.sdk.bean.BaseInfo;
import com.cy.yyjia.sdk.bean.LoginType;
import com.cy.yyjia.sdk.bean.MobileArea;
import com.cy.yyjia.sdk.bean.PayType;
import com.cy.yyjia.sdk.bean.SdkInitInfo;
import com.cy.yyjia.sdk.bean.ShareType;
import com.cy.yyjia.sdk.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultModel {
    /**
     * 初始化sdk返回的结果
     *
     * @param result
     * @return
     */
    public static SdkInitInfo parseSdkInitResult(String result) {
        // Every key is read with getString before the object is created. A missing key therefore
        // throws JSONException, and the method returns null rather than a partly filled
        // SdkInitInfo, so callers must check for null.
        SdkInitInfo sdk;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String isUpdate = jsonObject.getString("isUpdate");
            String updateUrl = jsonObject.getString("updateUrl");
            String agreement = jsonObject.getString("agreement");
            String privacyPolicy = jsonObject.getString("privacyPolicy");
            String baseInfoStr = jsonObject.getString("baseInfo");
            BaseInfo baseInfo = JsonUtils.GsonToBean(baseInfoStr, BaseInfo.class);
            // getString returns each nested array as its JSON text, which JsonUtils then parses
            // again into a typed list.
            List<MobileArea> mobileAreas = JsonUtils.jsonToList(jsonObject.getString("mobileAddr"), MobileArea.class);
            List<ShareType> shareTypes = JsonUtils.jsonToList(jsonObject.getString("share"), ShareType.class);

            List<LoginType> loginTypes = JsonUtils.jsonToList(jsonObject.getString("login"), LoginType.class);
            List<PayType> payTypes = JsonUtils.jsonToList(jsonObject.getString("payInfo"), PayType.class);

            sdk = new SdkInitInfo();
            sdk.setIsUpdate(isUpdate);
            sdk.setUpdateUrl(updateUrl);
            sdk.setMobileAreas(mobileAreas);
            sdk.setShareTypes(shareTypes);
            sdk.setLoginTypes(loginTypes);
            sdk.setPayTypes(payTypes);
            sdk.setBaseInfo(baseInfo);
            sdk.setAgreement(agreement);
            sdk.setPrivacyPolicy(privacyPolicy);
            return sdk;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
