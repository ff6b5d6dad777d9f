/*
 * A bound service that adds a float-ball view to an Activity's content layer and shows the stored
 * user name in a toast when tapped. Clients get the service through the binder, then call
 * showFloat, hideFloat and destroyFloat. The view belongs to one Activity at a time and is rebuilt
 * when showFloat gets a different one.
 */
package com.cy.yyjia.sdk.floatball;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

/**
 * 悬浮球服务：悬浮球放在游戏界面内容层的左侧，点击显示当前账号
 */
public class FloatViewService extends Service {

    private final FloatViewServiceBinder mBinder = new FloatViewServiceBinder();

    private Activity mActivity;
    private View mFloatView;

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void init(Activity activity) {
        this.mActivity = activity;
    }

    public void showFloat(Activity activity) {
        // Moving to another Activity first removes the view from the old one's content. The view
        // is then created again under the new content instead of staying attached to the old
        // window.
        if (mFloatView != null && mActivity != activity) {
            destroyFloat(mActivity);
        }
        mActivity = activity;
        if (mFloatView == null) {
            createFloat();
        }
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat(Activity activity) {
        if (mFloatView != null) {
            // Hiding keeps the view attached, so a later showFloat for the same Activity only
            // makes it visible again. The activity argument is not used.
            mFloatView.setVisibility(View.GONE);
        }
    }

    public void destroyFloat(Activity activity) {
        if (mFloatView != null) {
            ViewGroup parent = (ViewGroup) mFloatView.getParent();
            if (parent != null) {
                parent.removeView(mFloatView);
            }
            mFloatView = null;
        }
    }

    private void createFloat() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mFloatView = LayoutInflater.from(mActivity).inflate(
                ResourceUtils.getIdByLayout(mActivity, "yyj_sdk_view_float_ball"), content, false);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is read on every tap, so it shows the account stored at that
                // moment.
                ToastUtils.showShortToast(mActivity,
                        ResourceUtils.getStringByString(mActivity, "yyj_sdk_float_account")
                                + SPModel.getUserName(mActivity));
            }
        });
        content.addView(mFloatView);
    }
}
