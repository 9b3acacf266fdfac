/*
 * Backend replacement (see EcpServer), account side: SMS codes, registration, login and tokens, passwords,
 * WeChat/Alipay sign-in, profile and verifications, enterprise and sub accounts, recharge (never confirmed),
 * refunds, transactions, cars, messages, feedback, dictionaries, about texts, app version and file upload.
 */
package com.cyrotro.ecp.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.stubserver.EcpServer.Fail;
import com.cyrotro.ecp.stubserver.EcpServer.Handler;
import com.cyrotro.ecp.stubserver.EcpServer.Req;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cyrotro.ecp.stubserver.Store.id;
import static com.cyrotro.ecp.stubserver.Store.obj;
import static com.cyrotro.ecp.stubserver.Store.objs;
import static com.cyrotro.ecp.stubserver.Store.r2;

final class AccountApi {
    private static final String MOBILE = "^1[3-9]\\d{9}$";
    private static final String PLATE = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$";
    private final Store st;

    AccountApi(Store st) {
        this.st = st;
    }

    static void need(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    /** A successful call with no data and this message. */
    static Object ok(Req r, String msg) {
        r.msg = msg;
        return null;
    }

    private String text(String key) {
        return st.seed.getJSONObject("texts").getString(key);
    }

    void register(Map<String, Handler> m) {
        m.put("code/sms", this::sms);
        m.put("customerUserInfo/regist", this::regist);
        m.put("s/user/resetPasswordByAPP", this::resetPassword);
        m.put("s/user/updatePassword", this::updatePassword);
        m.put("customerUserInfo/AppLogin", this::login);
        // The sign parameter is left empty in this stub, whereas the Alipay SDK expects an auth
        // string signed with the merchant's private key.
        m.put("customerUserInfo/getAuthInfo", r -> obj("authInfo", "apiname=com.alipay.account.auth&app_id=" + st.settings.getString("alipayAppId")
                + "&method=alipay.open.auth.sdk.code.get&scope=kuaijie&target_id=" + st.nextId() + "&sign="));
        m.put("customerUserInfo/wechatAndAlipayLogin", this::thirdLogin);
        m.put("customerUserInfo/wechatAndAlipayRegist", this::thirdRegist);
        m.put("platoperator/getMess", r -> obj("protocol", text("protocol")));
        m.put("about/getPrivacyProtocol", r -> text("privacy"));
        m.put("about/getVersionFeatures", r -> obj("versionFeatures",
                st.seed.getJSONObject("texts").getJSONObject("versionFeatures").getString(r.s("appVersion"))));
        m.put("about/getNewAppVersion", r -> {
            JSONObject d = (JSONObject) st.appVersion.clone();
            d.put("packPath", r.base() + "uploadfiles/" + d.remove("fileName"));
            return d;
        });
        m.put("customerBaseInfo/getCusInfo", r -> profile(r.user()));
        m.put("customerBaseInfo/getCurCus", r -> profile(r.user()));
        m.put("customerBaseInfo/RNAuth", this::realNameAuth);
        m.put("customerBaseInfo/EnCerti", this::enterpriseAuth);
        m.put("customerBaseInfo/getSupCus", r -> {
            JSONObject link = st.linkOfSub(r.user());
            need(link != null, "您还未加入企业");
            return Store.pick(st.users.get(link.getString("mainId")), "customId", "customName", "username", "creditCode", "legalPerson", "linkMan",
                    "linkPhone", "isAuthCom");
        });
        m.put("customerUserInfo/startQuota", r -> {
            JSONObject link = st.linkOfSub(r.user());
            return obj("startQuota", link != null && link.getIntValue("startQuota") == 1 ? "1" : "0");
        });
        m.put("customerUserInfo/getTransDetail", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : st.txs) if (id(r.user()).equals(t.getString("payerId")) || id(r.user()).equals(t.getString("customId"))) list.add(t);
            return r.page(list);
        });
        m.put("customerUserInfo/getListSubCus", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject l : st.links) if (l.getString("mainId").equals(id(mainUser(r)))) list.add(subView(l, false));
            return list;
        });
        m.put("customerUserInfo/getSubCusDetail", r -> subView(linkOf(mainUser(r), st.users.get(r.s("customId"))), true));
        m.put("customerUser2User/save", this::addSub);
        m.put("customerUser2User/delete", this::deleteSubs);
        m.put("customerUser2User/updateQuota", this::updateQuota);
        m.put("customerUser2User/deleteBySCus", this::leaveEnterprise);
        m.put("customerUser2User/joinGroup", this::joinEnterprise);
        m.put("messegeTipsReceive/getNotReadNumber", r -> unread(r.user()));
        m.put("messegeTipsReceive/getList", r -> r.page(r.user().getJSONArray("messages")));
        m.put("messegeTipsReceive/read", r -> {
            for (JSONObject x : objs(r.user().getJSONArray("messages")))
                if (r.s("mESSID").isEmpty() || r.s("mESSID").equals(x.getString("mESSID"))) x.put("iSREAD", 1);
            return unread(r.user());
        });
        m.put("dictionaryBase/list", r -> {
            JSONArray list = st.seed.getJSONObject("dicts").getJSONArray(r.s("tYPECODE"));
            return list == null ? new JSONArray() : list;
        });
        m.put("getopinion/getOpinionList", r -> r.user().getJSONArray("opinions"));
        m.put("getopinion/save", this::saveOpinion);
        m.put("carbing/getcar", r -> r.user().getJSONArray("cars"));
        m.put("carbing/listCarPlateCode", r -> r.user().getJSONArray("cars"));
        m.put("carbing/isdefault", r -> {
            JSONObject car = car(r.user(), r.s("carId"));
            for (JSONObject c : objs(r.user().getJSONArray("cars"))) c.put("isDefault", c == car ? 1 : 0);
            return ok(r, "已设为默认车辆");
        });
        m.put("carbing/deleteCar", this::deleteCars);
        m.put("carbing/bingdingCar", this::bindCar);
        m.put("carbing/notThrough", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : objs(r.user().getJSONArray("cars"))) if (c.getString("chkStatus") == null || "2".equals(c.getString("chkStatus"))) list.add(c);
            return list;
        });
        m.put("carbing/findDetail", r -> {
            JSONObject last = null;
            for (JSONObject c : objs(r.user().getJSONArray("cars")))
                if (c.containsKey("chkStatus") && (last == null || c.getLongValue("attestMs") >= last.getLongValue("attestMs"))) last = c;
            return last;
        });
        m.put("carbing/carAttest", this::carAttest);
        // As with the auth info, the order string carries an empty sign value; a real Alipay app
        // payment needs the order string signed by the merchant before the SDK accepts it.
        m.put("app/aliPay", r -> "app_id=" + st.settings.getString("alipayAppId") + "&biz_content={\"out_trade_no\":\"" + payRequest(r, r.d("totalAmount"))
                + "\",\"total_amount\":\"" + Store.money(r.d("totalAmount")) + "\"}&method=alipay.trade.app.pay&sign=");
        m.put("wechat/wxPay", r -> {
            // The prepay id here is made from the local trade number, not obtained from WeChat
            // Pay's unified order call, and the paySign is left empty; the WeChat SDK expects both
            // to come from the merchant server's signed request.
            String no = payRequest(r, r.d("money"));
            return obj("appid", st.settings.getString("wechatAppId"), "partnerid", st.settings.getString("wechatPartnerId"), "prepayid", "wx" + no,
                    "noncestr", Store.md5(no.getBytes()).substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package", "Sign=WXPay", "paySign", "");
        });
        m.put("apprefund/getList", r -> obj("hasrefund", pendingRefund(r.user()) == null ? 0 : 1));
        m.put("apprefund/save", this::refund);
        m.put("apprefund/cancleApp", r -> {
            JSONObject u = r.user(), t = pendingRefund(u);
            need(t != null, "没有审核中的退款申请");
            t.put("orderStatus", 3);
            u.put("balance", r2(u.getDoubleValue("balance") + t.getDoubleValue("cost")));
            return ok(r, "取消退款成功");
        });
        m.put("file/upload", this::upload);
    }

    // ---- registration and login ----

    private Object sms(Req r) {
        String mobile = r.s("mobile"), type = r.s("smsType");
        need(mobile.matches(MOBILE), "请输入正确的手机号码");
        JSONObject u = st.byName(mobile);
        if ("13_000001".equals(type)) need(u == null, "该手机号已注册，请直接登录");
        else if ("13_000002".equals(type)) need(u != null, "该手机号未注册");
        else need("13_000003".equals(type), "短信类型不正确");
        // No text message is sent in this stub: the six-digit code (100000 to 999999) only goes to
        // the outbox list and standard output, where it is read instead of from a phone.
        String code = String.valueOf(100000 + st.random.nextInt(900000));
        st.smsCodes.put(mobile, obj("code", code, "deviceId", r.header("DeviceId"), "smsType", type, "at", System.currentTimeMillis()));
        String sms = "SMS to " + mobile + ": 【新能源充电】您的验证码是" + code + "，" + st.settings.getIntValue("smsValidMinutes") + "分钟内有效。";
        st.outbox.add(sms);
        System.out.println("[ecp-server] " + sms);
        r.msg = "验证码发送成功";
        return "13_000003".equals(type) ? (u == null ? "0" : "1") : null;
    }

    /** Checks and uses up the code sent to this mobile for this kind of SMS from this device. */
    private void checkSms(Req r, String mobile, String type) {
        JSONObject c = st.smsCodes.get(mobile);
        need(!r.s("smsCode").isEmpty(), "请输入验证码");
        need(c != null && type.equals(c.getString("smsType")), "请先获取验证码");
        need(c.getString("deviceId").isEmpty() || r.header("DeviceId").isEmpty() || c.getString("deviceId").equals(r.header("DeviceId")), "请先获取验证码");
        need(System.currentTimeMillis() - c.getLongValue("at") <= st.settings.getIntValue("smsValidMinutes") * 60000L, "验证码已过期，请重新获取");
        need(c.getString("code").equals(r.s("smsCode")), "验证码错误");
        st.smsCodes.remove(mobile);
    }

    /** The app's rule: 6 to 16 characters. */
    private static void checkPassword(String pwd) {
        need(!pwd.isEmpty(), "请输入密码");
        need(pwd.length() >= 6, "密码长度不能小于6");
        need(pwd.length() <= 16, "密码长度不能大于16");
    }

    private Object regist(Req r) {
        String name = r.s("username");
        need(name.matches(MOBILE), "请输入正确的手机号码");
        need(st.byName(name) == null, "该手机号已注册，请直接登录");
        checkPassword(r.s("password"));
        checkSms(r, name, "13_000001");
        st.newUser(new JSONObject(), name, r.s("password"), r.s("customName"), Store.PERSONAL);
        return ok(r, "注册成功");
    }

    private void setPassword(JSONObject u, String pwd) {
        u.put("password", pwd);
        u.remove("isOldUser");
        st.tokens.values().removeIf(id -> id.equals(id(u)));
    }

    private Object resetPassword(Req r) {
        JSONObject u = st.byName(r.s("username"));
        need(u != null, "该手机号未注册");
        checkPassword(r.s("newPassword"));
        checkSms(r, r.s("username"), "13_000002");
        setPassword(u, r.s("newPassword"));
        return ok(r, "密码重置成功，请使用新密码登录");
    }

    private Object updatePassword(Req r) {
        JSONObject u = r.user();
        need(u.getString("password").equals(r.s("oldPassword")), "旧密码不正确");
        checkPassword(r.s("newPassword"));
        setPassword(u, r.s("newPassword"));
        return ok(r, "密码修改成功");
    }

    private Object login(Req r) {
        JSONObject u = st.byName(r.s("username"));
        need(u != null && u.getString("password").equals(r.p.getString("password")), "用户名或密码错误");
        if (u.getBooleanValue("isOldUser")) {
            r.msg = "您是老平台用户，请先重置密码";
            return obj("isOldUser", "1");
        }
        r.msg = "登录成功";
        return loginData(u, null);
    }

    private JSONObject loginData(JSONObject u, String openId) {
        JSONObject user = Store.pick(u, "userId", "username", "customId", "userType");
        user.putAll(obj("fullName", u.getString("customName"), "projectId", "1", "enabled", true, "accountNonExpired", true,
                "credentialsNonExpired", true, "accountNonLocked", true));
        JSONObject token = obj("access_token", st.login(u), "refresh_token", Store.md5((id(u) + System.nanoTime()).getBytes()),
                "token_type", "bearer", "expires_in", 7199, "scope", "app");
        user.put("lastLoginTime", u.getLongValue("lastLoginMs"));
        return obj("token", token, "user", user, "userType", u.getString("userType"), "isOldUser", "0", "openId", openId);
    }

    private Object thirdLogin(Req r) {
        String type = r.s("type");
        need("wechat".equals(type) || "alipay".equals(type), "不支持的登录方式");
        need(!r.s("code").isEmpty(), "授权失败，请重试");
        // The sign-in service stand-in: the same code always stands for the same person (open id).
        String openId = ("wechat".equals(type) ? "wx_" : "ali_") + Store.md5((type + ":" + r.s("code")).getBytes()).substring(0, 20);
        for (JSONObject u : st.users.values())
            if (openId.equals(u.getJSONObject("openIds").getString(type))) {
                r.msg = "登录成功";
                return loginData(u, openId);
            }
        r.msg = "请绑定手机号";
        return obj("user", new JSONObject(), "openId", openId);
    }

    private Object thirdRegist(Req r) {
        String name = r.s("username"), type = r.s("type");
        need(name.matches(MOBILE), "请输入正确的手机号码");
        need("wechat".equals(type) || "alipay".equals(type), "不支持的登录方式");
        need(!r.s("openId").isEmpty(), "授权信息已失效，请重新登录");
        JSONObject u = st.byName(name);
        if (u == null) checkPassword(r.s("password"));
        checkSms(r, name, "13_000003");
        if (u == null) u = st.newUser(new JSONObject(), name, r.s("password"), r.s("customName"), Store.PERSONAL);
        u.getJSONObject("openIds").put(type, r.s("openId"));
        r.msg = "绑定成功";
        return loginData(u, r.s("openId"));
    }

    // ---- profile and verifications ----

    /** UserInfoModel / EnterpriseInfoModel of an account (one payload serves both). */
    private JSONObject profile(JSONObject u) {
        JSONObject v = Store.pick(u, "customId", "customName", "username", "userType", "idNumber", "creditCode", "legalPerson", "linkMan",
                "linkPhone", "chkOpinion", "homeAddress", "idNumberImg01", "idNumberImg02", "isAuth", "isAuthCom");
        int coupons = 0;
        for (JSONObject c : objs(u.getJSONArray("coupons"))) if (Store.useStatus(c) == 0) coupons++;
        JSONObject link = st.linkOfSub(u);
        v.putAll(obj("resource", "25_000001", "idNumberImg01Str", st.imageNames.get(u.getString("idNumberImg01")),
                "idNumberImg02Str", st.imageNames.get(u.getString("idNumberImg02")), "businessLicenseImgId", u.getIntValue("businessLicenseImgId"),
                "businessLicenseImgIdStr", st.imageNames.get(u.getString("businessLicenseImgId")),
                "authTime", u.containsKey("authMs") ? Store.fmt(u.getLongValue("authMs")) : "", "createdAt", Store.fmt(u.getLongValue("createdMs")),
                "acountBalance", r2(u.getDoubleValue("balance")), "couponNum", coupons, "accumulatePoints", u.getString("points"),
                "acountQuota", link == null ? 0 : link.getDoubleValue("quota"),
                "quotaBalance", link == null ? 0 : r2(Math.max(0, link.getDoubleValue("quota") - link.getDoubleValue("used")))));
        return v;
    }

    private void checkImage(String id) {
        need(id.isEmpty() || st.imageNames.containsKey(id), "图片不存在，请重新上传");
    }

    private Object realNameAuth(Req r) {
        JSONObject u = r.user();
        need(u.getIntValue("isAuth") != 1, "您已通过实名认证");
        need(u.getIntValue("isAuth") != 3, "实名认证审核中，请勿重复提交");
        need(!r.s("customName").isEmpty(), "姓名不能为空");
        need(r.s("idNumber").matches("^\\d{15}$|^\\d{17}[\\dXx]$"), "请输入正确的身份证号");
        checkImage(r.s("idNumberImg01"));
        checkImage(r.s("idNumberImg02"));
        for (String k : new String[]{"customName", "idNumber", "idNumberImg01", "idNumberImg02"}) u.put(k, r.s(k));
        u.putAll(obj("isAuth", 3, "chkOpinion", "", "authMs", System.currentTimeMillis()));
        st.message(u, "实名认证", "您的实名认证资料已提交，请等待审核。");
        return ok(r, "提交成功，请等待审核");
    }

    /** The account becomes the enterprise's: its name is the enterprise name from now on (under review). */
    private Object enterpriseAuth(Req r) {
        JSONObject u = r.user();
        need(u.getIntValue("isAuth") == 1, "请先完成实名认证");
        need(!Store.SUB.equals(u.getString("userType")), "子账号不能进行企业认证");
        need(u.getIntValue("isAuthCom") != 1, "您已通过企业认证");
        need(u.getIntValue("isAuthCom") != 3, "企业认证审核中，请勿重复提交");
        need(!r.s("customName").isEmpty(), "企业名称不能为空");
        need(r.s("creditCode").toUpperCase().matches("^[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}$"), "请输入正确的统一社会信用代码");
        need(!r.s("legalPerson").isEmpty(), "法人不能为空");
        need(!r.s("linkMan").isEmpty(), "联系人不能为空");
        need(r.s("linkPhone").matches("^1[3-9]\\d{9}$|^0\\d{2,3}-?\\d{7,8}$"), "请输入正确的联系方式");
        need(!r.s("businessLicenseImgId").isEmpty(), "请上传营业执照");
        checkImage(r.s("businessLicenseImgId"));
        for (String k : new String[]{"customName", "legalPerson", "linkMan", "linkPhone", "businessLicenseImgId"}) u.put(k, r.s(k));
        u.put("creditCode", r.s("creditCode").toUpperCase());
        u.put("isAuthCom", 3);
        st.message(u, "企业认证", "您的企业认证资料已提交，请等待审核。");
        return ok(r, "提交成功，请等待审核");
    }

    // ---- enterprise and sub accounts ----

    private static JSONObject mainUser(Req r) {
        JSONObject u = r.user();
        need(Store.MAIN.equals(u.getString("userType")), "仅企业主账号可管理子账号");
        return u;
    }

    private JSONObject findLink(JSONObject main, JSONObject sub) {
        for (JSONObject l : st.links) if (sub != null && l.getString("mainId").equals(id(main)) && l.getString("subId").equals(id(sub))) return l;
        return null;
    }

    private JSONObject linkOf(JSONObject main, JSONObject sub) {
        JSONObject l = findLink(main, sub);
        need(l != null, "该用户不是您的子账号");
        return l;
    }

    private JSONObject newLink(JSONObject main, JSONObject sub, String confirm) {
        JSONObject l = obj("mainId", id(main), "subId", id(sub), "isConfirm", confirm, "startQuota", 0, "quota", 0.0, "used", 0.0);
        st.links.add(l);
        return l;
    }

    /** SubAccountModel, and SubAccountDetail (quota, consumption) when detail. */
    private JSONObject subView(JSONObject l, boolean detail) {
        JSONObject sub = st.users.get(l.getString("subId")), v = Store.pick(sub, "customId", "customName", "username");
        String plate = "";
        for (JSONObject c : objs(sub.getJSONArray("cars"))) if (plate.isEmpty() || c.getIntValue("isDefault") == 1) plate = c.getString("carPlateCode");
        double park = 0, charge = 0;
        JSONArray consum = new JSONArray();
        for (JSONObject t : st.txs) {
            if (!t.getString("customId").equals(l.getString("subId")) || !t.getString("payerId").equals(l.getString("mainId"))) continue;
            if (t.getIntValue("costType") == 3) charge += t.getDoubleValue("cost");
            else park += t.getDoubleValue("cost");
            consum.add(t);
        }
        v.putAll(obj("carPlateCode", plate, "parkCost", r2(park), "chargeCost", r2(charge), "totalCost", r2(park + charge), "isConfirm",
                l.getString("isConfirm"),
                "confimDateStr", l.containsKey("confirmMs") ? Store.fmt(l.getLongValue("confirmMs")) : ""));
        if (detail) v.putAll(obj("quota", l.getDoubleValue("quota"), "startQuota", l.getIntValue("startQuota") == 1, "consumDetail", consum));
        return v;
    }

    private Object addSub(Req r) {
        JSONObject main = mainUser(r), sub = st.byName(r.s("sUsername"));
        need(!r.s("sUsername").isEmpty(), "输入子账号不能为空");
        need(sub != null, "该用户未注册");
        need(sub != main, "不能添加自己为子账号");
        need(findLink(main, sub) == null, "已添加过该用户");
        need(Store.PERSONAL.equals(sub.getString("userType")), "该用户已加入企业或不是个人用户");
        newLink(main, sub, "0");
        st.message(sub, "企业邀请", main.getString("customName") + "邀请您成为其子账号，请在“我的企业”中输入企业账号"
                + main.getString("username") + "加入。");
        return ok(r, "添加成功，请等待对方确认");
    }

    private Object deleteSubs(Req r) {
        JSONObject main = mainUser(r);
        need(!r.ids.isEmpty(), "没有选择子账号");
        for (JSONObject l : new ArrayList<>(st.links)) {
            if (!l.getString("mainId").equals(id(main)) || !r.ids.contains(l.getInteger("subId"))) continue;
            st.links.remove(l);
            JSONObject sub = st.users.get(l.getString("subId"));
            if ("1".equals(l.getString("isConfirm"))) sub.put("userType", Store.PERSONAL);
            st.message(sub, "企业关联解除", main.getString("customName") + "已解除与您的子账号关系。");
        }
        return ok(r, "删除成功");
    }

    private Object updateQuota(Req r) {
        JSONObject l = linkOf(mainUser(r), st.byName(r.s("sUsername")));
        if (r.p.containsKey("startQuota")) l.put("startQuota", r.i("startQuota", 0) == 1 ? 1 : 0);
        if (r.p.containsKey("quota")) {
            need(r.s("quota").matches("^\\d+(\\.\\d{1,2})?$"), "请输入正确的额度");
            l.put("quota", Double.parseDouble(r.s("quota")));
        }
        return ok(r, "设置成功");
    }

    private Object leaveEnterprise(Req r) {
        JSONObject u = r.user(), l = st.linkOfSub(u);
        need(l != null, "您还未加入企业");
        st.links.remove(l);
        u.put("userType", Store.PERSONAL);
        st.message(st.users.get(l.getString("mainId")), "子账号解除关联", u.getString("username") + "已解除与企业的关联。");
        return ok(r, "已解除与企业的关联");
    }

    /** A user joins an enterprise by its account or name (this also confirms the enterprise's invitation). */
    private Object joinEnterprise(Req r) {
        JSONObject u = r.user(), main = null;
        need(!r.s("mUsername").isEmpty(), "请输入企业账号");
        for (JSONObject x : st.users.values())
            if (Store.MAIN.equals(x.getString("userType"))
                    && (r.s("mUsername").equals(x.getString("username")) || r.s("mUsername").equals(x.getString("customName")))) main = x;
        need(main != null, "未找到该企业");
        need(st.linkOfSub(u) == null, "您已加入企业，请先解除关联");
        need(Store.PERSONAL.equals(u.getString("userType")), "当前账号不能加入企业");
        JSONObject l = findLink(main, u);
        if (l == null) l = newLink(main, u, "1");
        l.put("isConfirm", "1");
        l.put("confirmMs", System.currentTimeMillis());
        u.put("userType", Store.SUB);
        st.message(main, "子账号加入", u.getString("username") + "已加入企业。");
        return ok(r, "加入企业成功");
    }

    // ---- messages, feedback ----

    private static int unread(JSONObject u) {
        int n = 0;
        for (JSONObject x : objs(u.getJSONArray("messages"))) if (x.getIntValue("iSREAD") == 0) n++;
        return n;
    }

    private Object saveOpinion(Req r) {
        JSONObject u = r.user(), type = null;
        for (JSONObject t : objs(st.seed.getJSONObject("dicts").getJSONArray("CustomerCenter_opinion_type")))
            if (t.getString("dictcode").equals(r.s("opinionType"))) type = t;
        need(type != null, "请选择意见类型");
        need(!r.s("opinionContent").isEmpty(), "请填写意见内容");
        JSONArray images = new JSONArray();
        for (JSONObject i : objs(r.p.getJSONArray("imageurlList"))) {
            need(st.files.containsKey(i.getString("imageurl")), "图片不存在，请重新上传");
            images.add(obj("imageurl", i.getString("imageurl")));
        }
        u.getJSONArray("opinions").add(0, obj("opinionId", String.valueOf(st.nextId()), "feedbackStatus", 0, "opinionType", type.getString("dictcode"),
                "opinionTypeStr", type.getString("dictname"), "opinionContent", r.s("opinionContent"), "feedbackTimeStr", Store.now(),
                "replyContent", "", "customId", id(u), "customName", u.getString("customName"), "imageList", images));
        return ok(r, "反馈成功");
    }

    // ---- cars ----

    private static JSONObject car(JSONObject u, String carId) {
        for (JSONObject c : objs(u.getJSONArray("cars"))) if (c.getString("carId").equals(carId)) return c;
        throw new Fail("车辆不存在");
    }

    private Object deleteCars(Req r) {
        List<JSONObject> cars = objs(r.user().getJSONArray("cars"));
        need(!r.ids.isEmpty(), "没有选择车辆");
        cars.removeIf(c -> r.ids.contains(c.getInteger("carId")));
        if (!cars.isEmpty() && cars.stream().noneMatch(c -> c.getIntValue("isDefault") == 1)) cars.get(0).put("isDefault", 1);
        return ok(r, "删除成功");
    }

    private boolean inDict(String type, String code) {
        return objs(st.seed.getJSONObject("dicts").getJSONArray(type)).stream().anyMatch(d -> d.getString("dictcode").equals(code));
    }

    private Object bindCar(Req r) {
        JSONObject u = r.user();
        String plate = r.s("carPlateCode").toUpperCase();
        need(!plate.isEmpty(), "车牌号不能为空");
        need(plate.matches(PLATE), "请输入正确的车牌号");
        need(!r.s("carBrand").isEmpty(), "车辆品牌不能为空");
        need(inDict("CustomerCenter_car_type", r.s("carType")), "请选择车辆类型");
        need(inDict("CustomerCenter_power_type", r.s("powerType")), "请选择动力类型");
        for (JSONObject x : st.users.values())
            for (JSONObject c : objs(x.getJSONArray("cars"))) need(!plate.equals(c.getString("carPlateCode")), "该车牌已被绑定");
        JSONObject car = obj("carId", String.valueOf(st.nextId()), "carPlateCode", plate, "isDefault", u.getJSONArray("cars").isEmpty() ? 1 : 0);
        for (String k : new String[]{"carBrand", "carModel", "carType", "powerType"}) car.put(k, r.s(k));
        u.getJSONArray("cars").add(car);
        return ok(r, "绑定成功");
    }

    private Object carAttest(Req r) {
        JSONObject car = car(r.user(), r.s("carId"));
        need(car.getString("chkStatus") == null || "2".equals(car.getString("chkStatus")), "该车辆已提交认证");
        need(!r.s("ceilingLamp").isEmpty(), "顶灯号不能为空");
        need(st.files.containsKey(r.s("imageurl")), "请上传车牌照");
        need(st.files.containsKey(r.s("photo")), "请上传行驶证照");
        for (String k : new String[]{"ceilingLamp", "imageurl", "photo"}) car.put(k, r.s(k));
        car.put("chkStatus", "0");
        car.put("attestMs", System.currentTimeMillis());
        return ok(r, "提交成功，请等待审核");
    }

    // ---- balance ----

    /** The trade number of a recharge handed to Alipay or WeChat, which never confirm it: the balance does not change. */
    private String payRequest(Req r, double amount) {
        r.user();
        need(amount > 0 && Math.abs(amount * 100 - Math.round(amount * 100)) < 1e-6, "请输入正确的金额");
        r.msg = "订单已创建";
        return "CZ" + System.currentTimeMillis() + st.nextId();
    }

    /** The user's refund under review (transaction costType 2, orderStatus 0; 1 refunded, 3 cancelled), or null. */
    private JSONObject pendingRefund(JSONObject u) {
        for (JSONObject t : st.txs) if (t.getIntValue("costType") == 2 && t.getIntValue("orderStatus") == 0 && t.getString("customId").equals(id(u))) return t;
        return null;
    }

    private Object refund(Req r) {
        JSONObject u = r.user();
        double amount = r.d("refundAmount");
        need(amount > 0, "请输入有效的金额");
        need(pendingRefund(u) == null, "已有退款申请在审核中");
        need(amount <= u.getDoubleValue("balance") + 1e-9, "退款金额不能大于账户余额");
        need("ZFB".equals(r.s("refundStyle")) || "WX".equals(r.s("refundStyle")), "请选择退款方式");
        u.put("balance", r2(u.getDoubleValue("balance") - amount));
        st.tx(u, u, 2, amount, "TK" + System.currentTimeMillis(), 0);
        st.message(u, "退款申请", "您申请退款" + Store.money(amount) + "元，正在审核中。");
        return ok(r, "提交成功，请等待审核");
    }

    // ---- upload ----

    private Object upload(Req r) {
        need(r.file != null && r.file.length > 0, "请选择要上传的图片");
        String id = st.storeFile(r.file, r.file.length > 4 && r.file[0] == (byte) 0x89 && r.file[1] == 'P' ? ".png" : ".jpg");
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.file));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (IOException ignored) {
        }
        r.msg = "上传成功";
        return obj("imgId", id, "imageurl", st.imageNames.get(id), "imagewidth", String.valueOf(w), "imageheight", String.valueOf(h), "imagesize",
                r.file.length);
    }
}
