/*
 * Abstract DialogFragment base for SDK popups. Subclasses name a layout and wire its views, and
 * showDialog attaches the fragment to the given Activity. The window has no title and a
 * transparent background, and back or outside touches cannot cancel it. Key-down events go to
 * onKeyDown instead, which calls the no-argument onKeyDown hook for back. sendCode provides a
 * shared verification-code flow with a 60-second button countdown, which is cancelled when the
 * view is destroyed. mActivity must be set before onCreateView, because the layout and ids are
 * looked up through it.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cy.yyjia.sdk.http.result.CodeMsgResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

/**
 * SDK弹框基类, 可显示在任意Activity上
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Set by showDialog, or by onAttach if still null. Used for resource lookups, toasts and the
     * loading dialog.
     */
    protected Activity mActivity;

    /**
     * Holds the countdown started by sendCode so onDestroyView can cancel it.
     */
    private CountDownTimer mCountDownTimer;

    protected abstract String inflateLayoutName();

    protected abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity already given to showDialog is kept rather than overwritten.
        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 只能通过弹框上的按钮关闭
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title must be removed before the content view is attached to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setCancelable(false) stops back from closing the dialog, so this listener is what passes
        // keys on to subclasses. Only ACTION_DOWN is forwarded, so each press is handled once and
        // not again on release.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return BaseDialog.this.onKeyDown(keyCode, event);
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by the name from inflateLayoutName, and initView wires it before the
        // view is returned.
        View view = inflater.inflate(ResourceUtils.getIdByLayout(mActivity, inflateLayoutName()), container, false);
        initView(view);
        return view;
    }

    public void showDialog(Activity activity) {
        mActivity = activity;
        // A second call while already added only updates mActivity, so a double tap adds no second
        // copy.
        if (isAdded()) {
            return;
        }
        // The tag is the class name. commitAllowingStateLoss lets the add go through even after
        // the activity has saved its state.
        activity.getFragmentManager().beginTransaction()
                .add(this, getClass().getName())
                .commitAllowingStateLoss();
    }

    public void dismissDialog() {
        // getFragmentManager is null when the dialog is not added. In that case, or once the
        // manager is destroyed, nothing happens.
        FragmentManager fm = getFragmentManager();
        if (fm != null && !fm.isDestroyed()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 发送验证码, 按钮倒计时60秒; contact 为空时提示 emptyTip
     */
    protected void sendCode(final TextView btnSendCode, String contact, String codeType, String emptyTip) {
        // emptyTip is a string resource name. When contact is empty, that text is shown and no
        // request is sent.
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showShortToast(mActivity, ResourceUtils.getStringByString(mActivity, emptyTip));
            return;
        }
        // Counts 60000 ms down in 1000 ms ticks. For example, 45300 ms left shows "45s". Each tick
        // disables the button, and onFinish restores the enabled state and label.
        final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendCode.setText((int) (millisUntilFinished / 1000) + "s");
                btnSendCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnSendCode.setEnabled(true);
                btnSendCode.setText(ResourceUtils.getStringByString(btnSendCode.getContext(), "yyj_sdk_get_code"));
            }
        };
        mCountDownTimer = countDownTimer;
        LoadingDialog.startDialog(mActivity);
        // The countdown starts before the reply arrives, so the button locks at once while the
        // loading dialog covers the request.
        countDownTimer.start();
        HttpModel.sendPhoneCode(mActivity, "86", contact, codeType, new CodeMsgResult() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(btnSendCode.getContext(), result);
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                LoadingDialog.stopDialog();
                ToastUtils.showShortToast(btnSendCode.getContext(), msg);
                // On failure the timer is cancelled and onFinish is called directly, so the button
                // comes back at once instead of after 60 seconds.
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops ticks from writing to a button whose view has been torn down.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * 弹框上的按键, 返回true表示已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns false, so the dialog's own key handling still runs. Because the dialog is
        // not cancellable, back does not close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDown();
        }
        return false;
    }

    /**
     * 返回键
     */
    public void onKeyDown() {
    }
}
