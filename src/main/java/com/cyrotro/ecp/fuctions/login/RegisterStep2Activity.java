/*
 * Second registration step. RegisterStep1Activity has already sent the SMS code, so onCreate
 * starts the resend lockout at once while the user enters the code and a password. submit posts
 * the registration with an empty customName, reusing the phone and DeviceId carried over in the
 * intent extras. getCode resends a code to the same number and restarts the countdown. The
 * countdown is cancelled in onDestroy, so it stops updating the code label once the screen is
 * closed.
 */
package com.cyrotro.ecp.fuctions.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.ecp.utils.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_step2)
public class RegisterStep2Activity extends BaseLoginActivity {
    /**
     * Both values come from step one's extras and never change. They are null if the extras are
     * absent.
     */
    private String phone;
    private String randomString;

    @ViewInject(R.id.get_code_tv)
    private TextView codeTv;

    @ViewInject(R.id.code_et)
    private EditText codeEt;

    @ViewInject(R.id.password_et)
    private EditText passwordEt;

    /**
     * Runs for 60 seconds in 1-second ticks. One instance is reused for each lockout.
     */
    CountTimer countTimer = new CountTimer(60 * 1000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("注册");
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        phone = getIntent().getStringExtra("phone");
        randomString = getIntent().getStringExtra("random");
        // Locks the resend button immediately, because a code was sent just before this screen
        // opened.
        smsCodeGetSuccess();
    }

    @Event(R.id.submit_btn)
    private void submit(View view) {
        String smsCode = codeEt.getText().toString().trim();
        if (StringUtils.isBlank(smsCode)) {
            showInfo("请输入验证码");
            return;
        }
        String password = passwordEt.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            // The field's hint is reused as the prompt.
            showInfo(passwordEt.getHint().toString());
            return;
        }
        // Passwords must be 6 to 16 characters after trimming. This step has no confirmation
        // field.
        if (password.length() < 6) {
            showInfo("密码长度不能小于6");
            return;
        }
        if (password.length() > 16) {
            showInfo("密码长度不能大于16");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("username", phone);
        map.put("password", password);
        // Sent as an empty string, since this flow collects no name.
        map.put("customName", "");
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
    }

    @Event(R.id.alipay_login_layout)
    private void alipayLogin(View view) {
        goAlipayLogin();
    }

    @Event(R.id.wx_login_layout)
    private void wechatLogin(View view) {
        goWechatLogin();
    }


    @Event(R.id.service_agreement_tv)
    private void scanAgreement(View view) {
        goAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countTimer.cancel();
    }

    @Event(R.id.get_code_tv)
    private void getCode(View view) {
        // The number is not revalidated here, because step one already checked it.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("terminalType", SystemUtil.getDeviceBrand() + "/" + SystemUtil.getSystemModel() + "/" + SystemUtil.getSystemVersion());
        map.put("smsType", "13_000001");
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

    private void smsCodeGetSuccess() {
        codeTv.setEnabled(false);
        codeTv.setTextColor(Color.parseColor("#FFFFFF"));
        countTimer.start();
    }

    class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //当前剩余秒数
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounded seconds minus one: with 30 400 ms left, round(30.4) is 30, so the label
            // reads "29秒".
            codeTv.setText(Math.round((double) millisUntilFinished / 1000) - 1 + "秒");
        }

        //倒计时结束
        @Override
        public void onFinish() {
            // Re-enables resending and restores the blue "get code" label once the 60 seconds have
            // run out.
            codeTv.setEnabled(true);
            codeTv.setTextColor(Color.parseColor("#2472E6"));
            codeTv.setText("获取验证码");
        }
    }
}
