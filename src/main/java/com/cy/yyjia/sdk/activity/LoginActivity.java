/*
 * Hosts the SDK login dialog and finishes the third-party authorization login. onCreate shows
 * LoginDialog and asks SdkCenter for base permissions. The authorization result comes back through
 * onActivityResult with request code 1000. On an "onComplete" action, thirdPartyLogin derives an
 * account name from the returned uid and calls HttpModel.login. On success it stores cookies and
 * user fields through SPModel before finishing. Any other action brings the login dialog back.
 */
package com.cy.yyjia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.Constants;
import com.cy.yyjia.sdk.dialog.LoadingDialog;
import com.cy.yyjia.sdk.dialog.LoginDialog;
import com.cy.yyjia.sdk.http.result.CodeDataResult;
import com.cy.yyjia.sdk.model.HttpModel;
import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.JsonUtils;
import com.cy.yyjia.sdk.utils.LogUtils;
import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.cy.yyjia.sdk.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 登录界面
 *
 */
public class LoginActivity extends FragmentActivity {

	//LoginActivity弹出的登录对话框
	private LoginDialog loginDialog;
	
	private LoginActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Requesting the no-title feature must happen before any content is attached to the
		// window, so it directly follows super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginDialog = new LoginDialog(mActivity);
		loginDialog.show(LoginActivity.this.getSupportFragmentManager(), "loginDialog");

		//请求基础权限
		SdkCenter.getInstance().loginRequestBasePermission(mActivity);

	}

	/**
	 * Lets other code close the login dialog through this activity; it does nothing until onCreate
	 * has created the dialog.
	 */
	public void dismissDialog(){
		if(loginDialog!=null)
			loginDialog.dismissDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes are ignored. This branch reads data and its "action"
		// extra without null checks, so both must be present.
		if (requestCode == 1000) {

			String type = data.getStringExtra("action");
			LoadingDialog.stopDialog();
			if (type.equals("onComplete")) {
				//处理登录逻辑
				thirdPartyLogin(requestCode, resultCode, data);
			} else {
				//重新显示登录对话框
				if(loginDialog.isAdded()){
					FragmentTransaction ft = LoginActivity.this.getSupportFragmentManager().beginTransaction();
					ft.show(loginDialog);
					ft.commit();
				}else {
					loginDialog.show(LoginActivity.this.getSupportFragmentManager(), "loginDialog");
				}
			}
		}
	}

	private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code leaves the activity open.
		if (resultCode == RESULT_OK) {
			String action = data.getStringExtra("action");
			final String uid = data.getStringExtra("uid");
			final String openid = data.getStringExtra("openid");
			final String unionid = data.getStringExtra("unionid");
			String iconurl = data.getStringExtra("iconurl");
			String name = data.getStringExtra("name"); // 用户昵称
			String loginWay = data.getStringExtra("loginWay");
			try {
				// The password is the URL-encoded uid, and the user name prefixes it with "wx_". A
				// uid of "a b" gives password "a+b" and user name "wx_a+b".
				final String password = URLEncoder.encode(uid, "UTF-8");
				final String userName = "wx" + "_"
						+ URLEncoder.encode(uid, "UTF-8");
				// Authorization counts as successful only when action is "onComplete" and uid is
				// non-empty. Otherwise the loading dialog is stopped and the activity finishes.
				if ("onComplete".equals(action) && !TextUtils.isEmpty(uid)) { // 授权成功
					if (action.equals("onComplete")) {

						// The login call repeats the encoded name and password, then passes the
						// register type, the raw uid, openid, unionid, nickname and avatar URL.
						HttpModel.login(mActivity, "wx" + "_"
										+ URLEncoder.encode(uid, "UTF-8"), URLEncoder.encode(uid, "UTF-8"),
								Constants.REGISTER_WEIXIN, uid, openid, unionid,
								name, iconurl, new CodeDataResult() {

									@Override
									public void onSuccess(String data) {
										try {
											JSONObject jsonObject = new JSONObject(data);
											// The raw cookies JSON is stored as is. It is then
											// parsed into CookiesInfo entries to build the
											// "name=value;&" string and to take the session id
											// from any cookie whose name contains "auth".
											String cookies = jsonObject
													.getString("cookies");
											SPModel.setCookieStr(mActivity, cookies);
											List<CookiesInfo> list = JsonUtils
													.jsonToList(cookies,
															CookiesInfo.class);
											String cookiesStr = "";
											for (CookiesInfo cookiesInfo : list) {
												if (cookiesInfo.getName().contains("auth")) {
													SPModel.setSessionId(
															mActivity,
															cookiesInfo.getValue());
												}
												cookiesStr += cookiesInfo.getName() + "="
														+ cookiesInfo.getValue() + ";&";
											}
											SPModel.setCookies(mActivity, cookiesStr);
											String userInfo = jsonObject
													.getString("userInfo");
											JSONObject userInfoJsonObject = new JSONObject(
													userInfo);
											// userInfo is itself a JSON string. Its uid is read
											// with getString, so it must be present or a
											// JSONException ends the flow. This server uid, not
											// the authorization uid, is the one stored.
											String uid = userInfoJsonObject
													.getString("uid");
											String realName = JsonUtils.getString(userInfoJsonObject, "realName");
											String idCard = JsonUtils.getString(userInfoJsonObject, "idCard");
											String age = JsonUtils.getString(userInfoJsonObject, "age");
											String phone = JsonUtils.getString(userInfoJsonObject, "telphone");
											SPModel.setUid(mActivity, uid);
											SPModel.setUserName(mActivity, userName);
											// The stored password is empty, while setLoginUser
											// receives the encoded uid as the password.
											SPModel.setPassword(mActivity, "");
											SPModel.setLoginStatus(mActivity, true);
											SPModel.setThirdLogin(mActivity, true);
											SPModel.setLoginUser(mActivity, userName, password);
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
											mActivity.finish();
										} catch (JSONException e) {
											// On malformed JSON, the activity finishes and the
											// login listener receives the exception text.
											e.printStackTrace();
											mActivity.finish();
											SdkCenter.getInstance().getLoginListener().onError(e.toString());
										}
										// Runs after both the success path and the JSONException
										// path.
										LoadingDialog.stopDialog();
									}

									@Override
									public void onError(int errorCode, String errorMsg, Exception exception) {
										// Server errors are forwarded to the login listener and
										// shown as a toast before the activity finishes.
										SdkCenter.getInstance().getLoginListener().onError(errorMsg);
										ToastUtils.showShortToast(mActivity, errorMsg);
										LoadingDialog.stopDialog();
										mActivity.finish();
									}

								});
					}
				} else { // 授权失败
					LoadingDialog.stopDialog();
					mActivity.finish();
				}

			} catch (UnsupportedEncodingException e) {
				// Java requires every platform to support UTF-8, so this branch is not reached for
				// these encode calls.
				e.printStackTrace();
			}
			// Logged for every RESULT_OK result, whether authorization succeeded or not.
			LogUtils.D("thirdPartyLogin onComplete");
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.dispatchKeyEvent(event);
	}

    /**
     * Left empty without calling super, so back does not dismiss the login activity.
     */
    @Override
    public void onBackPressed() {
        
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
