/*
 * Drives third-party sign-in through Alipay or WeChat and finishes the local login. The Alipay
 * path runs in this order: check that the app is installed, POST "/customerUserInfo/getAuthInfo"
 * for an auth string, run AuthTask on a worker thread, and hand its result to mHandler on the main
 * thread. Once the status checks pass, the auth code is posted to
 * "/customerUserInfo/wechatAndAlipayLogin". If that account has no user id yet, BindPhoneActivity
 * is opened with the openId; otherwise bindSuccess stores the token and user, registers the phone
 * as a push alias and opens MainActivity. The WeChat path only sends a SendAuth request through
 * the app-wide api object.
 */
package com.cyrotro.ecp.fuctions.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.StringUtils;
import com.cyrotro.ecp.fuctions.login.entity.AuthResult;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.fuctions.login.entity.UserBean;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.jiguang.TagAliasOperatorHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no layout of its own; the public go* methods are the entry points for each login
 * choice.
 */
public class BaseLoginActivity extends BaseActivity {

    /**
     * The message code that the auth worker sends and that mHandler switches on; both sides must
     * use this same constant.
     */
    private final static int SDK_AUTH_FLAG = 2;
    /**
     * Holds the last auth string received from the server, which startAlipayAuth also receives
     * directly.
     */
    private String authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so the agreement popup is requested each
        // time, not just on first launch.
        MyUtil.showProtocolPopView(mContext); // 显示用户协议弹窗
    }

    public void goWechatLogin() {
        wxLogin(); //- 微信登录
    }

    public void goAlipayLogin() {
        getAlipayUserData();
    }

    public void goAgreement() {
        //- 跳转到充电使用协议
        Intent intent = new Intent(mContext, AgreementActivity.class);
        startActivity(intent);
    }

    /**
     * Returns at once when Alipay is missing, so no server request is made in that case.
     */
    private void getAlipayUserData() {
        // 判断设备是否安装支付宝
        boolean isInstall = MyUtil.checkAliPayInstalled(this.mContext);
        if (!isInstall) {
            MyUtil.showAlert(mContext, "您的设备没有安装支付宝", null, null);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        mHttpUtil.post("/customerUserInfo/getAuthInfo", params,
                new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean result) {
                        if (result.success) {
                            if (result.data != null) {
                                Map<String, Object> map = (Map<String, Object>) result.data;
                                // String concatenation turns a missing "authInfo" entry into the
                                // text "null", which is still passed on to the auth step.
                                authInfo = "" + map.get("authInfo");
                                startAlipayAuth(authInfo);
                            } else {
                                showInfo("未获取到auth info");
                            }
                        } else {
                            showError(result.msg);
                        }
                    }
                });
    }

    /**
     * AuthTask.authV2 blocks until the user finishes in Alipay, so it runs on a new thread; the
     * result is handed back through mHandler because UI calls must be made on the main thread.
     */
    private void startAlipayAuth(String alipay_auth_info) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(BaseLoginActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(alipay_auth_info, true);

                // The raw result map travels in msg.obj, and msg.what set to SDK_AUTH_FLAG routes
                // it to the auth branch.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        new Thread(authRunnable).start();
    }

    private void getAlipayBinDingInfo(String authCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "alipay");
        params.put("code", authCode);

        // Sends the Alipay auth code with type "alipay" to the shared WeChat and Alipay login
        // endpoint.
        mHttpUtil.post("/customerUserInfo/wechatAndAlipayLogin", params,
                new MyHttpListener(this, true) {
                    @Override
                    public void onRes(ResultBean result) {
                        // The login screen closes on every reply, success or failure, before any
                        // follow-up screen is started.
                        finish();

                        if (result.success) {
                            if (result.data != null) {
                                Map<String, Object> dataMap = (Map<String, Object>) result.data;
                                Map<String, Object> user = (Map<String, Object>) dataMap.get("user");
                                if (user != null) {
                                    String userId = String.valueOf(user.get("userId"));
                                    String openId = String.valueOf(dataMap.get("openId"));
                                    // String.valueOf turns a missing or null userId into the text
                                    // "null", so this branch means no account is linked yet; the
                                    // openId and type "alipay" are then passed to the
                                    // phone-binding screen.
                                    if (TextUtils.equals(userId, "null")) {
                                        Intent bindPhoneIntent = new Intent(mContext, BindPhoneActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("openId", openId);
                                        bundle.putString("type", "alipay");
                                        bindPhoneIntent.putExtras(bundle);
                                        startActivity(bindPhoneIntent);
                                    } else {
                                        bindSuccess(result.data);
                                    }
                                } else {
                                    showInfo(result.msg);
                                }
                            } else {
                                showInfo(result.msg);
                            }
                        } else {
                            showError(result.msg);
                        }
                    }
                });
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it; this
     * field is set up while the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG:
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        String authCode = authResult.getAuthCode();
                        // A success status with a null auth code ends here without any message to
                        // the user.
                        if (authCode != null) {
                            getAlipayBinDingInfo(authCode);// 发送authcode 调用服务端获取绑定手机信息
                        }

                    } else {
                        // 其他状态值则为授权失败
                        if (TextUtils.isEmpty(authResult.getAuthCode())) { // 用户取消
                            MyUtil.showAlert(mContext, "提示", "授权取消", null, "");
                        } else { // 可能是其他错误
                            // Any other outcome that still carries an auth code is shown with that
                            // code attached to the message.
                            MyUtil.showAlert(mContext, "提示", "授权失败_authCode:" + authResult.getAuthCode(), null, "");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops with an alert when WeChat is not installed or not supported, so no request is sent.
     */
    private void wxLogin() {
        //- 判断微信是否安装
        if (!MyUtil.isWXAppInstalledAndSupported()) {
            MyUtil.showAlert(mContext, "您的设备没有安装微信", null, null);
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info access; WeChat returns the state string unchanged with its
        // reply.
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        // Only sends the request; no result comes back through this method.
        MyApplication.getInstance().api.sendReq(req);
    }

    /**
     * A null payload is only logged, and the user stays on the current screen.
     */
    private void bindSuccess(Object data) {

        if (data == null) {
            Log.e("bind phone", "bindPhone 接口没有数据返回！");
            return;
        }

        Map<String, Object> m = (Map<String, Object>) data;

        // The token map is serialized and parsed again with fastjson to turn it into a TokenBean
        // before it is saved.
        TokenBean tokenBean = JSON.parseObject(JSON.toJSONString(m.get("token")), TokenBean.class);
        MyUtil.saveObjectToDb(tokenBean);

        Map<String, Object> user = (Map<String, Object>) m.get("user");

        // The username is the phone number and becomes the push alias below.
        String phone = "" + user.get("username");

        // 角色
        String role = String.valueOf(m.get("userType"));
        if (!StringUtils.isEmpty(role) && user != null) {
            // The role from the top level is copied into the user map so the UserBean built next
            // carries it in its userType.
            user.put("userType", role); // 放入map中，保存本地
        } else {
            showError("未获取到用户角色");
        }

        UserBean u = JSON.parseObject(JSON.toJSONString(user), UserBean.class);
        MyUtil.saveObjectToDb(u);

        MyApplication.getInstance().isLogin = true;

        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        tagAliasBean.isAliasAction = true;
        tagAliasBean.alias = phone;// 设置别名
        // The shared sequence is raised before the call, so each alias request gets a new number.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(mContext, TagAliasOperatorHelper.sequence, tagAliasBean);

        // 跳转首页
        Intent intent = new Intent(mContext, MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task is brought forward
        // and the screens above it are closed, instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", 3);
        startActivity(intent);
        finish();
    }
}
