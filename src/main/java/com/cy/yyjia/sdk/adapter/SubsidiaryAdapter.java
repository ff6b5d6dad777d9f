/*
 * Binds a list of SubsidiaryInfo rows into reusable item views and wires up each row's actions.
 * For rows whose status is "no", the modify label toggles an inline rename, and the label text
 * itself serves as the mode flag. The editor's done or enter key commits the same rename, and both
 * the go text and the arrow switch to that account or fall back to login. A rename is sent to the
 * server through updateAccountName, while the in-memory item and label change at once. Other rows
 * show only their name and have every listener removed, so recycled views carry no stale handlers.
 */
package com.cy.yyjia.sdk.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.dialog.LoadingDialog;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.interfaces.AccountMgr;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

import java.util.List;

/**
 * Adapter over a list owned by the caller; getCount and getItem read it live, so the caller must
 * call notifyDataSetChanged after changing it.
 */
public class SubsidiaryAdapter extends BaseAdapter {
    private List<SubsidiaryInfo> list;
    private Context mContext;
    /**
     * Used only for closeDialog, before the SDK moves on to the selected account or to login.
     */
    private AccountMgr accountMgr;

    public SubsidiaryAdapter(Context context, List<SubsidiaryInfo> list,AccountMgr accountMgr) {
        this.mContext = context;
        this.list = list;
        this.accountMgr = accountMgr;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout once and caches its child lookups in a ViewHolder stored
        // as the view's tag; a recycled row reuses that holder. Layout and view ids are resolved
        // from names through ResourceUtils.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getIdByLayout(mContext, "yyj_sdk_item_subsidiary_account"), parent, false);
            holder.tvName = convertView.findViewById(ResourceUtils.getIdById(mContext, "tv_name"));
            holder.tvModify = convertView.findViewById(ResourceUtils.getIdById(mContext, "tv_modify"));
            holder.tvGo = convertView.findViewById(ResourceUtils.getIdById(mContext, "tv_go"));
            holder.ivArrow = convertView.findViewById(ResourceUtils.getIdById(mContext, "iv_arrow"));
            holder.etName = convertView.findViewById(ResourceUtils.getIdById(mContext, "et_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 复用的行可能停在编辑状态
        holder.tvModify.setText("【修改】");
        // equals is called on the returned status and name, so both must be non-null for every
        // item.
        if (list.get(position).getStatus().equals("no")) {
            // An empty name falls back to a numbered default, e.g. position 0 shows 小号1.
            if (list.get(position).getName().equals("")) {
                holder.tvName.setText("小号" + (position + 1));
            } else {
                holder.tvName.setText(list.get(position).getName());
            }
            holder.etName.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind so they capture this call's position and
            // holder; otherwise a recycled row would rename or select the item it showed before.
            holder.tvModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text is the only edit-mode state: the modify label enters editing
                    // and the save label commits. The reset before the status check means a
                    // recycled row always starts in modify mode.
                    if ("【修改】".equals(holder.tvModify.getText().toString())) {
                        holder.etName.setText(holder.tvName.getText().toString());
                        holder.etName.setVisibility(View.VISIBLE);
                        holder.tvName.setVisibility(View.GONE);
                        holder.tvModify.setText("【保存】");
                        // Focus and the keyboard are requested only after the EditText has been
                        // made visible, because a GONE view cannot take focus.
                        showInputTips(holder.etName);
                    } else if ("【保存】".equals(holder.tvModify.getText().toString())) {
                        hideInput(holder);
                        holder.tvModify.setText("【修改】");
                        holder.etName.setVisibility(View.GONE);
                        holder.tvName.setVisibility(View.VISIBLE);
                        String newName = holder.etName.getText().toString().trim();
                        // A blank or whitespace-only entry is dropped: the row leaves edit mode,
                        // keeps its old name and sends no request.
                        if (newName != null && newName.length() > 0) {
                            // The request is sent and the local item is changed without waiting
                            // for the reply, so the new name stays shown even if the server
                            // reports an error; that case only produces a toast.
                            updateAccountName(newName, list.get(position).getId());
                            list.get(position).setName(newName);
                            holder.tvName.setText(newName);
                        }
                    }
                }
            });

            holder.etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean isEnd = false;
                    // Commits on the Done action, or on IME_NULL only when a key event accompanies
                    // it, as with an enter key.
                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {//处理事件
                        if (event != null || actionId == EditorInfo.IME_ACTION_DONE) {
                            String newName = v.getText().toString().trim();
                            if (newName != null && newName.length() > 0) {
                                holder.tvModify.setText("【修改】");
                                holder.etName.setVisibility(View.GONE);
                                holder.tvName.setVisibility(View.VISIBLE);
                                updateAccountName(newName, list.get(position).getId());
                                hideInput(holder);
                                list.get(position).setName(newName);
                                holder.tvName.setText(newName);
                            }
                            // Returns true for these actions even when the name is blank, which
                            // consumes the key and leaves the row in edit mode.
                            isEnd = true;
                        }
                    }
                    return isEnd;
                }
            });

            // When logged in, the chosen id is saved first so that the login listener and the
            // later coupon and login checks see it. Otherwise the dialog closes and a fresh login
            // starts.
            holder.tvGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SPModel.getLoginStatus(mContext)) {
                        String accountId = list.get(position).getId();
                        SPModel.setAccountId(mContext,accountId);
                        SdkCenter.getInstance().getLoginListener().onSuccess();
                        accountMgr.closeDialog();
                        SdkCenter.getInstance().isShowCoupon();
                        SdkCenter.getInstance().checkLogin();
                    } else {
                        accountMgr.closeDialog();
                        SdkCenter.getInstance().login();
                    }
                }
            });

            // Same behaviour as the go text, so tapping the arrow or the text is equivalent.
            holder.ivArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SPModel.getLoginStatus(mContext)) {
                        String accountId = list.get(position).getId();
                        SPModel.setAccountId(mContext,accountId);
                        SdkCenter.getInstance().getLoginListener().onSuccess();
                        accountMgr.closeDialog();
                        SdkCenter.getInstance().isShowCoupon();
                        SdkCenter.getInstance().checkLogin();
                    } else {
                        accountMgr.closeDialog();
                        SdkCenter.getInstance().login();
                    }
                }
            });
        } else {
            // 不可用的小号: 只显示名称, 不带复用行的点击
            holder.tvName.setText(list.get(position).getName());
            holder.etName.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.VISIBLE);
            // All four listeners are cleared because the holder may have come from an editable
            // row.
            holder.tvModify.setOnClickListener(null);
            holder.etName.setOnEditorActionListener(null);
            holder.tvGo.setOnClickListener(null);
            holder.ivArrow.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; there is one instance per inflated row, kept in the view tag.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvModify;
        TextView tvGo;
        EditText etName;
        ImageView ivArrow;
    }

    /**
     * Sends an "edit" request with the account id and the stored uid. Both callbacks stop the
     * shared loading dialog, although this method does not start one, and show a toast. The local
     * list is not rolled back on error.
     */
    public void updateAccountName(String newName, String id) {
        HttpModel.subsidiaryAccount(mContext, "edit", id, SPModel.getUid(mContext), newName, new CodeDataResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mContext, "保存成功！");
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(mContext, msg);
            }
        });
    }

    /**
     * The field is made non-focusable before clearFocus so it does not take focus again; the
     * keyboard is then hidden using the field's window token.
     */
    private void hideInput(ViewHolder holder) {
        holder.etName.setFocusable(false);
        holder.etName.setFocusableInTouchMode(false);
        holder.etName.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.etName.getWindowToken(), 0);
    }

    /**
     * Mirrors hideInput: focusability must be restored first or requestFocus is refused, and only
     * then is the keyboard asked to show for this field.
     */
    private void showInputTips(EditText et_text) {
        et_text.setFocusable(true);
        et_text.setFocusableInTouchMode(true);
        et_text.requestFocus();
        InputMethodManager imm = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_text, 0);
    }
}
