/*
 * Signs a customer in with phone number and password and routes the result. onCreate pre-fills the
 * phone field from the "login" preferences, and login writes that value back on every attempt that
 * passes validation. login posts the credentials. Its callback either sends old-platform users to
 * RegisterActivity in reset mode (type 3), or stores the token and user records, marks the
 * application as logged in, registers the phone number as the push alias and leaves the screen.
 * The other handlers forward clicks to other screens or to the base class's social-login and
 * agreement helpers.
 */
package com.cyrotro.ecp.fuctions.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.fuctions.login.entity.UserBean;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.jiguang.TagAliasOperatorHelper;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登陆页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseLoginActivity {

    @ViewInject(R.id.username_et)
    private EditText usernameET;

    @ViewInject(R.id.password_et)
    private EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // The null default leaves the field empty until some login attempt has saved a number.
        usernameET.setText(preferences.getString("username", null));
    }

    @Event(R.id.login_btn)
    private void login(View view) {
        // Taps that AntiShakeUtils flags within the 2000 ms window are dropped, so one press
        // cannot fire several login requests.
        if (AntiShakeUtils.isInvalidClick(view, 2000)) {
            return;
        }
        final String username = usernameET.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            showTip("请输入手机号码！");
            return;
        }
        String password = passwordET.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            showTip("请输入密码！");
            return;
        }
        // Length is measured after trim, so " 12345 " counts as 5 characters and is rejected.
        // Valid passwords are 6 to 16 characters inclusive.
        if (password.length() < 6) {
            showInfo("密码长度不能小于6");
            return;
        }
        if (password.length() > 16) {
            showInfo("密码长度不能大于16");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("loginType", 2);
        // The number is saved before the server answers, so it is pre-filled next time even if the
        // login is rejected.
        getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("username", username).apply();
        mHttpUtil.login("/customerUserInfo/AppLogin", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    if (bean.data != null) {
                        Map loginMap = (Map) bean.data;
                        // String.valueOf lets the test match whether isOldUser arrives as the
                        // number 1 or the text "1". Any other value, including a missing one,
                        // takes the normal login path.
                        if (TextUtils.equals(String.valueOf(loginMap.get("isOldUser")), "1")) {
                            MyUtil.showAlert(mContext, "提示",
                                    "检测到您是旧平台的用户，为方便您能正常使用新内容，需要您重置密码！",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Type 3 opens RegisterActivity as an old-user
                                            // password reset with the number pre-filled. finish
                                            // removes the login screen, so the user continues only
                                            // through the reset flow.
                                            Intent intent = new Intent(mContext, RegisterActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("type", 3);
                                            bundle.putString("username", username);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, "确定", null, null
                            );
                        } else {
                            // The untyped token map is round-tripped through JSON text to build a
                            // TokenBean. It is stored before the user record is examined.
                            TokenBean tokenBean = JSON.parseObject(JSON.toJSONString(loginMap.get("token")), TokenBean.class);
                            MyUtil.saveObjectToDb(tokenBean);
                            Map userMap = (Map) loginMap.get("user");
                            //处理用户类型
                            String userType = String.valueOf(loginMap.get("userType"));
                            if (!com.blankj.utilcode.util.StringUtils.isEmpty(userType) && userMap != null) {
                                userMap.put("userType", userType);
                            } else {
                                // When userMap is present, the error is shown but login continues.
                                // Only a null userMap aborts and clears the logged-in flag.
                                showError("未获取到用户角色");
                                if (userMap == null) {
                                    MyApplication.getInstance().setLogin(false);
                                    return;
                                }
                            }
                            UserBean userBean = JSON.parseObject(JSON.toJSONString(userMap), UserBean.class);
                            MyUtil.saveObjectToDb(userBean);
                            // The flag is set only after both the token and the user are stored.
                            MyApplication.getInstance().isLogin = true;
                            //设置极光别名，用于推送
                            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                            tagAliasBean.action = 2;
                            tagAliasBean.isAliasAction = true;
                            tagAliasBean.alias = username;
                            // The shared counter is incremented before use, so each alias request
                            // carries a new sequence number.
                            TagAliasOperatorHelper.sequence++;
                            TagAliasOperatorHelper.getInstance().handleAction(mContext, TagAliasOperatorHelper.sequence, tagAliasBean);
                            onBackPressed();
                        }
                    } else {
                        showInfo("登陆失败，未获取到用户数据！");
                    }
                } else {
                    showError(bean.msg);
                }
            }
        });
    }


    @Event(R.id.register_tv)
    private void goRegister(View view) {
        startActivity(new Intent(mContext, RegisterStep1Activity.class));
    }

    @Event(R.id.find_password_tv)
    private void goResetPassword(View view) {
        // Type 1 opens RegisterActivity in find-password mode with no number pre-filled.
        Intent intent = new Intent(mContext, RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Event(R.id.wx_login_layout)
    private void goWXLogin(View view) {
        goWechatLogin();
    }

    @Event(R.id.alipay_login_layout)
    private void goAliLogin(View view) {
        goAlipayLogin();
    }

    @Event(R.id.close_layout)
    private void closeCurrent(View view) {
        onBackPressed();
    }

    @Event(R.id.agreement_tv)
    private void scanAgreement(View view) {
        goAgreement();
    }

}
