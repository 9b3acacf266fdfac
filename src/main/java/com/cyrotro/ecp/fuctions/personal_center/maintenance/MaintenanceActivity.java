/*
 * Shows four totals from the "/Device/totalnum" endpoint and links each to its own list screen.
 * The totals are fetched again on every onResume, so they reflect records added or changed in
 * those screens once the user returns. Each click handler is bound by xUtils @Event to a layout id
 * and only starts the matching activity.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.MaintenanceModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_maintenance)
public class MaintenanceActivity extends BaseActivity {

    @ViewInject(R.id.broken_num)
    private TextView brokenNum;
    @ViewInject(R.id.inspec_num)
    private TextView inspectNum;
    @ViewInject(R.id.overhaul_num)
    private TextView overhaulNum;
    @ViewInject(R.id.defect_num)
    private TextView defectNum;

    /**
     * Last parsed totals, replaced on each successful response that carries data.
     */
    private MaintenanceModel mm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("运维中心");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMaintenanceIssues();
    }

    private void getMaintenanceIssues(){
        Map<String, Object> param = new HashMap<>();
        // Sends no parameters; on success with null data the four numbers keep their previous
        // text, and on failure only the error message is shown.
        mHttpUtil.get("/Device/totalnum", param, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean rb) {
                if (rb.success) {
                    if (rb.data != null) {
                        mm = JSON.parseObject(JSON.toJSONString(rb.data), MaintenanceModel.class);
                        // Each TextView receives the field of the same row: record, patrol check,
                        // repair and defect counts, in that order.
                        brokenNum.setText(mm.recordNum);
                        inspectNum.setText(mm.patrolcheckNum);
                        overhaulNum.setText(mm.repairNum);
                        defectNum.setText(mm.defectNum);
                    }
                } else {
                    showError(rb.msg);
                }
            }
        });
    }

    /**
     * Each of these four handlers starts one list screen; BrokenIssueActivity here, then
     * InspectActivity, OverhaulActivity and DefectActivity below.
     */
    @Event(R.id.broken_layout)
    private void goBrokenIssue(View view) {
        startActivity(new Intent(this, BrokenIssueActivity.class));
    }

    @Event(R.id.inspect_layout)
    private void goInspectIssue(View view) {
        startActivity(new Intent(this, InspectActivity.class));
    }

    @Event(R.id.overhaul_layout)
    private void goOverhaulIssue(View view) {
        startActivity(new Intent(this, OverhaulActivity.class));
    }

    @Event(R.id.defect_layout)
    private void goDefectIssue(View view) {
        startActivity(new Intent(this, DefectActivity.class));
    }
}
