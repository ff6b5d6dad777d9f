/*
 * Shows one web page under a title bar. The title and url come from Intent extras, and the back
 * icon finishes the activity. The hardware back key first walks back through the WebView's history
 * and only then falls through to the default handling.
 */
package com.cy.yyjia.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页界面(用户协议、隐私政策), 参数 title 和 url
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByLayout(this, "yyj_sdk_activity_webview"));
        TextView tvTitle = (TextView) findViewById(ResourceUtils.getIdById(this, "tv_title"));
        ImageView ivBack = (ImageView) findViewById(ResourceUtils.getIdById(this, "iv_back"));
        mWebView = (WebView) findViewById(ResourceUtils.getIdById(this, "web_view"));
        tvTitle.setText(getIntent().getStringExtra("title"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // JavaScript and DOM storage are switched on for the loaded page.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves the WebView blank, because nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only while the WebView has pages to go back to. Otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
