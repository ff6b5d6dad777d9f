/*
 * Every answer is built at once from in-memory maps, so it does less than a live platform:
 * verification codes are only printed to standard output and never delivered, and an order becomes
 * paid only when a test calls markPaid, never through the payment links on its page.
 */
package com.cy.yyjia.stub;

import com.cy.yyjia.sdk.constants.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game platform's server: sign-in (accounts, phone codes, sessions, sub-accounts,
 * roles, real names, phone binding, login polling, coupon popup) and billing (the pay page), with
 * the agreement / privacy / coupon pages and the coupon image (the project's placeholder
 * yyj_sdk_coupon_bg.png); also stands in for the speed library's config server ("speed/config").
 * Loopback only, all state in memory. Requests carry the form field "params" = authcode-encoded
 * JSON (key Config.SIGN_KEY). Orders stay unpaid until a test calls markPaid(cpOrderId). The start
 * (StartApp) and the tests run it in-process: new PlatformServer(0), start(), getBaseUrl().
 */
public class PlatformServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int mPort;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();     // userName -> user
    private final Map<String, String> mCodes = new LinkedHashMap<String, String>(); // contact|codeType -> code
    private final Map<String, String> mSessions = new HashMap<String, String>();     // cookie -> uid
    private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();   // cpOrderId -> order
    private final Map<String, String> mSettings = new HashMap<String, String>();
    private int mNextUid = 10001;
    private int mNextSub = 1;
    private int mNextOrder = 1;
    private String mCheckStatus = "ok";
    private String mCheckTips = "";
    private int mCheckCode = 0;
    private String mCheckMessage = "";
    private boolean mEngine = true;
    private boolean mDayTime = true;
    private boolean mClockTime = true;

    private static class User {
        String uid, userName, password, telphone = "", realName = "", idCard = "";
        final List<Sub> subs = new ArrayList<Sub>();
        final Map<String, JsonObject> roles = new LinkedHashMap<String, JsonObject>();
    }

    private static class Sub {
        String id, name, status = "no";
    }

    private static class Order {
        String orderId, uid, goodsName, money, cpOrderId;
        boolean paid;
    }

    private static class Err extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public PlatformServer(int port) {
        mPort = port;
        String[] defaults = {"isUpdate", "no", "updateUrl", "", "floatBall", "yes", "quickReg", "yes", "autoPass", "yes",
                "notice", "no", "bindPhone", "no", "bindAuthentication", "yes", "checkloginTime", "5",
                "login", "phone,account,weixin,try", "payInfo", "weixin,alipay", "share", "", "mobileAddr", "86",
                "showpopup", "true"};
        for (int k = 0; k < defaults.length; k += 2) {
            mSettings.put(defaults[k], defaults[k + 1]);
        }
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", e.toString().getBytes(UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    // ---- for tests ----

    /** isUpdate, updateUrl, floatBall, quickReg, autoPass, notice, bindPhone, bindAuthentication,
     *  checkloginTime, showpopup; comma lists: login, payInfo, share, mobileAddr. */
    public synchronized void setConfig(String key, String value) {
        mSettings.put(key, value);
    }

    public synchronized void setCheckLoginStatus(String status, String tips) {
        mCheckStatus = status;
        mCheckTips = tips;
    }

    public synchronized void setCheckLoginCode(int code, String message) {
        mCheckCode = code;
        mCheckMessage = message;
    }

    public synchronized void setSpeedSwitches(boolean engine, boolean dayTime, boolean clockTime) {
        mEngine = engine;
        mDayTime = dayTime;
        mClockTime = clockTime;
    }

    /** Marks the order paid; false when no such order was placed. */
    public synchronized boolean markPaid(String cpOrderId) {
        Order order = mOrders.get(cpOrderId);
        if (order != null) {
            order.paid = true;
        }
        return order != null;
    }

    /** "unpaid", "paid", or null when no such order was placed. */
    public synchronized String getOrderStatus(String cpOrderId) {
        Order order = mOrders.get(cpOrderId);
        return order == null ? null : (order.paid ? "paid" : "unpaid");
    }

    /** Creates an account (with its first sub-account "小号1") and returns its uid. */
    public synchronized String addUser(String userName, String password, String telphone) {
        return newUser(userName, password, telphone == null ? "" : telphone).uid;
    }

    /** The account as JSON {uid, userName, password, telphone, realName, idCard, subs[{id, name, status}],
     *  roles[{accountId, roleId, roleName, roleLevel, server}]}; null if unknown. */
    public synchronized String getUserJson(String userName) {
        User u = mUsers.get(userName);
        if (u == null) {
            return null;
        }
        JsonObject o = json("uid", u.uid, "userName", u.userName, "password", u.password, "telphone", u.telphone,
                "realName", u.realName, "idCard", u.idCard);
        o.add("subs", subList(u));
        JsonArray roles = new JsonArray();
        for (JsonObject role : u.roles.values()) {
            roles.add(role);
        }
        o.add("roles", roles);
        return o.toString();
    }

    /** The last unused code "sent" to the contact, or null. */
    public synchronized String getLastCode(String contact) {
        String last = null;
        for (Map.Entry<String, String> e : mCodes.entrySet()) {
            if (e.getKey().startsWith(contact + "|")) {
                last = e.getValue();
            }
        }
        return last;
    }

    /** Forgets every session, as a server restart would. */
    public synchronized void clearSessions() {
        mSessions.clear();
    }

    // ---- requests ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> form = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parseForm(new String(readAll(ex.getRequestBody()), UTF_8), form);
        }
        String type = "application/json; charset=utf-8";
        String request = "";
        String result;
        byte[] body;
        if (path.equals("sdk/pay")) {
            String[] page = payPage(form);
            request = page[0];
            result = page[1];
            type = "text/html; charset=utf-8";
            body = page[2].getBytes(UTF_8);
        } else if (path.startsWith("sdk/")) {
            JsonObject req = decodeRequest(form);
            JsonObject answer;
            if (req == null) {
                request = "params undecodable";
                answer = answer(1, "参数错误", null);
            } else {
                synchronized (this) {
                    String cookie = sessionCookie(req);
                    User me = cookie == null ? null : userByUid(mSessions.get(cookie));
                    request = summary(req, me);
                    try {
                        answer = sdk(path, req, me, cookie);
                    } catch (Err e) {
                        answer = answer(e.code, e.getMessage(), null);
                    }
                }
            }
            result = answer.toString();
            body = result.getBytes(UTF_8);
        } else if (path.equals("speed/config")) {
            JsonObject data = new JsonObject();
            synchronized (this) {
                data.addProperty("engine", mEngine ? 1 : 0);
                data.addProperty("dayTime", mDayTime ? 1 : 0);
                data.addProperty("clockTime", mClockTime ? 1 : 0);
            }
            request = form.toString();
            result = answer(0, "ok", data).toString();
            body = result.getBytes(UTF_8);
        } else if (path.equals("img/coupon.png")) {
            type = "image/png";
            body = Files.readAllBytes(Paths.get("src/main/res/drawable/yyj_sdk_coupon_bg.png"));
            result = "image/png " + body.length + " bytes";
        } else if (path.startsWith("page/") && page(path.substring(5)) != null) {
            type = "text/html; charset=utf-8";
            body = page(path.substring(5)).getBytes(UTF_8);
            result = "text/html " + body.length + " bytes";
        } else {
            System.out.println("[PlatformServer] " + path + " -> 404");
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        System.out.println("[PlatformServer] " + path + " " + request + " -> " + result);
        send(ex, 200, type, body);
    }

    private JsonObject sdk(String path, JsonObject req, User me, String cookie) throws Err {
        JsonObject u = obj(req, "userInfo");
        JsonObject i = obj(req, "info");
        if (path.equals("sdk/init")) {
            return answer(0, "初始化成功", initData());
        } else if (path.equals("sdk/login")) {
            return answer(0, "登录成功", loginData(login(u), newCookie()));
        } else if (path.equals("sdk/register")) {
            return answer(0, "注册成功", loginData(register(u), newCookie()));
        } else if (path.equals("sdk/quickreg")) {
            String name = str(u, "userName").isEmpty() ? freshName() : str(u, "userName");
            String pass = str(u, "password").isEmpty() ? randomPassword() : str(u, "password");
            checkName(name);
            check(!mUsers.containsKey(name), 1004, "账号已存在");
            checkPass(pass);
            JsonObject data = loginData(newUser(name, pass, ""), newCookie());
            data.getAsJsonObject("userInfo").addProperty("password", pass);
            return answer(0, "注册成功", data);
        } else if (path.equals("sdk/auth")) {
            check(me != null, 1001, "登录已失效，请重新登录");
            return answer(0, "登录成功", loginData(me, cookie));
        } else if (path.equals("sdk/code")) {
            String contact = str(i, "contact");
            if ("email".equals(str(i, "type"))) {
                check(contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 1, "邮箱格式不正确");
            } else {
                checkPhone(contact);
            }
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mCodes.remove(contact + "|" + str(i, "codeType"));
            mCodes.put(contact + "|" + str(i, "codeType"), code);
            System.out.println("[PlatformServer] code " + code + " sent to " + contact + " (" + str(i, "codeType") + ")");
            return answer(0, "验证码已发送", null);
        } else if (path.equals("sdk/password")) {
            User user = findUser(str(i, "contact"));
            check(user != null, 1002, "该账号不存在");
            checkPass(str(i, "password"));
            useCode(str(i, "contact"), str(i, "code"));
            user.password = str(i, "password");
            return answer(0, "密码重置成功", null);
        } else if (path.equals("sdk/subaccount")) {
            return subAccount(need(me, i), i);
        } else if (path.equals("sdk/role")) {
            User user = need(me, i);
            check(!str(i, "roleId").isEmpty(), 1, "角色ID不能为空");
            JsonObject role = i.deepCopy();
            role.remove("uid");
            user.roles.put(str(i, "server") + "/" + str(i, "roleId"), role);
            return answer(0, "角色信息已上传", role);
        } else if (path.equals("sdk/realname")) {
            User user = need(me, i);
            String realName = str(i, "realName").trim();
            check(realName.length() >= 2 && realName.length() <= 20, 1, "请输入真实姓名");
            checkIdCard(str(i, "idCard"));
            user.realName = realName;
            user.idCard = str(i, "idCard").toUpperCase();
            return answer(0, "实名认证成功", json("realName", user.realName, "idCard", user.idCard, "age", age(user.idCard)));
        } else if (path.equals("sdk/bind")) {
            User user = need(me, i);
            String to = str(i, "to");
            checkPhone(to);
            User other = findUser(to);
            check(other == null || other == user, 1004, "该手机号已绑定其他账号");
            useCode(to, str(i, "code"));
            user.telphone = to;
            return answer(0, "绑定成功", null);
        } else if (path.equals("sdk/coupon")) {
            return answer(0, "ok", json("showpopup", mSettings.get("showpopup"),
                    "dumpUrl", getBaseUrl() + "page/coupon", "yhqPopupPic", getBaseUrl() + "img/coupon.png"));
        } else if (path.equals("sdk/checklogin")) {
            check(me != null, 1001, "请先登录");
            JsonObject answer = answer(mCheckCode, mCheckCode == 0 ? "ok" : mCheckMessage, null);
            answer.addProperty("data", json("status", mCheckStatus, "tips", mCheckTips).toString());
            return answer;
        }
        throw new Err(404, "未知接口");
    }

    private JsonObject initData() {
        String base = getBaseUrl();
        JsonObject baseInfo = new JsonObject();
        baseInfo.add("floatBall", json("status", mSettings.get("floatBall")));
        for (String key : new String[]{"quickReg", "autoPass", "notice", "bindPhone", "bindAuthentication", "checkloginTime"}) {
            baseInfo.addProperty(key, mSettings.get(key));
        }
        baseInfo.addProperty("quickName", freshName());
        JsonObject data = json("isUpdate", mSettings.get("isUpdate"), "updateUrl", mSettings.get("updateUrl"),
                "agreement", base + "page/agreement", "privacyPolicy", base + "page/privacy");
        data.add("baseInfo", baseInfo);
        data.add("mobileAddr", list("mobileAddr", "code"));
        data.add("share", list("share", "type"));
        data.add("login", list("login", "type"));
        data.add("payInfo", list("payInfo", "type"));
        return data;
    }

    private User login(JsonObject u) throws Err {
        String type = str(u, "regType");
        String name = str(u, "userName");
        String pass = str(u, "password");
        User user;
        if (type.equals("account")) {
            user = findUser(name);
            check(user != null, 1002, "账号不存在");
            check(user.password.equals(pass), 1002, "密码错误");
        } else if (type.equals("phone")) {
            checkPhone(name);
            useCode(name, str(u, "code"));
            user = findUser(name);
            if (user == null) {
                user = newUser(name, randomPassword(), name);
            }
        } else if (type.equals("quickreg")) {
            user = mUsers.get(name);
            if (user == null) {
                checkName(name);
                checkPass(pass);
                user = newUser(name, pass, "");
            }
            check(user.password.equals(pass), 1004, "账号已存在");
        } else {
            // third-party login (weixin, qq, ...): the account is made on first use
            user = mUsers.get(name);
            if (user == null) {
                user = newUser(name, pass, "");
            }
        }
        return user;
    }

    private User register(JsonObject u) throws Err {
        String name = str(u, "userName");
        String pass = str(u, "password");
        boolean phone = "phone".equals(str(u, "regType"));
        if (phone) {
            checkPhone(name);
        } else {
            checkName(name);
        }
        check(findUser(name) == null, 1004, phone ? "该手机号已注册" : "账号已存在");
        checkPass(pass);
        if (phone) {
            useCode(name, str(u, "code"));
        }
        return newUser(name, pass, phone ? name : "");
    }

    private JsonObject subAccount(User user, JsonObject i) throws Err {
        String op = str(i, "op");
        String name = str(i, "name").trim();
        if (op.equals("list")) {
            return answer(0, "ok", subList(user));
        } else if (op.equals("add")) {
            check(name.length() <= 16, 1, "小号名称不能超过16个字");
            Sub s = newSub(user, name.isEmpty() ? "小号" + (user.subs.size() + 1) : name);
            return answer(0, "添加成功", json("id", s.id, "name", s.name, "status", s.status));
        } else if (op.equals("edit")) {
            Sub s = findSub(user, str(i, "id"));
            check(s != null, 1, "小号不存在");
            check(!name.isEmpty() && name.length() <= 16, 1, "小号名称为1到16个字");
            s.name = name;
            return answer(0, "保存成功", json("id", s.id, "name", s.name, "status", s.status));
        }
        throw new Err(1, "不支持的操作");
    }

    // {request summary, result, html}; a POST places (or shows) the order, GET ?order= shows it again
    private synchronized String[] payPage(Map<String, String> form) {
        String request = form.containsKey("order") ? "order=" + form.get("order") : "params undecodable";
        try {
            Order order = null;
            if (form.containsKey("order")) {
                for (Order o : mOrders.values()) {
                    if (o.orderId.equals(form.get("order"))) {
                        order = o;
                    }
                }
                check(order != null, 1, "订单不存在");
            } else {
                JsonObject req = decodeRequest(form);
                check(req != null, 1, "参数错误");
                String cookie = sessionCookie(req);
                User me = cookie == null ? null : userByUid(mSessions.get(cookie));
                request = summary(req, me);
                order = placeOrder(me, obj(req, "info"));
            }
            return new String[]{request, "order " + order.orderId + " " + (order.paid ? "paid" : "unpaid"), orderPage(order)};
        } catch (Err e) {
            return new String[]{request, "error " + e.getMessage(), head("支付") + "<p id=\"error\">" + esc(e.getMessage())
                    + "</p>\n<button id=\"close\" onclick=\"SDK.closePay()\">关闭</button>\n</body></html>\n"};
        }
    }

    private Order placeOrder(User me, JsonObject i) throws Err {
        check(me != null, 1001, "请先登录");
        String cpOrderId = str(i, "cpOrderId");
        check(!cpOrderId.isEmpty() && !str(i, "goodsName").isEmpty(), 1, "订单信息不完整");
        check(str(i, "money").matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(str(i, "money")) > 0, 1, "金额错误");
        check(findSub(me, str(i, "uid")) != null, 1, "小号不存在");
        Order order = mOrders.get(cpOrderId);
        check(order == null || order.uid.equals(me.uid), 1004, "订单号已存在");
        if (order == null) {
            order = new Order();
            order.orderId = "P" + (mNextOrder++);
            order.uid = me.uid;
            order.goodsName = str(i, "goodsName");
            order.money = str(i, "money");
            order.cpOrderId = cpOrderId;
            mOrders.put(cpOrderId, order);
        }
        return order;
    }

    private String orderPage(Order o) {
        String checkUrl = getBaseUrl() + "sdk/pay?order=" + o.orderId;
        StringBuilder sb = new StringBuilder(head("订单支付"));
        sb.append("<p id=\"goods\">商品：").append(esc(o.goodsName)).append("</p>\n");
        sb.append("<p id=\"money\">金额：¥").append(esc(o.money)).append("</p>\n");
        sb.append("<p id=\"cp_order\">订单号：").append(esc(o.cpOrderId)).append("</p>\n");
        sb.append("<p id=\"status\">状态：").append(o.paid ? "已支付" : "未支付").append("</p>\n");
        if (o.paid) {
            sb.append("<script>if (window.SDK) { SDK.paySuccess(); }</script>\n");
        } else {
            for (String way : mSettings.get("payInfo").split(",")) {
                if (way.trim().equals("weixin")) {
                    sb.append("<p><a id=\"pay_weixin\" href=\"weixin://wap/pay?prepayid=").append(o.orderId)
                            .append("&amp;noncestr=").append(Long.toHexString(mRandom.nextLong())).append("\">微信支付</a></p>\n");
                } else if (way.trim().equals("alipay")) {
                    sb.append("<p><a id=\"pay_alipay\" href=\"alipays://platformapi/startapp?saId=10000007&amp;qrcode=")
                            .append(enc(checkUrl)).append("\">支付宝支付</a></p>\n");
                }
            }
            sb.append("<p><a id=\"check\" href=\"").append(checkUrl).append("\">已完成支付</a></p>\n");
        }
        return sb.append("<button id=\"close\" onclick=\"SDK.closePay()\">关闭</button>\n</body></html>\n").toString();
    }

    private String page(String name) {
        String title;
        String body;
        if (name.equals("agreement")) {
            title = "用户协议";
            body = "<p>注册或登录即表示您同意本平台的用户协议：账号仅限本人使用，请妥善保管密码。</p>";
        } else if (name.equals("privacy")) {
            title = "隐私政策";
            body = "<p>我们仅收集提供服务所需的设备信息和账号信息，不会向第三方出售您的个人信息。</p>";
        } else if (name.equals("coupon")) {
            title = "优惠券";
            body = "<img src=\"" + getBaseUrl() + "img/coupon.png\" alt=\"coupon\"/>\n<p>新用户专享优惠券，充值时自动使用。</p>";
        } else {
            return null;
        }
        return head(title) + body + "\n</body></html>\n";
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body>\n<h3>" + title + "</h3>\n";
    }

    // ---- state ----

    private User newUser(String userName, String password, String telphone) {
        User u = new User();
        u.uid = String.valueOf(mNextUid++);
        u.userName = userName;
        u.password = password;
        u.telphone = telphone;
        mUsers.put(userName, u);
        newSub(u, "小号1");
        return u;
    }

    private Sub newSub(User u, String name) {
        Sub s = new Sub();
        s.id = String.valueOf(mNextSub++);
        s.name = name;
        u.subs.add(s);
        return s;
    }

    private static Sub findSub(User u, String id) {
        for (Sub s : u.subs) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    // by user name, else by bound phone
    private User findUser(String nameOrPhone) {
        if (mUsers.containsKey(nameOrPhone)) {
            return mUsers.get(nameOrPhone);
        }
        for (User u : mUsers.values()) {
            if (!nameOrPhone.isEmpty() && nameOrPhone.equals(u.telphone)) {
                return u;
            }
        }
        return null;
    }

    private User userByUid(String uid) {
        for (User u : mUsers.values()) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private static User need(User me, JsonObject i) throws Err {
        check(me != null, 1001, "请先登录");
        check(str(i, "uid").isEmpty() || str(i, "uid").equals(me.uid), 1001, "用户信息不一致，请重新登录");
        return me;
    }

    private String newCookie() {
        return String.format("%016x%016x", mRandom.nextLong(), mRandom.nextLong());
    }

    // opens (or keeps) the session and answers {cookies, userInfo}
    private JsonObject loginData(User u, String cookie) {
        mSessions.put(cookie, u.uid);
        JsonArray cookies = new JsonArray();
        cookies.add(json("name", "auth", "value", cookie));
        JsonObject data = new JsonObject();
        data.add("cookies", cookies);
        // what is not set (no real name, no phone bound) comes as JSON null
        data.add("userInfo", json("uid", u.uid, "userName", u.userName, "realName", orNull(u.realName),
                "idCard", orNull(u.idCard), "age", orNull(age(u.idCard)), "telphone", orNull(u.telphone)));
        return data;
    }

    private static String orNull(String value) {
        return value.isEmpty() ? null : value;
    }

    // a known session from the request's "cookies" array
    private String sessionCookie(JsonObject req) {
        JsonArray cookies = req.has("cookies") && req.get("cookies").isJsonArray() ? req.getAsJsonArray("cookies") : new JsonArray();
        for (JsonElement e : cookies) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "name").contains("auth")
                    && mSessions.containsKey(str(e.getAsJsonObject(), "value"))) {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    private void useCode(String contact, String code) throws Err {
        Iterator<Map.Entry<String, String>> it = mCodes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            if (e.getKey().startsWith(contact + "|") && e.getValue().equals(code)) {
                it.remove();
                return;
            }
        }
        throw new Err(1003, "验证码错误");
    }

    private String freshName() {
        String name;
        do {
            name = "yy" + String.format("%06d", mRandom.nextInt(1000000));
        } while (mUsers.containsKey(name));
        return name;
    }

    private String randomPassword() {
        return "p" + String.format("%07d", mRandom.nextInt(10000000));
    }

    private static void check(boolean ok, int code, String message) throws Err {
        if (!ok) {
            throw new Err(code, message);
        }
    }

    private static void checkName(String name) throws Err {
        check(name.matches("[A-Za-z0-9_]{4,20}"), 1, "账号为4到20位字母、数字或下划线");
    }

    private static void checkPass(String pass) throws Err {
        check(pass.length() >= 6 && pass.length() <= 20, 1, "密码为6到20位");
    }

    private static void checkPhone(String phone) throws Err {
        check(phone.matches("1\\d{10}"), 1, "手机号格式不正确");
    }

    // 18 digits (last may be X), a real birth date, and the GB 11643 check digit
    private static void checkIdCard(String idCard) throws Err {
        String id = idCard.toUpperCase();
        check(id.matches("\\d{17}[\\dX]") && !age(id).isEmpty(), 1, "身份证号码不正确");
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            sum += (id.charAt(k) - '0') * weights[k];
        }
        check("10X98765432".charAt(sum % 11) == id.charAt(17), 1, "身份证号码不正确");
    }

    private static String age(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return "";
        }
        int year = Integer.parseInt(idCard.substring(6, 10));
        int monthDay = Integer.parseInt(idCard.substring(10, 14));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        boolean valid = age >= 0 && age < 150 && monthDay / 100 >= 1 && monthDay / 100 <= 12 && monthDay % 100 >= 1 && monthDay % 100 <= 31;
        return valid ? String.valueOf(age) : "";
    }

    private static JsonArray subList(User u) {
        JsonArray array = new JsonArray();
        for (Sub s : u.subs) {
            array.add(json("id", s.id, "name", s.name, "status", s.status));
        }
        return array;
    }

    private JsonArray list(String key, String field) {
        JsonArray array = new JsonArray();
        for (String item : mSettings.get(key).split(",")) {
            if (!item.trim().isEmpty()) {
                array.add(json(field, item.trim()));
            }
        }
        return array;
    }

    // ---- protocol ----

    /** authcode DECODE (the reverse of the SDK's AuthcodeUtils.authcodeEncode); null when invalid or expired. */
    public static String authcodeDecode(String text, String key) {
        try {
            String md5Key = md5(key.getBytes(UTF_8));
            String keya = md5(md5Key.substring(0, 16).getBytes(UTF_8));
            String keyb = md5(md5Key.substring(16, 32).getBytes(UTF_8));
            byte[] cryptkey = (keya + md5((keya + text.substring(0, 4)).getBytes(UTF_8))).getBytes(UTF_8);
            byte[] data = Base64.getDecoder().decode(text.substring(4));
            int[] box = new int[256];
            for (int n = 0; n < 256; n++) {
                box[n] = n;
            }
            for (int n = 0, j = 0; n < 256; n++) {
                j = (j + box[n] + (cryptkey[n % cryptkey.length] & 0xff)) % 256;
                int tmp = box[n];
                box[n] = box[j];
                box[j] = tmp;
            }
            for (int a = 0, j = 0, n = 0; n < data.length; n++) {
                a = (a + 1) % 256;
                j = (j + box[a]) % 256;
                int tmp = box[a];
                box[a] = box[j];
                box[j] = tmp;
                data[n] = (byte) (data[n] ^ box[(box[a] + box[j]) % 256]);
            }
            long expiry = Long.parseLong(new String(data, 0, 10, UTF_8));
            byte[] check = new byte[data.length - 26 + 32];
            System.arraycopy(data, 26, check, 0, data.length - 26);
            System.arraycopy(keyb.getBytes(UTF_8), 0, check, data.length - 26, 32);
            if ((expiry == 0 || expiry > System.currentTimeMillis() / 1000)
                    && new String(data, 10, 16, UTF_8).equals(md5(check).substring(0, 16))) {
                return new String(data, 26, data.length - 26, UTF_8);
            }
        } catch (RuntimeException e) {
            // not an authcode string
        }
        return null;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject decodeRequest(Map<String, String> form) {
        String params = form.get("params");
        if (params == null || params.length() < 5) {
            return null;
        }
        // the pay body is posted without URL encoding, so its '+' arrives as ' '
        String text = authcodeDecode(params.replace(' ', '+'), Config.SIGN_KEY);
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        } else {
            o.addProperty("data", "");
        }
        return o;
    }

    private static JsonObject json(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2) {
            o.addProperty(keyValues[k], keyValues[k + 1]);
        }
        return o;
    }

    private static String summary(JsonObject req, User me) {
        JsonElement part = req.has("userInfo") ? req.get("userInfo") : req.has("info") ? req.get("info") : req.get("gameInfo");
        return (part == null ? "{}" : part.toString()) + " session=" + (me == null ? "-" : me.uid);
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
