/*
 * Serves three flows from one form, chosen by the "type" extra. Type 0, which is also what getInt
 * yields when no extras arrive, registers a new customer with a real name. Type 1 recovers a
 * forgotten password, and type 3 resets the password of an old-platform user whose number
 * LoginActivity passes in. getCode validates the phone, requests an SMS code and then locks the
 * code button for a 60-second countdown. goAction validates the whole form and posts either a
 * registration or a password reset. Both requests send randomString as the DeviceId header, so it
 * is created in onCreate before either button can be used.
 */
package com.cyrotro.ecp.fuctions.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.ecp.utils.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    private HttpUtil mHttp;
    /**
     * Read from the launching intent. 0 means register, 1 find password and 3 old-user reset.
     */
    private int type;
    /**
     * Eight hex characters: the hyphen-free UUID has 32, and substring(8, 16) keeps indexes 8 to
     * 15. One value lasts for the whole activity, so the code request and the later submit share
     * it.
     */
    private String randomString;
    private String phoneNum;

    @ViewInject(R.id.username_et)
    private EditText usernameEt;

    @ViewInject(R.id.register_btn)
    private Button registerButton;

    @ViewInject(R.id.get_code_tv)
    private TextView codeTv;

    @ViewInject(R.id.code_et)
    private EditText codeEt;

    @ViewInject(R.id.password_et)
    private EditText passwordEt;

    @ViewInject(R.id.password_et_r)
    private EditText passwordEtr;

    @ViewInject(R.id.real_name)
    private EditText real_name;

    @ViewInject(R.id.issue_layout)
    private RelativeLayout issueLayout;

    /**
     * Runs for 60 000 ms and ticks every 1 000 ms. A single instance is reused for every
     * successful code request.
     */
    CountTimer countTimer = new CountTimer(60 * 1000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            phoneNum = bundle.getString("username");
        }
        randomString = UUID.randomUUID().toString().replace("-", "").substring(8, 16);
        if (type == 1) {
            setActivityTitle("找回密码");
            registerButton.setText("确定");
            // Both reset modes hide the name field and the agreement row. INVISIBLE keeps the
            // row's space in the layout, while GONE removes the name field entirely.
            real_name.setVisibility(View.GONE);
            issueLayout.setVisibility(View.INVISIBLE);
        } else if (type == 3) {
            setActivityTitle("重置密码");
            registerButton.setText("确定");
            // This is the old user's number handed over by LoginActivity.
            usernameEt.setText(phoneNum);
            real_name.setVisibility(View.GONE);
            issueLayout.setVisibility(View.INVISIBLE);
        } else {
            setActivityTitle("注册");
            real_name.setVisibility(View.VISIBLE);
            issueLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only after the first creation.
        MyUtil.showProtocolPopView(mContext);
    }

    @Event(R.id.get_code_tv)
    private void getCode(View view) {
        String username = usernameEt.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            showInfo("请输入手机号码");
            return;
        }
        if (!MyUtil.isValidMobilePhoneNumber(username)) {
            showInfo("请输入有效的手机号码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", username);
        map.put("terminalType", SystemUtil.getDeviceBrand() + "/" + SystemUtil.getSystemModel() + "/" + SystemUtil.getSystemVersion());
        // Registration uses one SMS type, and both reset modes share the other.
        if (type == 0) {
            map.put("smsType", "13_000001");
        } else {
            map.put("smsType", "13_000002");
        }
        Map<String, String> headMap = new HashMap<>();
        headMap.put("DeviceId", randomString);
        mHttpUtil.get("/code/sms", headMap, map, new MyHttpListener(mContext) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    showSuccess("验证码发送成功！");
                    smsCodeGetSuccess();
                } else {
                    showError(bean.msg);
                }
            }
        });
    }

    /**
     * Called only after the server accepts the code request, so a failed send leaves the button
     * usable.
     */
    private void smsCodeGetSuccess() {
        codeTv.setEnabled(false);
        codeTv.setTextColor(Color.parseColor("#FFFFFF"));
        countTimer.start();
    }

    @Event(R.id.register_btn)
    private void goAction(View view) {
        String username = usernameEt.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            showInfo("请输入手机号码");
            return;
        }
        if (!MyUtil.isValidMobilePhoneNumber(username)) {
            showInfo("请输入有效的手机号码");
            return;
        }
        String smsCode = codeEt.getText().toString().trim();
        if (StringUtils.isBlank(smsCode)) {
            showInfo("请输入验证码");
            return;
        }
        String realName = "";
        String password;
        // A real name is required only when registering. The reset requests carry no name.
        if (type == 0) {
            realName = real_name.getText().toString().trim();
            if (StringUtils.isBlank(realName)) {
                showInfo("请输入姓名");
                return;
            }
        }
        password = passwordEt.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            showInfo("请输入密码");
            return;
        }
        String password2 = passwordEtr.getText().toString().trim();
        if (StringUtils.isBlank(password2)) {
            showInfo("请输入密码");
            return;
        }
        // Both fields are compared after trimming, so entries that differ only by outer spaces
        // count as equal.
        if (!password.equals(password2)) {
            showInfo("两次输入的密码不同");
            return;
        }
        // Accepted lengths are 6 to 16 characters after trimming.
        if (password.length() < 6) {
            showInfo("密码长度不能小于6");
            return;
        }
        if (password.length() > 16) {
            showInfo("密码长度不能大于16");
            return;
        }
        if (type == 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("username", username);
            map.put("password", password);
            map.put("customName", realName);
            map.put("smsCode", smsCode);
            map.put("resource", "25_000001");
            Map<String, String> headMap = new HashMap<>();
            headMap.put("DeviceId", randomString);
            mHttpUtil.post("/customerUserInfo/regist", headMap, map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean bean) {
                    if (bean.success) {
                        showSuccess("注册成功！");
                        onBackPressed();
                    } else {
                        showError(bean.msg);
                    }
                }
            });
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("username", username);
            map.put("newPassword", password);
            map.put("smsCode", smsCode);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("DeviceId", randomString);
            mHttpUtil.post("/s/user/resetPasswordByAPP", headMap, map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean bean) {
                    if (bean.success) {
                        showSuccess(bean.msg);
                        // After a successful reset, a fresh LoginActivity is opened and this
                        // screen is left, so the user signs in with the new password.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        onBackPressed();
                    } else {
                        showError(bean.msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update codeTv once the activity is gone.
        countTimer.cancel();
    }

    @Event(R.id.service_agreement_tv)
    private void scanAgreement(View view) {
        startActivity(new Intent(mContext, AgreementActivity.class));
    }

    /**
     * Counts down on the code button. onFinish re-enables the button and restores its blue "get
     * code" label.
     */
    class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //当前剩余秒数
        @Override
        public void onTick(long millisUntilFinished) {
            // The shown seconds are rounded and then lowered by one. At 59 990 ms left,
            // round(59.99) is 60, so the label reads "59秒".
            codeTv.setText(Math.round((double) millisUntilFinished / 1000) - 1 + "秒");
        }

        //倒计时结束
        @Override
        public void onFinish() {
            codeTv.setEnabled(true);
            codeTv.setTextColor(Color.parseColor("#2472E6"));
            codeTv.setText("获取验证码");
        }
    }
}
