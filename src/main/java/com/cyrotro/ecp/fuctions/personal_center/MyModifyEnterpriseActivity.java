package com.cyrotro.ecp.fuctions.personal_center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.jaeger.library.StatusBarUtil;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.EnterpriseInfoModel;
import com.cyrotro.ecp.utils.baseactivity.GJBaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One screen serves two modes. If the server returns a linked enterprise, the name is shown
 * read-only and the button becomes an unlink action. Otherwise the user types an enterprise name
 * to join.
 */
@ContentView(R.layout.activity_my_modify_enterprise)
public class MyModifyEnterpriseActivity extends GJBaseActivity {
    @ViewInject(R.id.enterprise_name_et)
    private EditText enterprise_name_et;

    @ViewInject(R.id.submit_button)
    private Button submit_button;

    private EnterpriseInfoModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColorNoTranslucent(MyModifyEnterpriseActivity.this, getResources().getColor(R.color.colorWhite));
        StatusBarUtil.setTransparent(MyModifyEnterpriseActivity.this);

        getMyEnterpriseInfo();
    }

    private void getMyEnterpriseInfo() {
        mHttpUtil.get("/customerBaseInfo/getSupCus", new HashMap<>(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // model stays null when the request fails, and no error is shown. submit then
                    // takes the join path.
                    model = JSON.parseObject(JSON.toJSONString(resultBean.data), EnterpriseInfoModel.class);
                    enterprise_name_et.setText(model.customName);
                    // Disabling the field and removing both kinds of focus keeps it from being
                    // edited or raising the keyboard.
                    enterprise_name_et.setEnabled(false);
                    enterprise_name_et.setFocusable(false);
                    enterprise_name_et.setFocusableInTouchMode(false);
                    submit_button.setBackgroundResource(R.drawable.delete_btn_radius_24);
                    submit_button.setText("解除关联关系");
                }
            }
        });
    }

    @Event(R.id.submit_button)
    private void submit(View view) {
        // A non-null model means a link exists, so the button unlinks after confirmation instead
        // of joining.
        if (model != null) {
            MyUtil.showAlert(mContext, "您即将解除关联企业，是否确定？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHttpUtil.post("/customerUser2User/deleteBySCus", new HashMap(), new MyHttpListener(mContext, true) {
                        @Override
                        public void onRes(ResultBean resultBean) {
                            if (resultBean.success) {
                                showSuccess(resultBean.msg);
                                onBackPressed();
                            } else {
                                showError(resultBean.msg);
                            }
                        }
                    });
                }
            }, "取消");
        } else {
            String enterpriseName = enterprise_name_et.getText().toString().trim();
            // A name that is empty after trimming is rejected, and the field's hint text is shown
            // as the error message.
            if (StringUtils.isEmpty(enterpriseName)) {
                showError(enterprise_name_et.getHint().toString());
                return;
            }
            Map param = new HashMap<>();
            // mUsername is the typed enterprise name; sUsername is the username of the user stored
            // locally by MyUtil.
            param.put("mUsername", enterpriseName);
            param.put("sUsername", MyUtil.getUserBeanInDb().username);
            mHttpUtil.post("customerUser2User/joinGroup", param, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        showSuccess(resultBean.msg);
                        onBackPressed();
                    } else {
                        showError(resultBean.msg);
                    }
                }
            });
        }
    }
}
