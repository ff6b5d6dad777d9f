/*
 * Base page for the login dialog's support fragments. It caches context and activity on attach and
 * clears them on detach. It builds its view by inflating the layout, then calling configViews,
 * initDatas and attachView in that order.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 登录弹框各页的基类
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;
    /**
     * Set before configViews runs, so subclasses find their views through it there.
     */
    protected View parentView;

    public abstract int getLayoutResId();

    public abstract void configViews();

    public abstract void initDatas();

    public abstract void attachView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(getLayoutResId(), container, false);
        configViews();
        initDatas();
        attachView();
        return parentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are null after detach, so callbacks that arrive later must check them
        // before use.
        mContext = null;
        mActivity = null;
    }
}
