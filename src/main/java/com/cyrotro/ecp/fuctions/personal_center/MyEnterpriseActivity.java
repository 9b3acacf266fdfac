package com.cyrotro.ecp.fuctions.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.EnterpriseInfoModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;

import java.util.HashMap;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen showing the enterprise linked to the current user, loaded from
 * /customerBaseInfo/getSupCus, with an option to remove that link after the user confirms.
 */
@ContentView(R.layout.activity_my_enterprise)
public class MyEnterpriseActivity extends BaseActivity {

    @ViewInject(R.id.state_layout)
    private RelativeLayout stateLayout;

    @ViewInject(R.id.text_account_tv)
    private TextView account;

    @ViewInject(R.id.text_enterprise_name_tv)
    private TextView enterpriseName;

    @ViewInject(R.id.text_tyshxydm_tv)
    private TextView tyshxydm;

    @ViewInject(R.id.text_contact_number_title)
    private TextView contactNum;

    @ViewInject(R.id.text_contact_person_tv)
    private TextView contactPerson;

    @ViewInject(R.id.text_legal_person_tv)
    private TextView legalPerson;
    private EnterpriseInfoModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("我的企业");

        getMyEnterpriseInfo();
    }

    private void getMyEnterpriseInfo() {
        mHttpUtil.get("/customerBaseInfo/getSupCus", new HashMap<>(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // The response data arrives untyped, so it is serialized back to JSON and
                    // parsed into EnterpriseInfoModel before the six fields are shown.
                    model = JSON.parseObject(JSON.toJSONString(resultBean.data), EnterpriseInfoModel.class);

                    account.setText(model.username);
                    enterpriseName.setText(model.customName);
                    tyshxydm.setText(model.creditCode);
                    contactNum.setText(model.linkPhone);
                    contactPerson.setText(model.linkMan);
                    legalPerson.setText(model.legalPerson);

                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    @Event(R.id.delete_tv)
    private void delete(View v) {
        // A tap that AntiShakeUtils reports as invalid is dropped, so quick repeated taps do not
        // open more than one confirmation sheet.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }

        PromptButton okButton = new PromptButton("确定", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                // The request carries an empty parameter map and no enterprise id.
                mHttpUtil.post("/customerUser2User/deleteBySCus", new HashMap(), new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            showSuccess(resultBean.msg);
                            // The screen closes only after the server reports success; on failure
                            // the user stays here and can try again.
                            onBackPressed();
                        } else {
                            showError(resultBean.msg);
                        }
                    }
                });
            }
        });
        okButton.setTextColor(Color.parseColor("#327AE5"));
        // Cancel has no listener, so it never sends a request.
        PromptButton cancleButton = new PromptButton("取消", null);
        dialog.showAlertSheet("您即将解除关联企业，是否继续？", true, cancleButton, okButton);
    }
}
