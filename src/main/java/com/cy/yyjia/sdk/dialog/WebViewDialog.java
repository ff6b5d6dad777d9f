/*
 * Shows a URL in a web view inside a dialog sized as a fraction of the screen, with JavaScript and
 * DOM storage enabled and a close control. The size is reapplied in every onResume from widthRatio
 * and heightRatio, which subclasses override to change the shape.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页弹框（横屏）
 */
public class WebViewDialog extends BaseDialog {

    private WebView mWebView;
    private String mUrl;

    public WebViewDialog() {
    }

    @SuppressLint("ValidFragment")
    public WebViewDialog(Activity activity, String url) {
        mActivity = activity;
        mUrl = url;
    }

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_webview";
    }

    @Override
    protected void initView(View view) {
        mWebView = (WebView) view.findViewById(ResourceUtils.getIdById(mActivity, "web_view"));
        view.findViewById(ResourceUtils.getIdById(mActivity, "tv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // A plain WebViewClient keeps link navigation inside this view.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Size comes from the current display. For example, 2340x1080 pixels gives
        // (int)(2340*0.6)=1404 by (int)(1080*0.9)=972, and the cast drops the fractions.
        getDialog().getWindow().setLayout((int) (dm.widthPixels * widthRatio()), (int) (dm.heightPixels * heightRatio()));
    }

    protected float widthRatio() {
        return 0.6f;
    }

    protected float heightRatio() {
        return 0.9f;
    }
}
