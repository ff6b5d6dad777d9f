/*
 * Shows a one-button dialog. Tapping the button asks SdkCenter to request permissions and then
 * dismisses the dialog.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.widget.Button;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.utils.ResourceUtils;

public class PermissionDialog extends BaseDialog {

    private Button btnPermission;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_permission";
    }

    @Override
    protected void initView(View view) {
        btnPermission = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_permission"));
        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request starts before the dialog is dismissed, so it does not
                // wait for the dialog to close.
                SdkCenter.getInstance().requestPermissions();
                dismissDialog();
            }
        });
    }
}
