/*
 * Offers two login routes: one opens a companion app's main activity, and the other, shown only
 * when the server config lists a "weixin" login type, hands third-party login to a separate
 * mediator app. For the companion app, this package's name is passed as an extra and the host
 * activity is then finished. For the mediator, if it is installed it is launched for a result with
 * request code 1000, so the answer arrives in the host activity's onActivityResult. If it is not
 * installed, a bundled APK is copied from classpath assets into internal storage and the system
 * installer is opened on it.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.constants.Config;
import com.cy.yyjia.sdk.constants.Constants;
import com.cy.yyjia.sdk.utils.LogUtils;
import com.cy.yyjia.sdk.utils.MD5Util;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;
import com.cy.yyjia.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class QuickLoginDialog extends BaseFragment{
    private Button btnAppLogin;
    private LinearLayout btnWechatLogin;

    @Override
    public int getLayoutResId() {
        return ResourceUtils.getIdByLayout(mContext, "yyj_sdk_dialog_quick_login");
    }

    @Override
    public void configViews() {
        btnAppLogin = parentView.findViewById(ResourceUtils.getIdById(mActivity, "btn_app_login"));
        btnWechatLogin = parentView.findViewById(ResourceUtils.getIdById(mActivity, "btn_wechat_login"));
        // The type string is read from the shared static Constants.REGISTER_WEIXIN at click time,
        // so it carries whatever value the config loop at the end of configViews assigned.
        btnWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdPartyLogin(Constants.REGISTER_WEIXIN);
            }
        });
        // Hidden by default; only a matching entry in the config's login type list makes it
        // visible.
        btnWechatLogin.setVisibility(View.GONE);
        btnAppLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The companion package must be installed; otherwise a long toast asks the user to
                // install it and nothing is launched.
                if (Utils.isInstallApp(mActivity, Config.APP_PACKAGE_NAME)) {
                    openAppAuth(mContext, Config.APP_PACKAGE_NAME, Config.APP_PACKAGE_NAME + ".activity.MainActivity");
                } else {
                    ToastUtils.showLongToast(mContext, "请先安装APP，再尝试快捷登录");
                }
            }
        });
        // The size is computed only for the debug log; a null list logs 0.
        int size = 0;
        if(SdkManager.getInstance().getConfigInfo().getLoginTypeList() != null) {
            size  = SdkManager.getInstance().getConfigInfo().getLoginTypeList().size();
        }
        LogUtils.D("getLoginTypeList size "+size);
        // A null list leaves the mediator button hidden.
        if(SdkManager.getInstance().getConfigInfo().getLoginTypeList() != null) {
            for (int ii = 0; ii < SdkManager.getInstance().getConfigInfo().getLoginTypeList().size(); ii++) {
                LogUtils.D("getLoginTypeList ii " + ii);
                // Matching ignores case, so "WeiXin" also matches; the server's exact spelling is
                // then copied into the static Constants.REGISTER_WEIXIN and becomes the "way"
                // extra sent on click.
                if(SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(ii).getType().equalsIgnoreCase("weixin")) {
                    Constants.REGISTER_WEIXIN = SdkManager.getInstance().getConfigInfo().getLoginTypeList().get(ii).getType();
                    btnWechatLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void attachView() {

    }

    /**
     * 打开app主页
     */
    public void openAppAuth(Context context, String packageName, String activityName) {
        // Builds an explicit intent for the named activity class. FLAG_ACTIVITY_NEW_TASK lets a
        // non-activity Context start it. If startActivity throws, for example because the class is
        // absent, the catch shows a toast and the host activity is not finished, since finish()
        // comes after the launch.
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(packageName, activityName);
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("packageName", context.getPackageName());
            LogUtils.E("QuickLoginDialog  packageName  "+ context.getPackageName());
            intent.putExtras(bundle);
            if (intent != null) {
                context.startActivity(intent);
            }
            mActivity.finish();
        } catch (Exception e) {
            ToastUtils.showShortToast(context,"安装包有问题,请重新下载");
        }
    }
    private void thirdPartyLogin(String way){
        //启动第三方登录
        LoadingDialog.stopDialog();
        // The installed branch targets "<package>.MainActivity" and passes a "sign" extra, the MD5
        // of a fixed string, plus the login type as "way". The loading dialog is stopped first and
        // then restarted after the launch, so exactly one is showing while the result is pending.
        if (Utils.isInstallApp(mActivity, Config.MEDIATOR_SDK_PACKAGE_NAME)){


            String launcherActivityName=Config.MEDIATOR_SDK_PACKAGE_NAME+".MainActivity";

            ComponentName cm=new
                    ComponentName(Config.MEDIATOR_SDK_PACKAGE_NAME,launcherActivityName);
            Intent it=new Intent();
            it.setComponent(cm);
            it.putExtra("sign",MD5Util.toMD5("yyjiasdk"));//验证码
            it.putExtra("way",way);

            LoadingDialog.startDialog(mActivity);
            mActivity.startActivityForResult(it,1000);//启动第三方应用登录回调码
        }else{
            // 未安装时从assets中释放安装包并安装
            InputStream is;
            try {
                // The leading slash makes Class.getResourceAsStream resolve from the classpath
                // root, so the APK is read from the packaged assets folder without going through
                // AssetManager.
                String name="/assets/MediatorSDK.apk";
                is = mActivity.getClass().getResourceAsStream(name);

                FileOutputStream fos;
                // On N and later the file stays private and is exposed through a FileProvider URI
                // in installApk; earlier versions open it world-readable so the installer can read
                // it through a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_PRIVATE);
                } else {
                    fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_WORLD_READABLE);
                }
                // Copies in 1024-byte chunks until read returns -1; any exception prints the trace
                // and returns before installApk is reached.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                fos.flush();
                is.close();
                fos.close();
            } catch(Exception e) {
                e.printStackTrace();
                return;
            }
            // This path is the same location openFileOutput wrote to:
            // getFilesDir()/MediatorSDK.apk.
            File f = new File(mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
            String pkName = mActivity.getPackageName();
            installApk(f, pkName);


        }
    }
    private void installApk(File file, String pkname) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri;
            // On N and later the URI authority is "<pkname>.fileprovider", which must match a
            // provider declared in the manifest covering the files directory. Read and write
            // grants go to every activity that resolves the intent as it stands when queried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(mActivity, pkname + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PackageManager pm = mActivity.getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mActivity.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                apkUri = Uri.fromFile(file);
            }
            // The package-archive MIME type routes the view intent to the system installer; any
            // failure here is printed and swallowed.
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mActivity.startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
