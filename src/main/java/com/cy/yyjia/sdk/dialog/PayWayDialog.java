/*
 * Shows the payment web page in a full-screen dialog. The order fields travel in the fragment
 * arguments. initView wires up the back button, a PayJs bridge and the web settings.
 * onActivityCreated builds the POST body from the order, the game id, the account id and a
 * timestamp in seconds, copies the saved cookies to URL_PAY and posts there. URL loads for the
 * payment-app schemes are sent to an outside app instead of the page.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.constants.Globals;
import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.js.PayJs;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.LogUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.Utils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PayWayDialog extends BaseDialog {

    private WebView mWebView;

    private TextView tvTitle;
    private ImageView ivBack;

    private String mTitle;
    private Context mContext;

    /**
     * On this path mContext stays null, and the order still comes from the arguments.
     */
    public PayWayDialog() {

    }

    @SuppressLint("ValidFragment")
    public PayWayDialog(Context context, String server, String role, String goodsId, String goodsName, String money, String cpOrderId, String ext) {
        this.mContext = context;
        // 订单放在参数中, 弹框被系统重建时仍可取回
        Bundle args = new Bundle();
        // Array slots 0 to 6 hold server, role, goodsId, goodsName, money, cpOrderId and ext,
        // which is the order onActivityCreated passes them on in.
        args.putStringArray("order", new String[]{server, role, goodsId, goodsName, money, cpOrderId, ext});
        setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume because the dialog window is ready by then. The transparent background
        // and MATCH_PARENT layout make the page fill the screen.
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set, but with dimAmount at 0 nothing behind the dialog is darkened.
        lp.dimAmount = 0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    protected void initView(View view) {
        mWebView = view.findViewById(ResourceUtils.getIdById(mActivity, "web_view"));
        ivBack = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        // The page's JavaScript can reach this bridge as "SDK", and the bridge holds this dialog.
        PayJs payJs = new PayJs(mActivity, this);
        mWebView.addJavascriptInterface(payJs, "SDK");
        initWebView();
    }

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_pay";
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the web view from loading the URL itself. Only the two
                // handed-off cases keep it. An alipay URL is handed off only when the named
                // package is installed, and otherwise it falls to default handling.
                boolean result = true;
                LogUtils.D("----payweb-url-------" + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    Utils.startThirdPartyApp(mActivity, url);
                } else if ((url.startsWith("alipays:") || url.startsWith("alipay"))
                        && Utils.isInstallApp(mActivity, "com.eg.android.AlipayGphone")) {
                    Utils.startThirdPartyApp(mActivity, url);
                } else {
                    result = super.shouldOverrideUrlLoading(webView, url);
                }
                return result;
            }
        });
        // An empty client, so all chrome callbacks keep their default behavior.
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        // Zoom support is turned off, so the built-in zoom controls have nothing to act on.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);

        webSetting.setAppCacheEnabled(true);// 设置应用缓存API是否开启

        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSetting.setDomStorageEnabled(true);// 是否开启本地DOM存储
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initView, so mWebView already exists. The timestamp is in whole seconds, so
        // 12345678 ms becomes "12345".
        String[] order = getArguments().getStringArray("order");
        String postData = HttpModel.getPayParams(mActivity, Globals.GAME_ID + "", SPModel.getAccountId(mActivity),
                System.currentTimeMillis() / 1000 + "", order[0], order[1], order[2], order[3], order[4], order[5], order[6]);

        // The login cookies are copied to URL_PAY before the post, so the page request carries the
        // session.
        Utils.synCookies(mActivity, HttpConstants.URL_PAY, SPModel.getCookies(mActivity));
        // getBytes uses the platform default charset to encode the form body.
        mWebView.postUrl(HttpConstants.URL_PAY, postData.getBytes());
    }
}
