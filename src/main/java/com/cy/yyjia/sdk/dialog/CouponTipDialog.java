/*
 * Coupon popup that downloads its picture on a background thread and posts it back through a
 * Handler for display. The picture URL and the target link come from the argument constructor,
 * which also shows the dialog at once. The get-coupon button closes the popup and opens the link
 * in a portrait or landscape web view dialog, chosen from the current screen orientation; the
 * close button only dismisses.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cy.yyjia.sdk.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 优惠券提示弹框
 */

public class CouponTipDialog extends BaseDialog implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView ivCouponBg;
    private ImageView ivGetCoupon;
    private String dumpUrl;
    private String yhqPopupPic;
    private Bitmap bm;

    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that creates the dialog. The bitmap is handed over through the bm field, which is
     * written before the message is sent; "100" is the only marker posted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.equals("100")){
                ivCouponBg.setImageBitmap(bm);
            }
        }
    };

    /**
     * Leaves dumpUrl and yhqPopupPic null.
     */
    public CouponTipDialog() {
    }

    @SuppressLint("ValidFragment")
    public CouponTipDialog(Activity activity, String dumpUrl, String yhqPopupPic) {
        mActivity = activity;
        this.dumpUrl = dumpUrl;
        this.yhqPopupPic = yhqPopupPic;
        showDialog(activity);
    }



    /**
     * Returns null when the URL is malformed, the connection fails or the stream cannot be
     * decoded; exceptions are printed and swallowed. It does blocking network I/O, so it is called
     * only from the worker thread.
     */
    public Bitmap loadBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void initView(View view) {
        ivClose = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_close"));
        ivCouponBg = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_coupon_bg"));
        ivGetCoupon = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_get_coupon"));

        // The download starts each time the view is built. A null result still sends the message,
        // so the image is then set to null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bm = loadBitmap(yhqPopupPic);
                Message message = Message.obtain();
                message.obj = "100";
                mHandler.sendMessage(message);
            }
        }).start();

        ivClose.setOnClickListener(this);
        ivGetCoupon.setOnClickListener(this);
    }

    @Override
    protected String inflateLayoutName() {
        return "yyj_sdk_dialog_coupontip";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getIdById(mActivity, "iv_close")) {
            dismissDialog();
        } else if (id == ResourceUtils.getIdById(mActivity, "iv_get_coupon")) {
            // The orientation is read before dismissing. Portrait selects WebViewPortraitDialog
            // and any other value selects WebViewDialog, both given dumpUrl.
            Configuration configuration = mActivity.getResources().getConfiguration();
            dismissDialog();
            //判断当前横竖屏
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                WebViewPortraitDialog mWebViewPorDialog = new WebViewPortraitDialog(mActivity, dumpUrl);
                mWebViewPorDialog.showDialog(mActivity);
            } else {
                WebViewDialog mWebViewLandDialog = new WebViewDialog(mActivity, dumpUrl);
                mWebViewLandDialog.showDialog(mActivity);
            }
        }
    }
}
