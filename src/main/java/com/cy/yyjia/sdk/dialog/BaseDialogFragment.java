/*
 * Support-library counterpart of BaseDialog that can host child fragments. The dialog is not
 * cancellable and has no title and a transparent window. Its view is built by inflating the layout
 * id, then calling initView and then attachView. Subclasses give a layout resource id directly
 * instead of a name.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 支持库弹框基类(可包含子Fragment)
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutResId();

    protected abstract void initView(View view);

    protected abstract void attachView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches do not dismiss the dialog; closing goes through dismissDialog.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        // attachView runs after initView, so it can use the views initView has found.
        attachView();
        return view;
    }

    public void dismissDialog() {
        // getFragmentManager is null when not attached, so the call is skipped then. Allowing
        // state loss lets a dismiss after onSaveInstanceState go through.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
