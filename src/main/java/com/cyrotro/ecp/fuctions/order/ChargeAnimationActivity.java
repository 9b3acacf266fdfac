/*
 * Shows a running charge order: two spinning images, a wave gauge, and energy, duration and cost
 * refreshed from the server. Polling runs between onResume and onPause. setTimer starts a
 * java.util.Timer whose task sends TIMER to mHandlerSOC, and the handler calls getChargeInfo on
 * the main thread to post orderNum from the launching intent's extras to /chargeOrder/socInfo. The
 * order number and device id read in each poll are reused by the detail and end-charge buttons.
 * When the returned status is no longer "3", polling and the wave animation stop and an alert
 * sends the user back.
 */
package com.cyrotro.ecp.fuctions.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.model.SocModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.view.WaveProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_charge_animation)
public class ChargeAnimationActivity extends BaseActivity {
    /**
     * Message code the timer task sends to mHandlerSOC; the handler ignores any other code.
     */
    private static final int TIMER = 999;
    @ViewInject(R.id.wave_progress)
    private WaveProgress wave_progress;
    @ViewInject(R.id.animation_elec_c)
    private ImageView elecC;
    @ViewInject(R.id.animation_elec_i)
    private ImageView elecI;
    @ViewInject(R.id.charge_electric_val)
    private TextView charge_electric_val;
    @ViewInject(R.id.charge_time_val)
    private TextView charge_time_val;
    @ViewInject(R.id.total_cost_val)
    private TextView total_cost_val;
    private Animation animationC;
    private Animation animationI;
    private Timer ctimer;
    private TimerTask task;
    private String num;
    private String deviceId;
    private SocModel socInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One LinearInterpolator is shared so both rotations turn at constant speed, one clockwise
        // and one counter-clockwise.
        LinearInterpolator lir = new LinearInterpolator();
        animationC = AnimationUtils.loadAnimation(this, R.anim.rotate);//顺时针
        animationI = AnimationUtils.loadAnimation(this, R.anim.rotate_reverse);//逆时针
        animationC.setInterpolator(lir);
        elecC.startAnimation(animationC);
        animationI.setInterpolator(lir);
        elecI.startAnimation(animationI);
        // The gauge starts at zero; the first real value arrives about 100 ms after onResume
        // starts the timer.
        wave_progress.setValue(0, true);
    }
    /**
     * Does nothing when the intent carries no extras, so num and deviceId stay null and no request
     * is sent.
     */
    private void getChargeInfo() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            num = bundle.getString("orderNum");
            deviceId = bundle.getString("deviceId");

            Map<String, Object> params = new HashMap<>();
            params.put("orderNum", num);
            mHttpUtil.post("/chargeOrder/socInfo", params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        if (resultBean.data != null) {
                            // Serialises data back to JSON and parses it as SocModel, which turns
                            // whatever object data holds into the typed model.
                            socInfo = JSON.parseObject(JSON.toJSONString(resultBean.data), SocModel.class);
                            wave_progress.setValue(socInfo.soc, socInfo.soc == 0);
                            charge_electric_val.setText(socInfo.chargeAmount);
                            charge_time_val.setText(socInfo.chargeLongTime + "分钟");
                            total_cost_val.setText(socInfo.money);
                            // Any status other than "3", including null, cancels the timer and
                            // stops the wave animation before the alert, so the timer sends no
                            // further ticks.
                            if (!"3".equals(socInfo.status)) {
                                stopTimer();
                                wave_progress.stopWaveAnimator();
                                // Skips the alert once the activity is finishing, because a dialog
                                // cannot be attached to a window that is going away.
                                if (!((Activity) mContext).isFinishing()) {
                                    MyUtil.showAlert(mContext, socInfo.message, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    }, null);
                                }
                            }
                        } else {
                            showError("没有获取到此订单的SOC信息");
                        }
                    } else {
                        // A failed reply shows resultBean.msg but leaves the timer running, so the
                        // same error can reappear every 10 seconds.
                        showError(resultBean.msg);
                    }
                }
            });
        }
    }

    @Event(R.id.go_back_tv)
    private void goBack(View v) {
        onBackPressed();
    }

    @Event(R.id.more_detail_btn)
    private void goDetail(View v) {
        Intent intent = new Intent(this, ChargeOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderNum", num);
        bundle.putString("deviceId", deviceId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only the confirm button of the alert posts /chargeOrder/endCharge with the current num; the
     * other button is labelled 取消.
     */
    @Event(R.id.charge_end_btn)
    private void finishCharge(View v) {
        MyUtil.showAlert(mContext, "提示", "您即将手动结束充电，是否继续？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> params = new HashMap<>();
                params.put("orderNum", num);
                mHttpUtil.post("/chargeOrder/endCharge", params, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            // A successful reply with null data keeps the user on this screen;
                            // only non-null data navigates back.
                            if (resultBean.data != null) {
                                onBackPressed();
                            }
                        } else {
                            showError(resultBean.msg);
                        }
                    }
                });
            }
        }, "取消");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means no polling while the screen is hidden; onResume restarts it with a
        // fresh timer and task.
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopTimer null-checks both fields, so calling it again after onPause has no effect.
        stopTimer();
    }

    /**
     * Both objects are rebuilt after stopTimer nulls them, because java.util.Timer rejects a
     * cancelled timer and a task that was already scheduled.
     */
    private void setTimer() {
        if (ctimer == null) {
            ctimer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    mHandlerSOC.sendEmptyMessage(TIMER);
                }
            };
        }
        if (ctimer != null && task != null) {
            // The first tick fires after 100 ms, then every 10000 ms: a screen resumed at time 0
            // polls at about 0.1 s, 10.1 s, 20.1 s and so on.
            ctimer.schedule(task, 100, 10000);
        }
    }

    /**
     * Cancels and nulls both the timer and the task, so the next setTimer builds new ones.
     */
    private void stopTimer() {
        if (ctimer != null) {
            ctimer.cancel();
            ctimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and getChargeInfo
     * can update views, while the Timer thread only sends the TIMER code.
     */
    private Handler mHandlerSOC = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER) {
                getChargeInfo();
            }
        }
    };
}
