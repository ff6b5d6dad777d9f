/*
 * Completes a login handed over through Intent extras. onCreate reads the account fields and a
 * JSON cookie list, then stores them through SPModel. It then shows the SDK's subsidiary view,
 * marks the SDK initialised, shows a success toast and finishes at once. No layout is set, so the
 * activity only carries the data. Back presses are ignored.
 */
package com.cy.yyjia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

import java.util.List;

/**
 *
 * 登录界面
 *
 */
public class AppLoginActivity extends FragmentActivity {
  
	private LoginDialog loginDialog;
	
	private AppLoginActivity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		if(getIntent()!=null){
			String userName=getIntent().getStringExtra("userName");
			String password=getIntent().getStringExtra("password");
			String userId=getIntent().getStringExtra("userId");
			String phone=getIntent().getStringExtra("phone");
			String idCard=getIntent().getStringExtra("idCard");
			String realName=getIntent().getStringExtra("realName");
			String age=getIntent().getStringExtra("age");
			String cookie=getIntent().getStringExtra("cookie");

			SPModel.setCookieStr(mActivity, cookie);
			// The incoming password is discarded, so an empty string is what gets stored by both
			// setPassword and setLoginUser.
			password = "";
			List<CookiesInfo> list = JsonUtils.jsonToList(cookie,
					CookiesInfo.class);
			String cookiesStr = "";
			// Each cookie adds "name=value;&" to cookiesStr, so a=1 and b=2 give "a=1;&b=2;&". Any
			// cookie whose name contains "auth" sets the session id, and if several match, the
			// last one wins.
			for (CookiesInfo cookiesInfo : list) {
				if (cookiesInfo.getName().contains("auth")) {
					SPModel.setSessionId(mActivity,
							cookiesInfo.getValue());
				}
				cookiesStr += cookiesInfo.getName() + "="
						+ cookiesInfo.getValue() + ";&";
			}
			SPModel.setCookies(mActivity, cookiesStr);
			SPModel.setUid(mActivity, userId);
			// The user name must be stored before the per-user calls below, because they key their
			// values by SPModel.getUserName.
			SPModel.setUserName(mActivity, userName);
			SPModel.setPassword(mActivity, password);
			SPModel.setLoginStatus(mActivity, true);
			SPModel.setThirdLogin(mActivity, true);
			SPModel.setLoginUser(mActivity, userName, password);
			// TextUtils.isEmpty treats null and "" alike, so a missing phone or idCard extra
			// records the flag as false.
			if(TextUtils.isEmpty(phone)){
				SPModel.setBindingPhone(mActivity, false, SPModel.getUserName(mActivity));
			}else {
				SPModel.setBindingPhone(mActivity, true, SPModel.getUserName(mActivity));
			}
			if(TextUtils.isEmpty(idCard)){
				SPModel.setAuthentication(mActivity, false, SPModel.getUserName(mActivity));
			}else {
				SPModel.setAuthentication(mActivity, true, SPModel.getUserName(mActivity));
			}
			SPModel.setRealName(mActivity, realName, SPModel.getUserName(mActivity));
			SPModel.setIDCard(mActivity, idCard, SPModel.getUserName(mActivity));
			SPModel.setAge(mActivity, age, SPModel.getUserName(mActivity));
			SdkCenter.getInstance().showSubsidiaryView();
			SdkCenter.getInstance().isInit = true;
			ToastUtils.showShortToast(
					mActivity,
					ResourceUtils
							.getStringByString(
									mActivity,
									"yyj_sdk_login_success"));
			finish();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Left empty without calling super, so the back key does not close this activity.
     */
    @Override
    public void onBackPressed() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
