/*
 * Finishes a third-party sign-in by binding a phone number to the openId and type that arrive in
 * the intent extras. getCode requests an SMS code, starts a 60-second resend countdown on the code
 * button and, from the reply, decides whether the password section must be shown. bindPhone checks
 * the form, adds the password only when shouldSetPwd is true, and posts it all to
 * "/customerUserInfo/wechatAndAlipayRegist". On success, bindSuccess saves the token and user,
 * registers the phone as a push alias and opens MainActivity. Both requests send the same DeviceId
 * header, made once in onCreate.
 */
package com.cyrotro.ecp.fuctions.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.fuctions.login.entity.UserBean;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.ecp.utils.util.SystemUtil;
import com.cyrotro.jiguang.TagAliasOperatorHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    /**
     * Phone number input, read by both getCode and bindPhone.
     */
    @ViewInject(R.id.username_et)
    private EditText usernameEt;
    @ViewInject(R.id.code_et)
    private EditText codeEt;
    @ViewInject(R.id.get_code_tv)
    private Button codeTv;//获取验证码

    @ViewInject(R.id.real_name)
    private EditText real_name;// 姓名

    @ViewInject(R.id.password_old)
    private EditText password_old;
    @ViewInject(R.id.password_et)
    private EditText password_et;

    /**
     * Holds the two password fields; its visibility follows shouldSetPwd.
     */
    @ViewInject(R.id.set_pwd_layout)
    private LinearLayout set_pwd_layout;

    private String openId;
    private String type;
    /**
     * Set only by the SMS-code reply; it controls both whether the password section is visible and
     * whether bindPhone checks and sends a password.
     */
    private boolean shouldSetPwd = false; // 是否显示设置密码界面标志


    /***验证码重获倒计时**/
    CountTimer countTimer = new CountTimer(60 * 1000, 1000);
    /**
     * Eight hex characters cut from a random UUID with its dashes removed; made once per screen,
     * so the code request and the bind request send the same value.
     */
    private String randomString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("绑定手机");

        //- 随机生成的设备标识
        randomString = UUID.randomUUID().toString().replace("-", "").substring(8, 16);

        // shouldSetPwd is still false at this point, so the password section always starts hidden
        // and only the SMS reply can reveal it.
        if (!shouldSetPwd) {
            set_pwd_layout.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, openId and type stay null and are still sent as null by bindPhone.
        if (bundle != null) {
            openId = bundle.getString("openId");
            type = bundle.getString("type");
        }
    }

    @Event(R.id.get_code_tv)
    private void getCode(View view) {
        String userPhone = usernameEt.getText().toString().trim();
        // Only an empty number is rejected here; the format check happens later, in bindPhone.
        if (StringUtils.isBlank(userPhone)) {
            showTip("请输入手机号码");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", userPhone);
        params.put("smsType", "13_000003");// 短信类型
        // Built as brand, model and OS version joined by "/".
        params.put("terminalType", SystemUtil.getDeviceBrand() + "/" + SystemUtil.getSystemModel() + "/" + SystemUtil.getSystemVersion());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("DeviceId", randomString);
        // This GET passes headers, so the DeviceId goes with the code request.
        mHttpUtil.get("/code/sms", headers, params, new MyHttpListener(mContext) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    showSuccess("验证码获取成功！");
                    smsCodeGetSuccess();// 发送成功

                    if (result.data != null) {
                        // A reply of "0" turns the password section on; any other non-null value
                        // turns it off; a null reply leaves the last state unchanged.
                        shouldSetPwd = TextUtils.equals(result.data.toString(), "0");
                        if (shouldSetPwd) {
                            set_pwd_layout.setVisibility(View.VISIBLE);
                        } else {
                            set_pwd_layout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    showError(result.msg);
                }
            }
        });
    }

    private void smsCodeGetSuccess() {
        // The button stays disabled until the countdown's onFinish enables it again.
        codeTv.setEnabled(false);
        countTimer.start();
    }

    @Event(R.id.bind_btn)
    private void bindPhone(View view) {
        // When the helper reports the tap as invalid (the 2000 ms value is passed to it), the tap
        // is ignored.
        if (AntiShakeUtils.isInvalidClick(view, 2000)) {
            return;
        }

        String phone = usernameEt.getText().toString().trim();
        if (StringUtils.isBlank(phone)) {
            showInfo("请输入手机号码");
            return;
        }
        // Blank input is caught first, so the format check only ever sees a non-empty number.
        if (!MyUtil.isValidMobilePhoneNumber(phone)) {
            showInfo("请输入有效的手机号码");
            return;
        }
        String smsCode = codeEt.getText().toString().trim();
        if (StringUtils.isBlank(smsCode)) {
            showInfo("请输入短信验证码");
            return;
        }

        // A real name is required for every bind, whether or not a password is asked for.
        String customName = real_name.getText().toString().trim();
        if (StringUtils.isBlank(customName)) {
            showInfo("请输入姓名");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", phone);
        params.put("openId", openId);
        params.put("type", type);
        params.put("resource", "25_000001");
        params.put("customName", customName);
        params.put("smsCode", smsCode);

        // Password rules apply only when the SMS reply asked for a password; otherwise no password
        // key is sent at all.
        if (shouldSetPwd) {
            String pwd_old = password_old.getText().toString().trim();
            if (StringUtils.isBlank(pwd_old)) {
                showInfo("请输入密码");
                return;
            }
            String pwd_new = password_et.getText().toString().trim();
            if (StringUtils.isBlank(pwd_new)) {
                showInfo("请重复输入密码");
                return;
            }
            if (!TextUtils.equals(pwd_old, pwd_new)) {
                showInfo("两次输入的密码不同");
                return;
            }
            // The two entries are already equal at this point, so the length limit decides alone:
            // "12345" is refused and "123456" passes.
            if (pwd_new.length() < 6 || pwd_old.length() < 6) {
                showInfo("密码长度不能小于6");
                return;
            }
            params.put("password", pwd_new);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("DeviceId", randomString);

        // Same DeviceId as the code request, so the bind carries the same device value that got
        // the code.
        mHttpUtil.post("/customerUserInfo/wechatAndAlipayRegist", headers, params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    bindSuccess(result.data);
                } else {
                    showError(result.msg);
                }
            }
        });
    }

    /**
     * A null payload is only logged, and the user stays on this screen.
     */
    private void bindSuccess(Object data) {

        if (data == null) {
            Log.e("bind phone", "bindPhone 接口没有数据返回！");
            return;
        }

        Map<String, Object> m = (Map<String, Object>) data;

        // The token is saved before the user map is checked, so it is stored even when the next
        // check stops the login.
        TokenBean tokenBean = JSON.parseObject(JSON.toJSONString(m.get("token")), TokenBean.class);
        MyUtil.saveObjectToDb(tokenBean);

        Map<String, Object> user = (Map<String, Object>) m.get("user");
        // Without a user map the login flag is cleared and no screen change happens.
        if (user == null) {
            showError("未获取到用户数据");
            MyApplication.getInstance().setLogin(false);
            return;
        }

        String phone = "" + user.get("username");

        // 角色
        String role = String.valueOf(m.get("userType"));
        // The top-level role is copied into the user map so the saved UserBean carries it in its
        // userType.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(role) && user != null) {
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
        tagAliasBean.alias = phone;// 设置别名，就是用户名
        // The shared sequence is raised before the call, so each alias request gets a new number.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(mContext, TagAliasOperatorHelper.sequence, tagAliasBean);

        // 跳转首页
        Intent intent = new Intent(mContext, MainActivity.class);
        // Brings an existing MainActivity forward and closes the screens above it, instead of
        // starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", 3);
        startActivity(intent);
        finish();
    }

    /**
     * Inner class, so its callbacks can update codeTv directly; fields are 60 000 ms total with
     * 1000 ms ticks.
     */
    class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);    //参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the time left to whole seconds and subtracts one: the first tick at about 59
            // 990 ms shows "59秒", and a tick at about 1 000 ms shows "0秒".
            int s = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            codeTv.setText(s + "秒");
        }

        @Override
        public void onFinish() {
            // Runs once the 60 seconds are up, enabling the button again and restoring its colour
            // and label.
            codeTv.setEnabled(true);
            codeTv.setTextColor(Color.parseColor("#2472E6"));
            codeTv.setText("获取验证码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not keep updating codeTv after the screen is gone.
        countTimer.cancel();
    }
}
