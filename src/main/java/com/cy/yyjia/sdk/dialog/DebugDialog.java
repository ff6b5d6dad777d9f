/*
 * Read-only popup that fills labelled rows with the locally saved uid, user name, account id and
 * session id. It also shows the game id, the channel id and the real-name status, and closes from
 * its button.
 */
package com.cy.yyjia.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.Globals;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;

/**
 * 调试信息弹窗：显示本地保存的账号信息
 */
public class DebugDialog extends BaseDialog {

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_debug";
    }

    @Override
    protected void initView(View view) {
        // Read once and used for both its own row and the real-name lookup.
        String userName = SPModel.getUserName(mActivity);
        setRow(view, "tv_debug_uid", "yyj_sdk_debug_uid", SPModel.getUid(mActivity));
        setRow(view, "tv_debug_user_name", "yyj_sdk_debug_user_name", userName);
        setRow(view, "tv_debug_account_id", "yyj_sdk_debug_account_id", SPModel.getAccountId(mActivity));
        setRow(view, "tv_debug_session_id", "yyj_sdk_debug_session_id", SPModel.getSessionId(mActivity));
        setRow(view, "tv_debug_game_id", "yyj_sdk_debug_game_id", SdkCenter.getInstance().getGameId() + "");
        setRow(view, "tv_debug_channel", "yyj_sdk_debug_channel", String.valueOf(Globals.CHANNEL_ID));
        // Chooses the yes or no label from SPModel.isAuthentication for the saved user name.
        setRow(view, "tv_debug_real_name", "yyj_sdk_debug_real_name",
                ResourceUtils.getStringByString(mActivity, SPModel.isAuthentication(mActivity, userName)
                        ? "yyj_sdk_debug_real_name_yes" : "yyj_sdk_debug_real_name_no"));
        Button btnClose = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_debug_close"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Each row is the label text followed directly by the value, with no separator added. A null
     * value shows as "null" through string concatenation.
     */
    private void setRow(View view, String id, String label, String value) {
        TextView textView = (TextView) view.findViewById(ResourceUtils.getIdById(mActivity, id));
        textView.setText(ResourceUtils.getStringByString(mActivity, label) + value);
    }
}
