/*
 * Shows the details of one charging order and offers the action that fits its status: pay, end
 * charging, cancel a booking or start charging. Each time the page resumes with a user logged in,
 * initData reads orderNum and deviceId from the intent extras and requests the detail from the
 * server. It stores the parsed result in the shared order field, and generateMyList turns it into
 * label rows while setting the status image and showing one of the three action bars. The click
 * handlers all read order.orderNum, so they rely on a detail response having been stored first. A
 * CallbackEvent carrying "ok" on EventBus closes the page; the subscription lasts from onCreate to
 * onDestroy.
 */
package com.cyrotro.ecp.fuctions.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.adapter.OrderDetailAdapter;
import com.cyrotro.ecp.fuctions.order.adapter.OrderTimeSharingAdapter;
import com.cyrotro.ecp.fuctions.order.model.DetailModel;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.fuctions.order.model.OrderTimeShareModel;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.LEUtil;
import com.cyrotro.ecp.utils.util.MsgEvent;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_charge_order)
public class ChargeOrderActivity extends BaseActivity {

    @ViewInject(R.id.finish_charge_button)
    private RelativeLayout finish_btn;
    @ViewInject(R.id.pay_order_btn)
    private RelativeLayout pay_order_btn;

    /**
     * Starts as null and is replaced only by a successful detail response that carries data;
     * finishCharge, pay, cancelBook and startCharge all read it, so they assume a load has
     * completed.
     */
    private OrderChargeModel order;

    @ViewInject(R.id.state_image)
    private ImageView stateImg;
    @ViewInject(R.id.order_info_layout)
    private MyListView orderInfoView;
    @ViewInject(R.id.time_sharing_charge_layout)
    private MyListView timeShareView;
    @ViewInject(R.id.no_data_layout)
    private LinearLayout no_data_tips;
    /**
     * The adapter holds this same list instance, and generateMyList clears and refills it on every
     * load instead of creating a new one.
     */
    private List<DetailModel> lists = new ArrayList<>();
    private OrderDetailAdapter adapter;
    @ViewInject(R.id.booked_order_tools_layout)
    private RelativeLayout bookToolsLayout;
    /**
     * Replaced on each load by the order's feeList, or by a new empty list when feeList is null,
     * so the time-sharing adapter never receives null.
     */
    private List<OrderTimeShareModel> tmLists = new ArrayList<>();
    private OrderTimeSharingAdapter timeShareAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("订单详情");
        // EventBus throws if an object registers twice, so registration is skipped when this
        // instance is already subscribed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当是登陆状态的时候进行数据初始化，否则不进行数据初始化
        if (!MyApplication.getInstance().isLogin) {
            return;
        }
        // Placing the load in onResume instead of onCreate refetches the order whenever the page
        // comes back to the front, so a status changed elsewhere, such as by a payment, is shown
        // on return.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can navigate directly; only the message "ok" acts, and any
     * other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backToOrderList(CallbackEvent event) {
        switch (event.getMsg()) {
            case "ok":
                onBackPressed();
                break;
        }
    }

