/*
 * A confirm screen for booking a charging pile or starting a charge on it. onCreate reads the pile
 * from the intent extras, fills the labels and builds one selectable port for each port of the
 * pile. confirm checks the login and the chosen port, then posts to the booking or start-charge
 * endpoint. A successful booking returns to MainActivity on its order tab, and a started charge
 * opens the order's animation detail; either success closes this screen.
 */
package com.cyrotro.ecp.utils.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.adapter.PortViewAdapter;
import com.cyrotro.ecp.fuctions.charge.model.CdzModel;
import com.cyrotro.ecp.fuctions.charge.model.PortModel;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.LEUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Confirms charging now or booking a pile (extras "model" CdzModel, "isWhich" true = 预约 /
 * false = 充电, "name" station name) on the chosen port.
 */
@ContentView(R.layout.activity_charge_book_confirm)
public class ChargeAndBookConfirmDialog extends BaseActivity {

    @ViewInject(R.id.station_name_tv)
    private TextView station_name_tv;
    @ViewInject(R.id.device_name_tv)
    private TextView device_name_tv;
    @ViewInject(R.id.device_info_tv)
    private TextView device_info_tv;
    @ViewInject(R.id.port_gv)
    private GridView port_gv;
    @ViewInject(R.id.tip_tv)
    private TextView tip_tv;
    @ViewInject(R.id.confirm_btn)
    private Button confirm_btn;

    private CdzModel model;
    //true表示预定，false表示充电
    private boolean isWhich;
    /**
     * Holds one entry per port, with ids from 1; confirm reads isChecked to find the chosen port.
     */
    private List<PortModel> ports = new ArrayList<>();
    private PortViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        model = (CdzModel) bundle.getSerializable("model");
        isWhich = bundle.getBoolean("isWhich");

        station_name_tv.setText(bundle.getString("name"));
        device_name_tv.setText(model.deviceName);
        // text() turns missing values into empty strings so the label never shows "null".
        device_info_tv.setText(text(model.devicePortTypeStr) + "  功率：" + text(model.power) + "  电压：" + text(model.voltage));
        if (isWhich) {
            tip_tv.setText("预约成功后请按时到达充电桩开始充电，超时预约将失效");
            confirm_btn.setText("确认预约");
        } else {
            tip_tv.setText("请确认充电枪已连接车辆，选择充电口后开始充电");
            confirm_btn.setText("开始充电");
        }

        // cdzNumber is the pile's number of ports; the order detail shows the chosen one as
        // "充电口" + chargePort.
        int count = TextUtils.isDigitsOnly(text(model.cdzNumber)) && !text(model.cdzNumber).isEmpty() ? Integer.parseInt(model.cdzNumber) : 1;
        // A cdzNumber of "4" gives ports 1 to 4; null, empty or non-digit text gives a single
        // port. The isEmpty test is needed because TextUtils.isDigitsOnly("") returns true.
        for (int i = 1; i <= count; i++) {
            ports.add(new PortModel(i, "充电口" + i));
        }
        adapter = new PortViewAdapter(mContext);
        // The adapter is handed this same ports list, so checks made in the grid are seen by
        // confirm.
        adapter.mList = ports;
        port_gv.setAdapter(adapter);
    }

    private String text(String s) {
        return s == null ? "" : s;
    }

    @Event(R.id.cancel_btn)
    private void cancel(View view) {
        finish();
    }

    @Event(R.id.confirm_btn)
    private void confirm(View view) {
        // Repeated taps within the anti-shake window are dropped, so the same request is not
        // posted twice.
        if (AntiShakeUtils.isInvalidClick(view))
            return;
        // A logged-out user is sent to login, and this screen stays open for a retry.
        if (!MyApplication.getInstance().isLogin) {
            startActivity(new Intent(mContext, LoginActivity.class));
            return;
        }
        PortModel port = null;
        // If several ports are checked, the last one in the list is used.
        for (PortModel p : ports) {
            if (p.isChecked) {
                port = p;
            }
        }
        if (port == null) {
            showInfo("请选择充电口");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", model.deviceId);
        map.put("chargePort", port.id);
        if (isWhich) {
            mHttpUtil.post("/appointment/save", map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        showSuccess(res.msg);
                        Intent intent = new Intent(ChargeAndBookConfirmDialog.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity, closes
                        // the screens above it and hands it the new flag through onNewIntent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        //首页带过去的标识：订单
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                        finish();
                    } else {
                        showError(res.msg);
                    }
                }
            });
        } else {
            map.put("chargeType", 1);
            mHttpUtil.post("/chargeOrder/startCharge", map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        showSuccess("开始充电...");
                        // res.data is written back to JSON and parsed again to get a typed
                        // OrderChargeModel from the generic result.
                        OrderChargeModel order = JSON.parseObject(JSON.toJSONString(res.data), OrderChargeModel.class);
                        LEUtil.jumpToOrderAnimationDetailWithOrderNumAndDeviceId(mContext, order.orderNum, order.deviceId);
                        finish();
                    } else {
                        showError(res.msg);
                    }
                }
            });
        }
    }
}
