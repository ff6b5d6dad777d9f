/*
 * Shows the payment page in a WebView. initView wires the WebView, a JavaScript bridge named "SDK"
 * and the close button. initData then posts the order from the "PAY_INFO" extra to
 * HttpConstants.URL_PAY with the stored cookies attached. shouldOverrideUrlLoading hands
 * payment-scheme URLs to installed external apps and reports each URL to
 * MessageSdkHelper.paymentInterception. The close button and a back press with no page history
 * both report a cancel to the pay listener and finish.
 */
package com.cy.yyjia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cy.yyjia.sdk.bean.PayInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.Globals;
import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.js.SdkJs;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.LogUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.Utils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xcloudplay.messagesdk.MessageSdkHelper;

/**
 * @Description: 支付界面
 */
public class SdkPayActivity extends BaseActivity {

    private WebView mWebView;

    private ImageView ivBack;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(
                ResourceUtils.getIdByLayout(this, "yyj_sdk_activity_pay"));
        // initView must run first, because initData posts through mWebView.
        initView();
        initData();
    }

    private void initData() {
        PayInfo payInfo = (PayInfo) getIntent()
                .getSerializableExtra("PAY_INFO");
        // The timestamp is in whole seconds, so 12345678 ms becomes "12345".
        String postData = HttpModel.getPayParams(mActivity,
                Globals.GAME_ID + "",
                SPModel.getAccountId(mActivity),
                System.currentTimeMillis() / 1000 + "", payInfo.getServer(),
                payInfo.getRole(), payInfo.getGoodsId(), payInfo.getGoodsName(),
                payInfo.getMoney(), payInfo.getCpOrderId(), payInfo.getExt());
        // Cookies are synced into the WebView for the pay URL before the POST, so the request
        // carries the session.
        Utils.synCookies(mActivity, HttpConstants.URL_PAY, SPModel.getCookies(mActivity));
        // getBytes uses the platform default charset to encode the form body.
        mWebView.postUrl(HttpConstants.URL_PAY,postData.getBytes());
    }

    private void initView() {
        mWebView = findViewById(ResourceUtils.getIdById(mActivity, "web_view"));
        ivBack = findViewById(ResourceUtils.getIdById(mActivity, "iv_back"));
        initWebView();
        SdkJs sdkJs = new SdkJs(mActivity);
        // Page scripts reach SdkJs through the global name "SDK", which works only because
        // initWebView enables JavaScript.
        mWebView.addJavascriptInterface(sdkJs, "SDK");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCenter.getInstance().getPayListener().onCancel();
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity在Android中这个类用来表示一个界面，
        // 我们如果要在Activity内部处理触屏事件，就要用到这个方法。
        return super.onTouchEvent(event);
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. The branches below
                // decide whether to keep that or defer to the default handling.
                boolean isOverride = true;
                LogUtils.D("---web url-------" + url);

                // For the weixin pay scheme, the external app is opened only when its package is
                // installed. Either way, the URL is consumed and reported with false.
                if (url.startsWith("weixin://wap/pay?")) {
                    if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
                        Utils.startThirdPartyApp(mActivity, url);
                    }
                    MessageSdkHelper.paymentInterception(url, false);
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // When the app is installed, it receives the URL, which is reported as
                    // consumed with false. Without it, the report passes true and the WebView's
                    // default handling is used.
                    if (Utils.isInstallApp(mActivity, "com.eg.android.AlipayGphone")) {
                        Utils.startThirdPartyApp(mActivity, url);
                        MessageSdkHelper.paymentInterception(url, false);
                    } else {
                        MessageSdkHelper.paymentInterception(url, true);
                        isOverride = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    // Every other URL is reported with true and left to the default handling.
                    MessageSdkHelper.paymentInterception(url, true);
                    isOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return isOverride;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        WebSettings webSetting = mWebView.getSettings();

        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // The pay page and the "SDK" bridge both depend on JavaScript being enabled.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // App cache, database and geolocation data go under private app directories that getDir
        // creates on demand.
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting
                .setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back键：网页能后退则后退，否则取消支付并关闭Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                SdkCenter.getInstance().getPayListener().onCancel();
                finish();
            }
        }
        // Every key returns false without calling super, so the activity's default key handling
        // never runs, including for back.
        return false;
    }
}