    /**
     * Builds a query from the two intent extras and calls /apporder/getDetail. On success with
     * data it rebuilds the rows and binds fresh adapters to both list views. Success without data
     * shows a notice, and a failure shows the server's message; in both cases the previous order
     * and lists stay as they were.
     */
    private void initData() {
        Bundle bundle = ChargeOrderActivity.this.getIntent().getExtras();
        String orderNum = bundle.getString("orderNum");
        String deviceId = bundle.getString("deviceId");
        Map<String, Object> map = new HashMap<>();
        map.put("orderNum", orderNum);
        map.put("deviceId", deviceId);
        mHttpUtil.get("/apporder/getDetail", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    if (res.data != null) {
                        // res.data arrives as a generic object, so it is serialized back to JSON
                        // text and then parsed into OrderChargeModel to obtain typed fields.
                        order = JSON.parseObject(JSON.toJSONString(res.data), OrderChargeModel.class);
                        // Must run before the adapter is created: it fills lists, and it also
                        // switches the status image and action bars to match the new order.
                        generateMyList();
                        adapter = new OrderDetailAdapter(mContext, R.layout.order_detail_top_info, lists);
                        orderInfoView.setAdapter(adapter);
                        if (order.feeList != null) {
                            tmLists = order.feeList;
                        } else {
                            tmLists = new ArrayList<>();
                        }
                        timeShareAdapter = new OrderTimeSharingAdapter(mContext, R.layout.order_sharing_charge_item, tmLists);
                        timeShareView.setAdapter(timeShareAdapter);
                        // no_data_tips is displayed in place of the list whenever tmLists is
                        // empty, including the case where feeList was null.
                        timeShareView.setEmptyView(no_data_tips);
                    } else {
                        showInfo("未查询到订单详情");
                    }
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * Asks for confirmation first. Only the confirming button sends /chargeOrder/endCharge with
     * the current order number; "取消" is passed as the other button's label.
     */
    @Event(R.id.finish_charge_button)
    private void finishCharge(View view) {
        MyUtil.showAlert(mContext, "提示", "您即将手动结束充电，是否继续？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> map = new HashMap<>();
                map.put("orderNum", order.orderNum);
                mHttpUtil.post("/chargeOrder/endCharge", map, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean res) {
                        if (res.success) {
                            showSuccess(res.msg);
                            Intent intent = new Intent(ChargeOrderActivity.this, MainActivity.class);
                            // CLEAR_TOP removes every activity above an existing MainActivity, and
                            // SINGLE_TOP hands that instance the new intent instead of recreating
                            // it, so the app returns to the home screen with a single instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            //首页带过去的标识
                            intent.putExtra("flag", 2);
                            startActivity(intent);
                            // Finished explicitly as well, so this page is gone even if it is not
                            // above MainActivity in the back stack.
                            finish();
                        } else {
                            showError(res.msg);
                        }
                    }
                });
            }
        }, "取消");
    }

    /**
     * Payment is not performed here; the order, the action key "PAYMENT_ORDER_SINGLE" and the
     * tapped view are posted on EventBus for whichever subscriber handles MsgEvent.
     */
    @Event(R.id.pay_order_btn)
    private void pay(View view) {
        EventBus.getDefault().post(new MsgEvent(order, "PAYMENT_ORDER_SINGLE", view));
    }

    /**
     * Shows an action sheet through the dialog inherited from BaseActivity. The cancel button has
     * no listener and only dismisses the sheet, while the confirm button calls /appointment/cancel
     * and leaves the page on success.
     */
    @Event(R.id.booked_order_tools_layout)
    private void cancelBook(View view) {

        PromptButton confirmButton = new PromptButton("确定", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                Map<String, Object> map = new HashMap<>();
                map.put("orderNum", order.orderNum);
                mHttpUtil.get("/appointment/cancel", map, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean res) {
                        if (res.success) {
                            showSuccess(res.msg);
                            onBackPressed();
                        } else {
                            showError(res.msg);
                        }
                    }
                });
            }
        });
        // Only the confirm button gets this colour; the cancel button keeps the sheet's default
        // style.
        confirmButton.setTextColor(Color.parseColor("#327AE5"));
        PromptButton cancelButton = new PromptButton("取消", null);
        dialog.showAlertSheet("您即将取消预约，是否继续？", true, cancelButton, confirmButton);
    }

    /**
     * Sends the current order number with chargeType 4 to /chargeOrder/startCharge. The next page
     * is opened with the orderNum and deviceId taken from the response, not from the order field,
     * and this page then closes.
     */
    @Event(R.id.start_charge_btn)
    private void startCharge(View view) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderNum", order.orderNum);
        map.put("chargeType", 4);
        mHttpUtil.post("/chargeOrder/startCharge", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess("开始充电...");
                    OrderChargeModel model = JSON.parseObject(JSON.toJSONString(res.data), OrderChargeModel.class);
                    LEUtil.jumpToOrderAnimationDetailWithOrderNumAndDeviceId(mContext,model.orderNum,model.deviceId);
                    finish();
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * Rebuilds the rows shown in orderInfoView from order. Each DetailModel holds a label, a value
     * and a unit suffix, and money and energy values go through df.
     */
    private void generateMyList() {
        lists.clear();
        // "#0.00" always prints two decimals and at least one integer digit, so 0.5 becomes "0.50"
        // and 3.456 rounds to "3.46".
        DecimalFormat df = new DecimalFormat("#0.00");
        String discountText;
        // Both bounds are strict: a discount of exactly 10, of 0 or below 0 shows "无折扣"; only a
        // value in between is printed followed by "折".
        if (order.chargeDiscount < 10.00 && order.chargeDiscount > 0.0) {
            discountText = order.chargeDiscount + "折";
        } else {
            discountText = "无折扣";
        }

        // Statuses 1 to 5 each choose a row set, a status image and at most one visible action
        // bar. Any other status adds no rows and leaves the image and button visibility as they
        // were, so the list is shown empty.
        switch (order.orderStatus) {
            // Status 1 uses the paid image with every action hidden. Its rows show the amount
            // already paid and the payment time.
            case 1:
                lists.add(new DetailModel("订单号", order.orderNum, ""));
                lists.add(new DetailModel("充电站点", order.staname, ""));
                lists.add(new DetailModel("充电桩", order.devname, ""));
                lists.add(new DetailModel("充电类型", order.chargeModeStr, ""));
                lists.add(new DetailModel("电池电量", order.stopsoc, "%"));
                lists.add(new DetailModel("充电电量", df.format(order.chargeAmount), "度"));
                lists.add(new DetailModel("充电时长", order.chargeTime, "分钟"));
                lists.add(new DetailModel("充电金额", df.format(order.chargeMoney), "元"));
                lists.add(new DetailModel("服务费", df.format(order.serviceFee), "元/度"));
                lists.add(new DetailModel("服务费折扣", discountText, ""));
                lists.add(new DetailModel("服务费总价", df.format(order.totalServiceFee), "元"));
                lists.add(new DetailModel("已付金额", df.format(order.payMoney), "元"));
                lists.add(new DetailModel("开始时间", order.startTimeStr, ""));
                lists.add(new DetailModel("结束时间", order.finshTimeStr, ""));
                // In statuses 1 to 3 the appointment time row is added only when chargeMode equals
                // 1; statuses 4 and 5 always include it.
                if (order.chargeMode == 1) {
                    lists.add(new DetailModel("预约时间", order.appointmentTimeStr, ""));
                }
                lists.add(new DetailModel("付款时间", order.payTimeStr, ""));
                stateImg.setImageResource(R.mipmap.image_paid);
                pay_order_btn.setVisibility(View.GONE);
                finish_btn.setVisibility(View.GONE);
                bookToolsLayout.setVisibility(View.GONE);
                break;
            // Status 2 is the pending-payment state: the same rows as status 1, except that the
            // amount still due replaces the paid amount and there is no payment time. Only the pay
            // button is shown.
            case 2:
                lists.add(new DetailModel("订单号", order.orderNum, ""));
                lists.add(new DetailModel("充电站点", order.staname, ""));
                lists.add(new DetailModel("充电桩", order.devname, ""));
                lists.add(new DetailModel("充电类型", order.chargeModeStr, ""));
                lists.add(new DetailModel("电池电量", order.stopsoc, "%"));
                lists.add(new DetailModel("充电电量", df.format(order.chargeAmount), "度"));
                lists.add(new DetailModel("充电时长", order.chargeTime, "分钟"));
                lists.add(new DetailModel("充电金额", df.format(order.chargeMoney), "元"));
                lists.add(new DetailModel("服务费", df.format(order.serviceFee), "元/度"));
                lists.add(new DetailModel("服务费折扣", discountText, ""));
                lists.add(new DetailModel("服务费总价", df.format(order.totalServiceFee), "元"));
                lists.add(new DetailModel("待付金额", df.format(order.shouldPayMoney), "元"));
                lists.add(new DetailModel("开始时间", order.startTimeStr, ""));
                lists.add(new DetailModel("结束时间", order.finshTimeStr, ""));
                if (order.chargeMode == 1) {
                    lists.add(new DetailModel("预约时间", order.appointmentTimeStr, ""));
                }
                stateImg.setImageResource(R.mipmap.image_pending_payment);
                pay_order_btn.setVisibility(View.VISIBLE);
                finish_btn.setVisibility(View.GONE);
                bookToolsLayout.setVisibility(View.GONE);
                break;
            // Status 3 is the charging state, so there is no end-time row, and the finish-charging
            // button is the only action shown.
            case 3:
                lists.add(new DetailModel("订单号", order.orderNum, ""));
                lists.add(new DetailModel("充电站点", order.staname, ""));
                lists.add(new DetailModel("充电桩", order.devname, ""));
                lists.add(new DetailModel("充电类型", order.chargeModeStr, ""));
                lists.add(new DetailModel("电池电量", "" + order.stopsoc, "%"));
                lists.add(new DetailModel("充电电量", df.format(order.chargeAmount), "度"));
                lists.add(new DetailModel("充电时长", order.chargeTime, "分钟"));
                lists.add(new DetailModel("充电金额", df.format(order.chargeMoney), "元"));
                lists.add(new DetailModel("服务费", df.format(order.serviceFee), "元/度"));
                lists.add(new DetailModel("服务费折扣", discountText, ""));
                lists.add(new DetailModel("服务费总价", df.format(order.totalServiceFee), "元"));
                lists.add(new DetailModel("开始时间", order.startTimeStr, ""));
                if (order.chargeMode == 1) {
                    lists.add(new DetailModel("预约时间", order.appointmentTimeStr, ""));
                }
                stateImg.setImageResource(R.mipmap.image_charging);
                finish_btn.setVisibility(View.VISIBLE);
                bookToolsLayout.setVisibility(View.GONE);
                pay_order_btn.setVisibility(View.GONE);
                break;
            // Status 4 is a booking: rows describe the reserved station, pile, port type and port
            // instead of charging figures, and the cancel-booking bar is shown.
            case 4:
                lists.add(new DetailModel("订单号", order.orderNum, ""));
                lists.add(new DetailModel("预约站点", order.staname, ""));
                lists.add(new DetailModel("预约充电桩", "" + order.devname, ""));
                lists.add(new DetailModel("预约桩类型", order.devicePortTypeStr, ""));
                // The port number is appended to the label text, so port 2 reads "充电口2".
                lists.add(new DetailModel("预约充电口", "充电口" + order.chargePort, ""));
                lists.add(new DetailModel("服务费", df.format(order.serviceFee), "元/度"));
                lists.add(new DetailModel("服务费折扣", discountText, ""));
                lists.add(new DetailModel("服务费总价", df.format(order.totalServiceFee), "元"));
                lists.add(new DetailModel("预约时间", order.appointmentTimeStr, ""));
                stateImg.setImageResource(R.mipmap.image_booked);
                bookToolsLayout.setVisibility(View.VISIBLE);
                finish_btn.setVisibility(View.GONE);
                pay_order_btn.setVisibility(View.GONE);
                break;
            // Status 5 shows the same booking rows plus the cancellation time and reason, with
            // every action hidden.
            case 5:
                lists.add(new DetailModel("订单号", order.orderNum, ""));
                lists.add(new DetailModel("预约站点", order.staname, ""));
                lists.add(new DetailModel("预约充电桩", "" + order.devname, ""));
                lists.add(new DetailModel("预约桩类型", order.devicePortTypeStr, ""));
                lists.add(new DetailModel("预约充电口", "充电口" + order.chargePort, ""));
                lists.add(new DetailModel("服务费", df.format(order.serviceFee), "元/度"));
                lists.add(new DetailModel("服务费折扣", discountText, ""));
                lists.add(new DetailModel("服务费总价", df.format(order.totalServiceFee), "元"));
                lists.add(new DetailModel("预约时间", order.appointmentTimeStr, ""));
                lists.add(new DetailModel("取消时间", order.cancalTimeStr, ""));
                lists.add(new DetailModel("取消原因", order.cancalReason, ""));
                stateImg.setImageResource(R.mipmap.image_cancelled);
                bookToolsLayout.setVisibility(View.GONE);
                finish_btn.setVisibility(View.GONE);
                pay_order_btn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Event that this page's subscriber receives from EventBus; a message of "ok" makes the page
     * go back, and any other text has no effect.
     */
    public static class CallbackEvent {
        private String msg;

        public CallbackEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
