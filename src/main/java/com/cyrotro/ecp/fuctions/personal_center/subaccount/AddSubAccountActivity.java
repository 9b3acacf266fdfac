/*
 * Lets the user ask to link another account as a sub-account. submit trims the typed username and
 * rejects blank input with a hint. Otherwise it posts the name as sUsername to the save endpoint.
 * On success it says the other side must confirm and clears the field; on failure it shows the
 * server's message.
 */
package com.cyrotro.ecp.fuctions.personal_center.subaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_sub_account)
public class AddSubAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("添加企业子账号");
    }

    @ViewInject(R.id.sub_account)
    private EditText subET;

    @Event(R.id.submit_btn)
    private void submit(View v) {
        // Clicks the helper rejects are dropped before any validation, so no request is sent for
        // them.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        String str = subET.getText().toString().trim();
        if (StringUtils.isBlank(str)){
            showInfo("输入子账号不能为空");
            return;
        }
        Map<String,Object> params = new HashMap<>();
        // The server identifies the account to link only by this username.
        params.put("sUsername",str);
        mHttpUtil.post("/customerUser2User/save", params, new MyHttpListener(this.mContext,true) {
            @Override
            public void onRes(ResultBean result) {
                if(result.success){
                    showSuccess("添加成功，请等待对方确认");
                    // The field is cleared only on success, so after a failure the typed name
                    // stays for correction.
                    subET.setText("");
                }else {
                    showError(result.msg);
                }
            }
        });
    }
}
