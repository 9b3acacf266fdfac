/*
 * First registration step. It takes a phone number, requests an SMS code for it and, on success,
 * hands the number and a device id to RegisterStep2Activity and closes itself. The id is made once
 * in onCreate, so the code request here and the registration in step two carry the same DeviceId
 * header. The other handlers forward to the base class's social-login and agreement helpers.
 */
package com.cyrotro.ecp.fuctions.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.jaeger.library.StatusBarUtil;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_step1)
public class RegisterStep1Activity extends BaseLoginActivity {
    private String randomString;

    @ViewInject(R.id.username_et)
    private EditText usernameEt;

    @ViewInject(R.id.register_btn)
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("注册");
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        // Eight hex characters taken from indexes 8 to 15 of a hyphen-free UUID.
        randomString = UUID.randomUUID().toString().replace("-", "").substring(8, 16);
    }

    @Event(R.id.next_btn)
    private void goNext(View view) {
        String phone = usernameEt.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            // The field's own hint doubles as the error message, so changing the hint in the
            // layout changes this text.
            showError(usernameEt.getHint().toString());
            return;
        }
        if (!MyUtil.isValidMobilePhoneNumber(phone)) {
            showError("请输入正确的手机号码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("terminalType", SystemUtil.getDeviceBrand() + "/" + SystemUtil.getSystemModel() + "/" + SystemUtil.getSystemVersion());
        // This is the same SMS type that RegisterActivity sends for type 0 registration.
        map.put("smsType", "13_000001");
        Map<String, String> headMap = new HashMap<>();
        headMap.put("DeviceId", randomString);
        mHttpUtil.get("/code/sms", headMap, map, new MyHttpListener(mContext) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    showSuccess("验证码发送成功！");
                    Intent intent = new Intent(mContext, RegisterStep2Activity.class);
                    intent.putExtra("phone", phone);
                    // Step two sends this same id as DeviceId with the registration request.
                    intent.putExtra("random", randomString);
                    startActivity(intent);
                    // finish keeps this step out of the back stack, so backing out of step two
                    // does not return here.
                    finish();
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
}
