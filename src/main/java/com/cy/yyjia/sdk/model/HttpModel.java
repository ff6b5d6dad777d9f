/*
 * Builds and sends the SDK's requests to the server. Each public method starts from the common
 * envelope made by necessaryParams, which holds the time, the IP, game details, device details and
 * stored cookies. It then adds its own nested userInfo or info object where needed and encodes the
 * whole JSON text with AuthcodeUtils.authcodeEncode and Config.SIGN_KEY. It posts the result as
 * the single form field "params" through the HttpClient singleton to one HttpConstants URL, and
 * the caller's listener receives the response. getPayParams builds the same encoded payload but
 * returns it as a string instead of posting it, and no state is kept between calls.
 */
package com.cy.yyjia.sdk.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.constants.Config;
import com.cy.yyjia.sdk.constants.Globals;
import com.cy.yyjia.sdk.constants.HttpConstants;
import com.cy.yyjia.sdk.http.HttpClient;
import com.cy.yyjia.sdk.http.HttpRequest;
import com.cy.yyjia.sdk.http.HttpResultListener;
import com.cy.yyjia.sdk.utils.AuthcodeUtils;
import com.cy.yyjia.sdk.utils.DeviceUtils;
import com.cy.yyjia.sdk.utils.LogUtils;
import com.cy.yyjia.sdk.utils.Utils;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpModel {
    /**
     * Builds the envelope that every request starts from: time, ip, osType, apiType, a gameInfo
     * object, a mobileInfo object and, when the stored cookie string parses as a JSON array, a
     * cookies array. Each part is filled in its own try block, so a JSON failure in one part is
     * printed and the rest are still built and returned.
     */
    private static JSONObject necessaryParams(Context context) {
        // Stays empty unless a branch below finds an identifier, and the empty string is then sent
        // as imei.
        String deviceId="";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The identifier depends on API level. Levels 26 to 28 call TelephonyManager.getImei(0)
        // when READ_PHONE_STATE is granted, and levels below 26 find the same method by
        // reflection. Level 29 and up send the OAID held by SdkCenter instead. For example,
        // SDK_INT 27 without the permission gives an empty imei, and SDK_INT 30 gives the OAID.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (tm != null) {
                    // The permission is checked before the call, because getImei throws a
                    // SecurityException without READ_PHONE_STATE. When it is missing, the id is
                    // left empty.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        deviceId= "";
                    }else {
                        deviceId = tm.getImei(0);
                    }
                }
            }else {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // Any failure here, such as a missing method or a null manager, is caught by
                    // the empty handler and leaves deviceId as the empty string.
                    Method method = manager.getClass().getMethod("getImei", int.class);
                    deviceId = (String) method.invoke(manager, 0);
                } catch (Exception e) {

                }
            }
        }else {
           // On level 29 and later the OAID goes out under the "imei" key, so the server sees the
           // same field name on all levels.
           deviceId = SdkCenter.getInstance().getOaid();
        }

        JSONObject mobileInfo = new JSONObject();
        try {
            mobileInfo.put("model", DeviceUtils.getModel());
            mobileInfo.put("manufacturer", DeviceUtils.getManufacturer());
            mobileInfo.put("osversion", DeviceUtils.getSDKVersionName());
            mobileInfo.put("androidid", DeviceUtils.getAndroidID(context));
            mobileInfo.put("ip", DeviceUtils.getIPAddress(context));

            // Holds whichever value the branches above chose: the IMEI, the OAID or the empty
            // string.
            mobileInfo.put("imei", deviceId);
            mobileInfo.put("imsi", DeviceUtils.getIMSI(context));
            mobileInfo.put("mac", DeviceUtils.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject gameInfo = new JSONObject();
        try {
            // The ids and the game version are turned into strings by concatenation, so the server
            // receives JSON strings whatever their declared types are.
            gameInfo.put("gameId", "" + Globals.GAME_ID);
            gameInfo.put("channelId", "" + Globals.CHANNEL_ID);
            gameInfo.put("versionCode", Utils.getVersionCode(context));
            gameInfo.put("gameVersion", "" + Globals.GAME_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonInfo = new JSONObject();
        try {
            // This is Unix time in whole seconds, sent as a string. For example, 1700000000999 ms
            // gives "1700000000".
            jsonInfo.put("time", "" + System.currentTimeMillis() / 1000);
            jsonInfo.put("ip", DeviceUtils.getIPAddress(context));
            jsonInfo.put("osType", "android");
            jsonInfo.put("apiType", "sdk");
            jsonInfo.put("gameInfo", gameInfo);
            jsonInfo.put("mobileInfo", mobileInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Parses the cookie string saved by SPModel as a JSON array. If it does not parse, the
            // exception is printed and the envelope is returned with no cookies key.
            JSONArray jsonArray=new JSONArray(SPModel.getCookieStr(context));
            jsonInfo.put("cookies",jsonArray);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonInfo;
    }


    /**
     * 初始化sdk
     *
     * @param context
     */
    public static void initSDK(Context context, HttpResultListener listener) {
        // Sends only the common envelope, with no nested object, to the version URL. The full
        // plain JSON, device fields included, is written to the debug log before it is encoded.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        LogUtils.D("--->login requesr=" + jsonObject.toString());
        // The JSON text is encoded with the shared key and sent as the single params field, and
        // every posting method below repeats this step.
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_VERSION, params.getParams(), listener);
    }

    /**
     * 登陆
     *
     * @param context
     * @param username
     * @param password
     * @param registerType
     * @param uid
     * @param openId
     * @param unionId
     * @param nickName
     * @param avatar
     * @param listener
     */
    public static void login(Context context, String username, String password, String registerType, String uid, String openId, String unionId, String nickName, String avatar, HttpResultListener listener) {
        // All eight userInfo fields are written whatever regType is. A null argument makes
        // JSONObject.put remove that key, so it is simply absent from the request.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("userName", username);
            userInfo.put("password", password);
            userInfo.put("regType", registerType);
            userInfo.put("uid", uid);
            userInfo.put("openId", openId);
            userInfo.put("unionId", unionId);
            userInfo.put("nickName", nickName);
            userInfo.put("avatar", avatar);
            jsonObject.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a marker is logged here, unlike initSDK, so the user name and password do not reach
        // the log.
        LogUtils.D("--->login requesr");
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_LOGIN, params.getParams(), listener);
    }

    /**
     * 发送手机验证码
     *
     * @param context
     * @param telCode
     * @param contact
     * @param codeType
     * @param listener
     */
    public static void sendPhoneCode(Context context, String telCode, String contact, String codeType, HttpResultListener listener) {

        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("type", contact.contains("@") ? "email" : "phone");
            info.put("codeType", codeType);
            info.put("contact", contact);
            info.put("telArea", telCode);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_GET_CODE, params.getParams(), listener);
    }

    /**
     * 注册
     *
     * @param context
     * @param userName
     * @param password
     * @param code
     * @param listener
     */
    public static void register(Context context, String userName, String password, String code, String regType, String idCard, String realName, HttpResultListener listener) {
        // Sends the sign-up fields, the verification code and the real-name data under userInfo.
        // Null arguments drop their keys, as in login.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("userName", userName);
            userInfo.put("password", password);
            userInfo.put("code", code);
            userInfo.put("regType", regType);
            userInfo.put("idCard", idCard);
            userInfo.put("realName", realName);
            jsonObject.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.D("--->register requesr");
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_REGISTER, params.getParams(), listener);
    }

    /**
     * 手机登陆
     *
     * @param context
     * @param userName
     * @param code
     */
    public static void phoneLogin(Context context, String userName, String code, HttpResultListener listener) {
        // Posts to the same login URL as login, but fixes regType to "phone" and sends the
        // verification code in place of a password.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("userName", userName);
            userInfo.put("code", code);
            userInfo.put("regType", "phone");
            jsonObject.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.D("--->phoneLogin requesr");
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_LOGIN, params.getParams(), listener);
    }


    /**
     * 找回密码
     *
     * @param context
     * @param telCode
     * @param contact
     * @param password
     * @param code
     * @param listener
     */
    public static void resetPassword(Context context, String telCode, String contact, String password, String code, HttpResultListener listener) {
        // Sets op to the fixed value "reset" and applies the same email-or-phone test as
        // sendPhoneCode, so contact must likewise be non-null.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("op", "reset");
            info.put("type", contact.contains("@") ? "email" : "phone");
            info.put("contact", contact);
            info.put("code", code);
            info.put("telArea", telCode);
            info.put("password", password);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_RESET_PASSWORD, params.getParams(), listener);
    }

    /**
     * 子账号( 列表 详情 删除 新增编辑)
     *
     * @param context
     * @param op
     * @param id
     * @param uid
     * @param name
     * @param listener
     */
    public static void subsidiaryAccount(Context context, String op, String id, String uid, String name, HttpResultListener listener) {
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            // op must be non-null, because the equals calls below would otherwise throw outside
            // the JSONException catch.
            info.put("op", op);
            // The id is sent only for "detail", "edit" and "delete", and the name only for "add"
            // and "edit". Any other op, such as list, carries only op and uid.
            if (op.equals("detail") || op.equals("edit") || op.equals("delete")) {
                info.put("id", id);
            }
            info.put("uid", uid);
            if (op.equals("add") || op.equals("edit")) {
                info.put("name", name);
            }
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_GET_ACCOUNT_INFO, params.getParams(), listener);
    }

    /**
     * 上传角色信息
     *
     * @param context
     * @param uid
     * @param accountId
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param server
     * @param listener
     */
    public static void uploadRole(Context context, String uid, String accountId, String roleId, String roleName, String roleLevel, String server, HttpResultListener listener) {
        // The role fields go under info as the strings given, so roleLevel reaches the server as
        // text even when it holds a number.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("uid", uid);
            info.put("accountId", accountId);
            info.put("roleId", roleId);
            info.put("roleName", roleName);
            info.put("roleLevel", roleLevel);
            info.put("server", server);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_GET_ROLE, params.getParams(), listener);
    }

    /**
     * 获取支付信息的拼接
     *
     * @param context
     * @param gameId
     * @param uid
     * @param payTime
     * @param server
     * @param role
     * @param goodsId
     * @param goodsName
     * @param money
     * @param cpOrderId
     * @param ext
     */
    public static String getPayParams(Context context, String gameId, String uid, String payTime, String server, String role, String goodsId,
                                             String goodsName, String money, String cpOrderId, String ext) {
        // Builds the same encoded payload as the posting methods, but returns it as "params="
        // followed by the encoded text for the caller to send. The gameId argument goes into info,
        // alongside the gameInfo.gameId taken from Globals in the envelope. No URL escaping is
        // applied here to the encoded text.
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("gameId", gameId);
            info.put("uid", uid);
            info.put("time", payTime);
            info.put("server", server);
            info.put("role", role);
            info.put("goodsId",goodsId);
            info.put("goodsName", goodsName);
            info.put("money", money);
            info.put("cpOrderId", cpOrderId);
            info.put("ext", ext);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "params=" + AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY);
    }

    /**
     * 实名认证
     *
     * @param context
     * @param uid
     * @param realName
     * @param idCard
     * @param listener
     */
    public static void realNameVerify(Context context, String uid, String realName, String idCard, HttpResultListener listener) {
        // Sends the real name and identity number under info for the given uid, using the common
        // encoding step.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("uid", uid);
            info.put("realName", realName);
            info.put("idCard", idCard);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_ID_CARD, params.getParams(), listener);
    }

    /**
     *
     * @param context
     * @param uid
     * @param phone
     * @param code
     * @param checkOld
     * @param listener
     */
    public static void bindingPhone(Context context, String uid, String phone, String telArea, String code, String checkOld, HttpResultListener listener) {
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("uid", uid);
            // op is fixed to "phone" and the new number goes under "to". telArea, code and
            // checkOld are forwarded unchanged.
            info.put("op", "phone");
            info.put("to", phone);
            info.put("telArea", telArea);
            info.put("code", code);
            info.put("checkOld", checkOld);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_BINDING_PHONE, params.getParams(), listener);
    }

    /**
     *
     * @param context
     * @param uid
     * @param listener
     */
    public static void checkYhq(Context context, String uid, HttpResultListener listener) {
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject info = new JSONObject();
            info.put("uid", uid);
            // Globals.GAME_ID is put directly rather than as "" + GAME_ID as in necessaryParams,
            // so its JSON type follows the field's Java type.
            info.put("gameId", Globals.GAME_ID);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_CHECKYHQ, params.getParams(), listener);
    }

    /**
     *
     * @param context
     * @param listener
     */
    public static void checkLogin(Context context, HttpResultListener listener) {
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        // Logged at error level with the full envelope, which includes the device identifiers and
        // cookies.
        LogUtils.E("--->checkLogin requesr=" + jsonObject.toString());
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_CHECKLOGIN, params.getParams(), listener);
    }

    /**
     *
     * @param context
     * @param listener
     */
    public static void authLogin(Context context, HttpResultListener listener) {
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        // Matches checkLogin except for the target URL, with the same full-envelope error-level
        // log.
        LogUtils.E("--->authLogin requesr=" + jsonObject.toString());
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_AUTH, params.getParams(), listener);
    }

    /**
     *
     * @param context
     * @param userName
     * @param password
     * @param listener
     */
    public static void QuickReg(Context context, String userName, String password, HttpResultListener listener) {
        // Sends only userName and password, with no regType or code, to the quick-register URL.
        HttpRequest params = new HttpRequest();
        JSONObject jsonObject = necessaryParams(context);
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("userName", userName);
            userInfo.put("password", password);
            jsonObject.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.D("--->QuickReg requesr");
        params.put("params", AuthcodeUtils.authcodeEncode(jsonObject.toString(), Config.SIGN_KEY));
        HttpClient.getInstance().post(HttpConstants.URL_QUICKREG, params.getParams(), listener);
    }

}
