/*
 * Collects invoicing details (invoice title, tax number, email) and posts them to the server. The
 * button handler checks the fields in order and stops at the first failure with a message. On a
 * successful post it returns result code 200 to the screen that opened it and closes.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.jaeger.library.StatusBarUtil;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invoice_info_add)
public class InvoiceInfoAddActivity extends BaseActivity {

    @ViewInject(R.id.text_invoice_title)
    private EditText text_invoice_title;
    @ViewInject(R.id.text_nsr_title)
    private EditText text_nsr_title;
    @ViewInject(R.id.text_email_title)
    private EditText text_email_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("添加开票信息");
        //沉浸式状态栏
        StatusBarUtil.setTransparent(this);
        //黑色字体
        StatusBarUtil.setLightMode(this);
    }

    @Event({R.id.add_ok_btn})
    private void addInfo(View view) {
        // Values are trimmed, so input made only of spaces counts as empty.
        String invoiceTitle = text_invoice_title.getText().toString().trim();
        String nsrTitle = text_nsr_title.getText().toString().trim();
        String emailTitle = text_email_title.getText().toString().trim();
        // The title and email are required and the email must be well-formed; the tax number is
        // sent as typed, even when empty.
        if (StringUtils.isEmpty(invoiceTitle)) {
            showError("请输入发票抬头");
            return;
        }
        if (StringUtils.isEmpty(emailTitle)) {
            showError("请输入电子发票接收电子邮箱");
            return;
        }
        if (!MyUtil.isValidEmail(emailTitle)) {
            showError("电子邮箱格式不正确，请重新输入");
            return;
        }
        Map params = new HashMap<>();
        params.put("invoiceHead", invoiceTitle);
        params.put("taxNumber", nsrTitle);
        params.put("email", emailTitle);
        mHttpUtil.post("/invoiceCon/add", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess("操作成功");
                    // Result code 200 marks a successful add for the opening screen; on failure
                    // the form stays open and shows the server message.
                    setResult(200);
                    back(null);
                } else {
                    showError(res.msg);
                }
            }
        });
    }
}
