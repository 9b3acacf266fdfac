/*
 * Lets a signed-in user change the password. The issue layout's click handler checks the three
 * fields in a fixed order and stops at the first problem with a message. Only when all checks pass
 * does it post the old and new password to the server. On success the app's login flag is cleared,
 * the login screen opens and this screen closes.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends BaseActivity {

    @ViewInject(R.id.get_code_tv)
    private TextView codeTv;

    @ViewInject(R.id.password_et)
    private EditText passwordEt;

    @ViewInject(R.id.password_et_r)
    private EditText passwordEtr;

    @ViewInject(R.id.issue_layout)
    private RelativeLayout issueLayout;

    @ViewInject(R.id.password_old)
    private EditText password_old;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("修改密码");
    }

    /**
     * Runs on taps of the issue layout, bound through the xUtils event annotation; each field is
     * trimmed first, so input of only spaces counts as empty.
     */
    @Event(R.id.issue_layout)
    private void goAction(View view) {
        String oldPwd = password_old.getText().toString().trim();
        if (StringUtils.isBlank(oldPwd)) {
            showInfo("请输入旧密码");
            return;
        }

        String pwd = passwordEt.getText().toString().trim();
        if (StringUtils.isBlank(pwd)) {
            showInfo("请输入新密码");
            return;
        }

        String pwdr = passwordEtr.getText().toString().trim();
        if (StringUtils.isBlank(pwdr)) {
            showInfo("请输入密码");
            return;
        }

        // Match is checked before length, so "abc" entered twice fails only the length rule, while
        // "abcdef" and "abcdeg" fail here.
        if (!pwd.equals(pwdr)) {
            showInfo("两次输入的密码不同");
            return;
        }

        // Counts characters after trimming, so " 12345 " is five characters and is rejected.
        if (pwd.length() < 6) {
            showInfo("密码长度不能小于6");
            return;
        }

        Map<String, Object> par = new HashMap<>();
        par.put("oldPassword",oldPwd);
        par.put("newPassword",pwd);

        mHttpUtil.post("/s/user/updatePassword", par, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    showSuccess("密码修改成功！");
                    // Login state is cleared before the login screen opens, and finish() then
                    // removes this screen so Back does not return to it.
                    MyApplication.getInstance().setLogin(false);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }
}
