/*
 * Stores the SDK's login, account, session, cookie, real-name and UI flags in one key-value store
 * named by SP_NAME, through SPUtils. Every method is static, and each reads or writes keys in that
 * store. The saved accounts live as one JSON array string under "loginUserList", newest first,
 * with passwords passed through Utils.passwordEncrypt. setLoginUser rebuilds that list from
 * getLoginUserList, which also rewrites the "username_N" keys for each array position;
 * removeUserByUserName reads those keys. Per-user values use a fixed prefix with the user name
 * appended directly, so "binding_phone" with user "tom" is stored under "binding_phonetom".
 */
package com.cy.yyjia.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.cy.yyjia.sdk.utils.SPUtils;
import com.cy.yyjia.sdk.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPModel
{
    /**
     * Every method except clear passes this name to SPUtils.getInstance; changing it leaves values
     * saved earlier behind under the old name.
     */
    private final static String SP_NAME = "yyj_sdk_sp";

    /**
     * 设置登录状态
     */
    public static void setLoginStatus(Context context, boolean status)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("isLogin", status);
    }

    /**
     * 获取登录状态
     */
    public static boolean getLoginStatus(Context context)
    {
        // Reads false when nothing has been saved yet.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("isLogin", false);
    }

    /**
     * 保存cookies
     *
     * @param context 上下文对象
     * @param cookies 当前接受Cookies
     */
    public static void setCookies(Context context, String cookies)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("cookies", cookies);
    }

    /**
     * 获取cookies
     *
     * @param context 上下文对象
     * @return cookies
     */
    public static String getCookies(Context context)
    {
        // No default is passed here, so the value for an unsaved key is decided by SPUtils, unlike
        // getSessionId and getUid, which fall back to "".
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("cookies");
    }

    /**
     * 保存cookie字符串
     *
     * @param context 上下文对象
     */
    public static void setCookieStr(Context context, String cookies)
    {
        // A null context is skipped silently here and in setSessionId, while the matching getters
        // call context.getApplicationContext() unchecked and throw NullPointerException on null.
        if (context != null)
        {
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("cookiestr", cookies);
        }
    }

    // 获取cookies字符串
    public static String getCookieStr(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("cookiestr");
    }

    /**
     * 存储令牌
     *
     * @param context
     * @param sessionId
     */
    public static void setSessionId(Context context, String sessionId)
    {
        if (context != null)
        {
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("sessionId", sessionId);
        }
    }

    /**
     * 获取令牌
     *
     * @param context
     */
    public static String getSessionId(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("sessionId", "");
    }

    /**
     * 设置uid
     *
     * @param context
     * @param uid
     */
    public static void setUid(Context context, String uid)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("uid", uid);
    }

    /**
     * 获取uid
     *
     * @param context
     * @return uid
     */
    public static String getUid(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("uid", "");
    }

    /**
     * 设置account_id
     *
     * @param context
     * @param account_id
     */
    public static void setAccountId(Context context, String account_id)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("account_id", account_id);
    }

    /**
     * 获取account_id
     *
     * @param context
     * @return account_id
     */
    public static String getAccountId(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("account_id", "");
    }

    /**
     * 删除所有用户
     *
     * @param context 上下文对象
     */
    public static void removeAllUserName(Context context)
    {
        // Only the JSON list is removed; the "username_N" keys written by getLoginUserList stay
        // until they are overwritten.
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).remove("loginUserList");
    }

    /**
     * 删除对应的变量名
     *
     * @param context
     * @param userName
     */
    public static void removeUserByUserName(Context context, String userName)
    {
        // userName is a "username_N" key: the account stored under it leaves the saved login list,
        // then the key is removed and the keys are written again for the list's new positions.
        String name = getUserNameByUser(context, userName);
        try
        {
            // If no list is stored, "" makes the JSONArray constructor throw, so the catch skips
            // the rewrite and only the key removal below runs.
            JSONArray saved = new JSONArray(SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("loginUserList", ""));
            JSONArray kept = new JSONArray();
            for (int index = 0; index < saved.length(); index++)
            {
                // Matches by exact user name and drops every entry with that name; an entry
                // without "userName" throws and leaves the saved list unchanged.
                if (!name.equals(saved.getJSONObject(index).getString("userName")))
                {
                    kept.put(saved.get(index));
                }
            }
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("loginUserList", kept.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).remove(userName);
        // Example: list [a, b, c] with username_0..2 set to a, b, c; removing "username_1" keeps
        // [a, c], deletes username_1, and this call then writes username_0=a and username_1=c. It
        // is made for that side effect, and its returned map is discarded.
        getLoginUserList(context);
    }

    /**
     * 设置指定变量存值
     *
     * @param context
     * @param key
     * @param userName
     */
    public static void setUserNameByUser(Context context, String key, String userName)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put(key, userName);
    }

    /**
     * 获取指定变量名的值
     *
     * @param context
     * @param key
     */
    public static String getUserNameByUser(Context context, String key)
    {
        // Returns "" for an unknown key, so removeUserByUserName then filters by the empty name.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString(key, "");
    }

    /**
     * 删除用户
     *
     * @param context
     */
    public static void removeUserName(Context context)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).remove("userName");
    }

    /**
     * 设置用户名
     *
     * @param context  上下文对象
     * @param userName 最近一次登陆的用户
     */
    public static void setUserName(Context context, String userName)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("userName", userName);
    }

    /**
     * 获取用户名
     *
     * @param context 上下文对象
     * @return 最近一次登陆的用户
     */
    public static String getUserName(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("userName", "");
    }

    /**
     * 删除本地保存的密码
     */
    public static void removeUserPassword(Context context)
    {
        // Clears only the single "password" key; passwords kept inside "loginUserList" are
        // untouched.
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).remove("password");
    }

    /**
     * 密码加密保存
     *
     * @param context  上下文对象
     * @param password 用户密码
     */
    public static void setPassword(Context context, String password)
    {
        // 密码加密保存
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("password", Utils.passwordEncrypt(password));
    }

    /**
     * 获取密码
     *
     * @param context 上下文对象
     * @return 用户密码，解密后密码
     */
    public static String getPassword(Context context)
    {
        // When nothing is stored, "" is what gets passed to Utils.passwordDecrypt.
        return Utils.passwordDecrypt(SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("password", ""));
    }

    /**
     * 设置自动登录状态
     */
    public static void setAutoLoginStatus(Context context, boolean status)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("isAutoLogin", status);
    }

    /**
     * 获取自动登录状态
     */
    public static boolean getAutoLoginStatus(Context context)
    {
        // Unlike most flags here, auto login reads true when never set; isThirdLogin does the
        // same.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("isAutoLogin", true);
    }

    /**
     * 设置是否隐藏浮层按钮
     */
    public static void setHideFloatBall(Context context, boolean status)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("isHideFloatBall", status);
    }

    /**
     * 获取是否隐藏浮层按钮
     */
    public static boolean getHideFloatBall(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("isHideFloatBall", false);
    }

    /**
     * <pre>
     *                   添加登录的用户，列表以倒序写入
     * </pre>
     *
     * @param context  上下文对象
     * @param userName 最新的用户名
     */
    public static void setLoginUser(Context context, String userName, String password)
    {
        // The returned passwords are already decrypted, and the loop below encrypts each one
        // again, so the list is always written in encrypted form. Entries that getLoginUserList
        // filtered out by length are dropped from the rewritten list.
        LinkedHashMap<String, String> map = getLoginUserList(context);

        // The saved list is newest first: the user is written first (moved there if already
        // saved), the others follow in their saved order.
        LinkedHashMap<String, String> ordered = new LinkedHashMap<>();
        ordered.put(userName, password);
        // Removing the user before putAll matters: putAll on an existing key would keep its first
        // position but replace the new password with the old one. Example: saved [b, c]; adding a
        // gives [a, b, c]; adding c instead gives [c, b], with c holding the new password.
        map.remove(userName);
        ordered.putAll(map);

        String userNames = "[";

        for (Map.Entry<String, String> entry : ordered.entrySet())
        {
            // JSONObject.quote adds the quotes and escapes the characters, so names or encrypted
            // values containing quotes or backslashes still form valid JSON.
            userNames += "{\"userName\":" + JSONObject.quote(entry.getKey()) + ",\"password\":" + JSONObject.quote(Utils.passwordEncrypt(entry.getValue())) + "},";
        }

        // ordered always holds at least the new user, so the string ends with a comma here, and
        // this cut removes exactly that trailing comma.
        userNames = userNames.substring(0, userNames.length() - 1);
        userNames += "]";

        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("loginUserList", userNames);
    }

    /**
     * <pre>
     *                   获取初始化时登录的用户
     * </pre>
     *
     * @param context 上下文对象
     * @return 获取当前登录的用户
     */
    public static LinkedHashMap<String, String> getLoginUserList(Context context)
    {
        // Returns "" when nothing is saved, which the isEmpty check turns into an empty map.
        String loginUserList = SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("loginUserList", "");
        // LinkedHashMap keeps the saved newest-first order that setLoginUser relies on.
        LinkedHashMap<String, String> loginUserListMap = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(loginUserList))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(loginUserList);

                for (int index = 0; index < jsonArray.length(); index++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String userName = jsonObject.getString("userName");
                    // Written for every entry, before the length filter, so index N always follows
                    // the array position, even for names left out of the map.
                    setUserNameByUser(context, "username_" + index, userName);
                    String password = Utils.passwordDecrypt(jsonObject.getString("password"));
                    // 密码
                    // 解密

                    // 设置用户账户限制不能超过25个字符
                    if (userName.length() < 25 && userName.length() > 0)
                    {
                        // Only names of 1 to 24 characters enter the map; a repeated name keeps
                        // its first position but takes the later entry's password.
                        loginUserListMap.put(userName, password);
                    }
                }
            } catch (JSONException e)
            {
                // A malformed list or entry ends the loop; entries read before the error are still
                // returned.
                e.printStackTrace();
            }
        }
        return loginUserListMap;
    }

    /**
     * 设置第三方登录状态
     *
     * @param context 上下文对象
     * @param isThird 第三方登录状态
     */
    public static void setThirdLogin(Context context, boolean isThird)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("isThirdLogin", isThird);
    }

    /**
     * 获取第三方登录状态
     *
     * @param context 上下文对象
     * @return 是否第三方登录
     */
    public static boolean isThirdLogin(Context context)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("isThirdLogin", true);
    }

    /**
     * 设置实名认证状态
     *
     * @param context 上下文对象
     * @param isAuth  返回实名认证
     * @param user    当前玩家
     */
    public static void setAuthentication(Context context, boolean isAuth, String user)
    {
        // The key is the prefix with the user name appended, so each account keeps its own flag;
        // with a null user, the key ends in "null".
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("real_name_authentication" + user, isAuth);
    }

    /**
     * 获取实名认证状态
     *
     * @param context 上下文对象，isAuth，实名认证状态
     */
    public static boolean isAuthentication(Context context, String userName)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("real_name_authentication" + userName, false);
    }

    /**
     * 保存实名验证的身份证号
     *
     * @param context
     * @param idCard
     */
    public static void setIDCard(Context context, String idCard, String userName)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("authentication_id_card" + userName, idCard);
    }

    /**
     * 获取实名验证的身份证号码
     *
     * @param context
     */
    public static String getIDCard(Context context, String userName)
    {
        // Uses the same per-user key pattern; no default is passed, so a missing value comes back
        // as whatever SPUtils' one-argument getString returns.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("authentication_id_card" + userName);
    }

    /**
     * 保存实名验证的身份证姓名
     *
     * @param context
     * @param realName
     */
    public static void setRealName(Context context, String realName, String userName)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("authentication_real_name" + userName, realName);
    }

    /**
     * 获取实名验证的姓名
     *
     * @param context
     */
    public static String getRealName(Context context, String userName)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("authentication_real_name" + userName);
    }

    /**
     * 保存实名验证的年龄
     *
     * @param context
     * @param age
     */
    public static void setAge(Context context, String age, String userName)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("authentication_age" + userName, age);
    }

    /**
     * 获取实名验证的年龄
     *
     * @param context
     */
    public static String getAge(Context context, String userName)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("authentication_age" + userName);
    }

    /**
     * 设置手机绑定状态
     *
     * @param context      上下文对象
     * @param isBindMobile 手机号绑定状态
     */
    public static void setBindingPhone(Context context, boolean isBindMobile, String userName)
    {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("binding_phone" + userName, isBindMobile);
    }

    /**
     * 获取是否绑定手机
     *
     * @param context 上下文对象
     * @return 是否绑定手机
     */
    public static boolean isBindingPhone(Context context, String userName)
    {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("binding_phone" + userName, false);
    }

    /**
     * 清除脏数据
     *
     * @param context
     */
    public static void clear(Context context)
    {
        // Uses the one-argument getInstance with the caller's own context rather than SP_NAME, so
        // which store is cleared is decided by SPUtils.
        SPUtils.getInstance(context).clear();
    }


}
