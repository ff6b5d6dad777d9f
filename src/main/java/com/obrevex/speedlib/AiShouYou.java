/*
 * Fetches a speed configuration from a URL that the caller's callback supplies and keeps it as a
 * static SpeedBean. It then sets up the native speed library at most once per process, and only
 * when that configuration turns at least one speed option on. init starts the request, and the
 * request's callback parses the reply's "data" object and calls realInit. refreshSate and
 * showFloatingView later use the same shared bean to decide whether to show the floating speed
 * icon. showFloatingView also reads a DEBUG_DIALOG meta-data value once to enable a long-press
 * debug dialog.
 */
package com.obrevex.speedlib;

import abcdefg.abcdefg.abcdefg.abcdefg.UrlTextTask;
import abcdefg.abcdefg.abcdefg.abcdefg.UrlUtils;
import abcdefg.abcdefg.abcdefg.hijkl.StateHolder;
import abcdefg.abcdefg.abcdefg.hijkl.UiUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.obrevex.speedlib.bean.SpeedBean;
import com.obrevex.speedlib.style.CustomDialogUIInterface;
import com.obrevex.speedlib.view.DebugDialog;
import com.obrevex.speedlib.view.SpeedFloadtingIcon;

import org.json.JSONObject;

public class AiShouYou {
    /**
     * These are loaded in this order before the native init call, each inside its own try, so a
     * missing one does not stop the next.
     */
    private final static String[] RUNTIMES={
            "LBenHook",
            "aspruntime"
    };

    public static Dialog mCacheDialog;
    // 是否初始化过了
    private static boolean mInit = false;
    // 是否正在进行
    public static boolean mIsPlaying = true;
    // 速度
    public static int mSpeed = 1;
    // 加速配置
    private static SpeedBean mSpeedBean;
    // 自定义菜单样式回调
    private static CustomDialogUIInterface mMenuStyleCallback;

    // 初始化本地加速库
    public static native int aiShouYouInit(Context context, String nativeLibPath, boolean isDayTimeOpen, boolean isClockTimeOpen);
    //　加速
    public static native void aiShouYouSpeed(float speed);

    /**
     * 初始化
     * @param context
     * @param initConfigCallback
     */
    public static void init(Context context, InitConfigCallback initConfigCallback){
        // Only the application context is handed on, so the network callback never holds an
        // Activity.
        initNet(context.getApplicationContext(), initConfigCallback);
    }

    private static void initNet(final Context context, InitConfigCallback initConfigCallback) {
        Log.e("GGTAG", initConfigCallback.getConfigUrl() + UrlUtils.buildQuery(initConfigCallback.getParams()));
        UrlTextTask requestTask = null;
        // The request URL is the config URL followed by the query that UrlUtils.buildQuery makes
        // from the callback's parameters.
        String url = initConfigCallback.getConfigUrl() + UrlUtils.buildQuery(initConfigCallback.getParams());
        UrlUtils.Callback callback = new UrlUtils.Callback() {
            @Override
            public void onResult(String netResult) {
                Log.e("GGTAG","netResult = " + netResult);
                try {
                    JSONObject jsonObject = new JSONObject(netResult);
                    // If the reply is not valid JSON, the catch leaves mSpeedBean as it was (null
                    // on the first call), and realInit still runs below.
                    mSpeedBean = new SpeedBean(jsonObject.optJSONObject("data"));
                }catch (Exception e){
                    e.printStackTrace();
                }

                realInit(context);
            }
        };
        Log.e(UrlUtils.TAG, "get : " + url);
        StringBuilder result = new StringBuilder();
        requestTask = new UrlTextTask(url, result, callback);
        requestTask.execute();
    }

    public static void refreshSate(Context context){
        realInit(context);
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        showFloatingView((Activity) context);
    }

    private static void realInit(Context context){
        // Locking on the class stops the network callback and refreshSate from running native
        // setup twice. mInit is set even when loading or init failed, so no later call retries.
        synchronized (AiShouYou.class){
            // This check runs before mInit is tested, so a config with every option off loads
            // nothing, and a later refresh with an option on can still initialise.
            if(!UiUtils.isAnySpeedOpen(mSpeedBean)){
                return;
            }

            if(!mInit){
                try {
                    Log.e("GGTAG" , "开始初始化");
                    for(String runtime: RUNTIMES){
                        try{
                            System.loadLibrary(runtime);
                        }catch (Exception | UnsatisfiedLinkError e){
                            e.printStackTrace();
                        }
                    }
                    // Passes this app's native library directory and the two time flags from the
                    // fetched config.
                    aiShouYouInit(context , context.getApplicationInfo().nativeLibraryDir, mSpeedBean.isDayTimeOpen(), mSpeedBean.isClockTimeOpen() );
                    Log.e("GGTAG" , "准备就绪 3");
                }catch (Exception | UnsatisfiedLinkError e){
                    e.printStackTrace();
                }
                mInit = true;
            }
        }
    }

    public static CustomDialogUIInterface getDialogCustomUI() {
        return mMenuStyleCallback;
    }

    public static void setDialogCustomUI(CustomDialogUIInterface customDialog) {
        mMenuStyleCallback = customDialog;
    }

    public static SpeedBean getSpeedBean() {
        return mSpeedBean;
    }

    public static void setSpeedBean(SpeedBean mSpeedBean) {
        AiShouYou.mSpeedBean = mSpeedBean;
    }

    /***
     * @func 进入界面时，显示浮窗，适用于移动端
     * @param activity
     */
    public static void showFloatingView(Activity activity) {
        // -1 marks the meta-data as unread; after this block it holds the meta-data value or 0, so
        // the lookup runs once per process.
        if(StateHolder.debugDialog == -1 ){
            try {
                ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if(app.metaData.containsKey("DEBUG_DIALOG")){
                    StateHolder.debugDialog =  app.metaData.getInt("DEBUG_DIALOG");
                }
            } catch (Throwable e) {
                // A missing meta-data bundle throws on containsKey and is caught here, leaving -1
                // for the fallback to 0 below.
                e.printStackTrace();
            }

            if(StateHolder.debugDialog == -1 )
                StateHolder.debugDialog = 0;
        }

        // Only the value 1 enables the debug dialog; returning false from the listener leaves the
        // long click unconsumed.
        if(1 == StateHolder.debugDialog && null != activity ){
            activity.findViewById(android.R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugDialog debugDialog = new DebugDialog(activity);

                    debugDialog.show();
                    return false;
                }
            });
        }

        // A new floating icon is built on every call while any speed option is on.
        if(UiUtils.isAnySpeedOpen(mSpeedBean)){
            new SpeedFloadtingIcon(activity);
        }
    }
}
