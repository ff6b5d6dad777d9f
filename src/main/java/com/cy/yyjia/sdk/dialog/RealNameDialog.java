/*
 * Collects a real name and an ID number and requires both to be non-empty after trimming. It then
 * submits them with the stored uid for verification. On success it marks the current stored user
 * as authenticated, saves the name, ID and age returned by the server under that user, and closes.
 * A failure only toasts the server message and leaves the dialog open for another try.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameDialog extends BaseDialog {

    private EditText etRealName;
    private EditText etIdCard;
    private Button btnSubmit;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_real_name";
    }

    @Override
    protected void initView(View view) {
        etRealName = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_real_name"));
        etIdCard = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_id_card"));
        btnSubmit = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_submit"));
        view.findViewById(ResourceUtils.getIdById(mActivity, "tv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The Activity is captured once, so the async callbacks use the same instance that started
        // the request.
        final Activity activity = mActivity;
        final String realName = etRealName.getText().toString().trim();
        final String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_real_name_is_empty"));
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_id_card_is_empty"));
            return;
        }
        LoadingDialog.startDialog(activity);
        // Verification is tied to the uid held in SPModel, not to any value entered in this
        // dialog.
        HttpModel.realNameVerify(activity, SPModel.getUid(activity), realName, idCard, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                String userName = SPModel.getUserName(activity);
                // The authenticated flag is saved before parsing, so it is written even when the
                // response lacks fields. getString throws on the first missing key; for example, a
                // missing "idCard" keeps the saved real name but skips the ID and age.
                SPModel.setAuthentication(activity, true, userName);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    SPModel.setRealName(activity, jsonObject.getString("realName"), userName);
                    SPModel.setIDCard(activity, jsonObject.getString("idCard"), userName);
                    SPModel.setAge(activity, jsonObject.getString("age"), userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_real_name_success"));
                // The dialog closes only on success, after the toast.
                dismissDialog();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(activity, msg);
            }
        });
    }
}
