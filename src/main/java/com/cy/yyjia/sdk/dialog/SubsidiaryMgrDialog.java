/*
 * Lists, adds and selects sub-accounts of the logged-in uid. The list is fetched with the "list"
 * action into mList, shown through SubsidiaryAdapter, and fetched again after every successful
 * "add". Selection is left to the adapter, which receives this dialog as its AccountMgr and calls
 * closeDialog. The dialog is not cancelable, so back presses and outside taps do not close it.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cy.yyjia.sdk.adapter.SubsidiaryAdapter;
import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.interfaces.AccountMgr;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号管理：列出、添加、选择小号
 */
public class SubsidiaryMgrDialog extends BaseDialog implements AccountMgr {

    private ListView lvAccount;
    private EditText etAddName;
    private Button btnAdd;
    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place
     * rather than replaced. Assigning a new list would leave the adapter showing the old rows.
     */
    private List<SubsidiaryInfo> mList = new ArrayList<>();
    private SubsidiaryAdapter mAdapter;

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_subsidiary";
    }

    @Override
    protected void initView(View view) {
        //必须选择一个小号才能进入游戏
        setCancelable(false);
        lvAccount = (ListView) view.findViewById(ResourceUtils.getIdById(mActivity, "lv_account"));
        etAddName = (EditText) view.findViewById(ResourceUtils.getIdById(mActivity, "et_add_name"));
        btnAdd = (Button) view.findViewById(ResourceUtils.getIdById(mActivity, "btn_add"));
        // The empty view shows whenever mList has no items, including before the first load
        // finishes.
        lvAccount.setEmptyView(view.findViewById(ResourceUtils.getIdById(mActivity, "tv_empty")));
        mAdapter = new SubsidiaryAdapter(mActivity, mList, this);
        lvAccount.setAdapter(mAdapter);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAccount();
            }
        });
        loadAccounts();
    }

    private void loadAccounts() {
        final Activity activity = mActivity;
        LoadingDialog.startDialog(activity);
        HttpModel.subsidiaryAccount(activity, "list", "", SPModel.getUid(activity), "", new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                // A null parse result still clears the old rows, so the list ends up empty rather
                // than stale.
                List<SubsidiaryInfo> list = JsonUtils.jsonToList(result, SubsidiaryInfo.class);
                mList.clear();
                if (list != null) {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(activity, msg);
            }
        });
    }

    private void addAccount() {
        final Activity activity = mActivity;
        String name = etAddName.getText().toString().trim();
        //未填写名称时使用默认名称
        if (TextUtils.isEmpty(name)) {
            // The default name counts the current rows. For example, with two accounts listed, a
            // blank field submits the prefix followed by 3.
            name = "小号" + (mList.size() + 1);
        }
        LoadingDialog.startDialog(activity);
        HttpModel.subsidiaryAccount(activity, "add", "", SPModel.getUid(activity), name, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                etAddName.setText("");
                ToastUtils.showShortToast(activity, ResourceUtils.getStringByString(activity, "yyj_sdk_subsidiary_add_success"));
                // Reloading after an add pulls the server's list instead of appending locally, so
                // the new row matches what the server stored.
                loadAccounts();
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(activity, msg);
            }
        });
    }

    /**
     * 选择小号后由SubsidiaryAdapter调用，其余步骤由适配器完成
     */
    @Override
    public void closeDialog() {
        dismissDialog();
    }
}
