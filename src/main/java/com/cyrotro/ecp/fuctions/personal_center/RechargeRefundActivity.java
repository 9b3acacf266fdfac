/*
 * Drives a wallet screen that either tops up the account balance or asks for a refund, chosen by
 * the "type" extra. Recharge checks the typed amount, makes sure the phone-state and storage
 * permissions are granted, and posts an order to the server. The server's answer is then handed to
 * the Alipay SDK on a worker thread or to the WeChat SDK. Alipay results come back through
 * mHandler and WeChat results through a local broadcast receiver. Refund sends an amount and a
 * channel to the server, or cancels a pending refund, and mirrors the server's pending state in
 * isInRefund and the refund button text.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.FastBtnMoneyAdapter;
import com.cyrotro.ecp.fuctions.personal_center.adapter.PayWayAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.MoneyChooseModel;
import com.cyrotro.ecp.fuctions.personal_center.model.PayResult;
import com.cyrotro.ecp.fuctions.personal_center.model.PayWayClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.PayWayModel;
import com.cyrotro.ecp.fuctions.personal_center.model.UserInfoModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetButton;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetButtonListener;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.ecp.utils.view.MyGridView;
import com.cyrotro.ecp.utils.view.MyListView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge_refund)
public class RechargeRefundActivity extends BaseActivity {

    /**
     * Message tag that links the Alipay worker thread to mHandler; handleMessage ignores any other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int WECHAT_PREPAY_GET = 10;
    /**
     * The two request codes below are routed separately in onRequestPermissionsResult: this one
     * resumes a recharge, and the call-phone code resumes a dial.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 9;
    @ViewInject(R.id.fast_charge_grid_view)
    private MyGridView grid_view;
    @ViewInject(R.id.recharge_sum_edit)
    private EditText rechargeSumEdit;
    @ViewInject(R.id.refund_sum_edit)
    private EditText refundSumEdit;
    /**
     * Set only by getBalanceInfo, so it stays 0 until the first successful response; setAll and
     * the refund hint both read it.
     */
    private double balance;
    private FastBtnMoneyAdapter adapter;
    @ViewInject(R.id.recharge_way_choose_view)
    private MyListView chooseView;
    private List<String> titles = new ArrayList<>();
    private PayWayAdapter payAdapter;
    private List<PayWayModel> payway = new ArrayList<>();
    /**
     * Index into payway, where 0 is WeChat (checked at start) and 1 is Alipay; requestPay treats
     * every index other than 1 as WeChat.
     */
    private int paywayIdx = 0;
    private int type;
    private PayWayAdapter refundWayAdapter;
    private List<PayWayModel> refundWays = new ArrayList<>();
    private int refundWayIdx = 0;
    @ViewInject(R.id.refund_way_choose_view)
    private MyListView refundView;
    private DecimalFormat df;
    /**
     * Shared by reference with the grid adapter, so clearing isSelected here changes what the grid
     * draws on the next notifyDataSetChanged.
     */
    private List<MoneyChooseModel> arr = new ArrayList<>();
    @ViewInject(R.id.charge_layout)
    private LinearLayout chargeLayout;
    @ViewInject(R.id.refund_layout)
    private LinearLayout refundLayout;
    @ViewInject(R.id.recharge_tip_text)
    private TextView tel;
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;
    private BroadcastReceiver wechatPayBroadcastReceiver;
    /**
     * True while the server reports a pending refund; it turns the refund button into a cancel
     * action instead of a new submission.
     */
    private boolean isInRefund;
    private String[] quickAmounts = new String[]{"50","100","200","500","800","1000"};
    /**
     * Copied once from the tip text view in onCreate, so it is the number the layout shows at that
     * moment.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 1 opens the refund layout; a missing extra defaults to recharge.
        type = getIntent().getIntExtra("type", 1);
        initNavigationBar();
        addValue();

        // The segment control is never shown, so the mode cannot change after onCreate.
        segmentView.setVisibility(View.GONE);
        if (type == 1) {
            setActivityTitle("充值");
            chargeLayout.setVisibility(View.VISIBLE);
            refundLayout.setVisibility(View.GONE);
        } else {
            setActivityTitle("退款");
            chargeLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.VISIBLE);
        }

        // Two fixed decimals for balances, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
        df = new DecimalFormat("#0.00");
        adapter = new FastBtnMoneyAdapter(mContext);
        adapter.mList = arr;
        grid_view.setAdapter(adapter);

        payAdapter = new PayWayAdapter(mContext);
        payway.add(new PayWayModel("微信", R.mipmap.icon_wechat, true));
        payway.add(new PayWayModel("支付宝", R.mipmap.icon_pop_zfb));
        payAdapter.mList = payway;
        // The adapter reports the tapped row, and only the index is kept; requestPay reads it when
        // the order is sent.
        payAdapter.listener = new PayWayClickListener() {
            @Override
            public void notifyChecked(int position) {
                paywayIdx = position;
            }
        };
        chooseView.setAdapter(payAdapter);

        refundWayAdapter = new PayWayAdapter(mContext);
        // The first entry starts checked, matching refundWayIdx's initial 0.
        refundWays.add(new PayWayModel("微信", R.mipmap.icon_wechat,"",true));
        refundWays.add(new PayWayModel("支付宝", R.mipmap.icon_pop_zfb,""));
        refundWayAdapter.mList = refundWays;
        refundWayAdapter.listener = new PayWayClickListener() {
            @Override
            public void notifyChecked(int position) {
                refundWayIdx = position;
            }
        };
        refundView.setAdapter(refundWayAdapter);

        rechargeSumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field rather than the callback's sequence and trims it, so " 200 "
                // still counts as a quick amount and keeps the grid selection.
                String amount = rechargeSumEdit.getText().toString().trim();
                // quickAmounts mirrors the amounts built in addValue. Typing any other value clears
                // every grid selection, so both lists must hold the same strings.
                if (!Arrays.asList(quickAmounts).contains(amount)) {
                    for (MoneyChooseModel m : arr) {
                        m.isSelected = false;
                    }

                    adapter.mList = arr;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Code 0 shows success and leaves the screen, and -1 shows failure. Any other code,
        // including the -2 default when the extra is absent, gets no response.
        wechatPayBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("code", -2);
                if (code == 0) {
                    showPaymentSuccess();    // 支付成功
                    onBackPressed();
                } else if (code == -1) {
                    showPaymentFail(2, code + "");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WECHAT_PAY_BROADCAST");
        // Not exported, so other apps cannot deliver this action; onDestroy must unregister it
        // because it is registered on every create.
        ContextCompat.registerReceiver(this, wechatPayBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        phoneNumber = tel.getText().toString().trim();
        // Refund state is fetched once here, but the balance is fetched in onResume, so the
        // balance is refreshed more often than the pending flag.
        getHasRefund();
    }

    /**
     * Keeps the flag and the button label in step; callers should change isInRefund only through
     * this method.
     */
    private void setIsInRefund(boolean val) {
        isInRefund = val;
        Button btn = findViewById(R.id.refund_now_btn);
        if (val) {
            btn.setText("退款中，点击取消退款");
        } else {
            btn.setText("退款");
        }
    }


    private void getHasRefund() {
        mHttpUtil.get("apprefund/getList", new HashMap(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean responseResult) {
                if (responseResult.success) {
                    // The value goes through string concatenation before parsing, so a numeric or
                    // a string "hasrefund" both work; any count above 0 marks a pending refund.
                    int refund = Integer.parseInt(((Map) responseResult.data).get("hasrefund")+"");
                    if (refund > 0) {
                        setIsInRefund(true);
                    } else {
                        setIsInRefund(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wechatPayBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance and the hint reflect any payment
        // finished in another app.
        getBalanceInfo();
    }

    private void getBalanceInfo() {
        mHttpUtil.get("/customerBaseInfo/getCusInfo", new HashMap(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean responseResult) {
                if (responseResult.success) {
                    // Converts the untyped data map to a model by serialising it and parsing it
                    // back, letting fastjson map the fields by name.
                    UserInfoModel infoModel = JSON.parseObject(JSON.toJSONString(responseResult.data), UserInfoModel.class);
                    balance = infoModel.acountBalance;
                    refundSumEdit.setHint("余额" + df.format(balance) + "元");
                } else {
                    showError("没有获取到余额信息");
                }
            }
        });
    }

    private void addValue() {
        MoneyChooseModel m50 = new MoneyChooseModel("50");
        MoneyChooseModel m100 = new MoneyChooseModel("100");
        MoneyChooseModel m200 = new MoneyChooseModel("200");
        MoneyChooseModel m500 = new MoneyChooseModel("500");
        MoneyChooseModel m800 = new MoneyChooseModel("800");
        MoneyChooseModel m1000 = new MoneyChooseModel("1000");
        arr.add(m50);
        arr.add(m100);
        arr.add(m200);
        arr.add(m500);
        arr.add(m800);
        arr.add(m1000);
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must be granted before recharging; if either one is missing, both
            // are requested together.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 拥有权限，执行操作
                gotoRecharge();
            } else {// 没有权限，向系统申请该权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }
        } else {
            // 低版本不需要申请
            gotoRecharge();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The call-phone path only checks the first result, since a single permission was
        // requested.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                callPhone(phoneNumber);

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取拨打电话的权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(intent);
                    }
                }, "前往设置", "取消");

            } else {
                showInfo("未完成授权,不能拨打电话");

            }
        } else if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Results follow the request order: index 0 is phone state and index 1 is storage, and
            // both must be granted to continue.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                gotoRecharge();

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读取手机状态和存储的权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(intent);
                    }
                }, "前往设置", "取消");

            } else {
                showInfo("未完成授权，不能充值");

            }
        }
    }

    @Event(R.id.recharge_now_btn)
    private void recharge(View view) {
        // Drops repeated taps on the same button so that duplicate orders are not posted.
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        String sumText = rechargeSumEdit.getText().toString().trim();

        if (StringUtils.isBlank(sumText)) {
            showInfo("请输入充值的金额");
            return;
        }

        // Accepts at most two decimals without leading zeros: "12.5" matches the first branch,
        // "0.50" the third, and "012" none. "0" and "0.00" pass the pattern but fail the zero
        // check that follows.
        Pattern pattern = Pattern.compile("(^[1-9]([0-9]+)?(\\.[0-9]{1,2})?$)|(^(0){1}$)|(^[0-9]\\.[0-9]([0-9])?$)");

        if (!pattern.matcher(sumText).find()) {
            showInfo("请输入正确的金额");
            return;

        } else if (Double.valueOf(sumText) == 0) {
            showInfo("请输入有效的金额");
            return;
        }

        // 进入充值
        requestPermission();
    }

    private void gotoRecharge() {
        // Reads the field again instead of taking the validated value, because it may run later
        // from the permission callback; the text is assumed to be unchanged since recharge
        // validated it.
        requestPay(Double.valueOf(rechargeSumEdit.getText().toString().trim()));
    }

    /**
     * 发起支付
     * @param money
     */
    private void requestPay(double money) {
        // Alipay orders send totalAmount with a subject, while WeChat orders send money; the
        // server returns a signed order string or prepay JSON, which is passed on as is.
        if (paywayIdx == 1) {
            // 支付宝
            Map paraMap = new HashMap();
            paraMap.put("body", "新能源充值");
            paraMap.put("subject", "新能源充值");
            paraMap.put("totalAmount", money);
            mHttpUtil.post("/app/aliPay", paraMap, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        goAliPay(resultBean.data);

                    } else {
                        showError(resultBean.msg);

                    }
                }
            });
        } else {
            // 微信
            Map paraMap = new HashMap();
            paraMap.put("body", "新能源充值");
            paraMap.put("money", money);
            mHttpUtil.post("/wechat/wxPay", paraMap, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        // The installation check runs only after the server has created the order,
                        // so an order can exist even when WeChat is missing.
                        if (MyUtil.isWXAppInstalledAndSupported()) {
                            goWeChatPay(resultBean.data);
                        } else {
                            MyUtil.showAlert(mContext, "您的设备没有安装微信", null, null);
                        }
                    } else {
                        showError(resultBean.msg);

                    }
                }
            });
        }
    }

    private void goAliPay(Object object) {
        // Both null and an empty string are treated as a missing order.
        if (object != null && !"".equals(object)) {
            final String orderInfo = object.toString();   // 订单信息
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the user finishes in the Alipay UI, which is why it runs
                    // on its own thread and not on the main thread.
                    PayTask alipay = new PayTask(RechargeRefundActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Hands the raw result map to mHandler so that the dialog is shown on the
                    // thread that owns the handler.
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

        } else {
            showInfo("没有获得订单信息");
        }
    }

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity,
     * normally the main thread.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) { // 支付成功
                        // Alipay results only show a dialog; the screen stays open, unlike the
                        // WeChat success path.
                        MyUtil.showAlert(mContext, "支付成功", null, null);

                    } else {
                        MyUtil.showAlert(mContext, "支付失败," + payResult.getMemo(), null, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void goWeChatPay(Object object) {
        try {
            if (object != null && !object.equals("")) {

                JSONObject json = JSON.parseObject(object.toString());

                // A "retcode" key marks an error reply carrying "retmsg"; without it, the object
                // is read as prepay fields.
                if (json != null && !json.containsKey("retcode")) {
                    PayReq payReq = new PayReq();
                    payReq.appId = json.getString("appid");
                    payReq.partnerId = json.getString("partnerid");
                    payReq.prepayId = json.getString("prepayid");
                    payReq.nonceStr = json.getString("noncestr");
                    payReq.timeStamp = json.getString("timestamp");
                    payReq.packageValue = json.getString("package");
                    payReq.sign = json.getString("paySign");
                    payReq.extData = "app data"; // optional
                    // Only hands the request to the SDK; in this class the outcome is handled only
                    // by the receiver registered in onCreate.
                    MyApplication.getInstance().api.sendReq(payReq);

                } else {
                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                    showError("返回错误" + json.getString("retmsg"));
                }
            } else {
                Log.d("PAY_GET", "服务器请求错误");
                showError("服务器请求错误");
            }
        } catch (Exception e) {
            // Parsing and SDK errors are caught and shown as text, so a malformed reply does not
            // crash the screen.
            Log.e("PAY_GET", "异常：" + e.getMessage());
            showError("异常：" + e.getMessage());
        }
    }

    /**
     * Closes the activity when the dialog is confirmed, while onBackPressed is also called by the
     * receiver right after showing this.
     */
    private void showPaymentSuccess() {
        MyUtil.showAlert(this, "支付成功", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null);


    }

    private void showPaymentFail(int status, String desc) {
        MyUtil.showAlert(this, "支付失败", null, null);
    }

    @Event(R.id.refund_now_btn)
    private void refund(View view) {
        // While a refund is pending, the button cancels it; this path skips the anti-shake and
        // amount checks.
        if (isInRefund) {
            MyUtil.showAlert(mContext, "提示", "是否确定取消退款？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // After a successful cancel, both the balance and the pending flag are
                    // reloaded, so the button text switches back through setIsInRefund.
                    mHttpUtil.get("/apprefund/cancleApp", new HashMap(), new MyHttpListener(mContext, true) {
                        @Override
                        public void onRes(ResultBean responseResult) {
                            if (responseResult.success) {
                                showSuccess("取消退款成功");
                                getBalanceInfo();
                                getHasRefund();
                            } else {
                                showError(responseResult.msg);
                            }
                        }
                    });
                }
            }, "确定", null, "取消");
            return;
        }

        // The anti-shake check guards only new refund submissions.
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        String sumText = refundSumEdit.getText().toString().trim();

        if (StringUtils.isBlank(sumText)) {
            showInfo("请输入退款的金额");
            return;
        }

        // Same amount rule as recharge, e.g. "8.05" passes, and "8.055" and "0" are rejected.
        Pattern pattern = Pattern.compile("(^[1-9]([0-9]+)?(\\.[0-9]{1,2})?$)|(^(0){1}$)|(^[0-9]\\.[0-9]([0-9])?$)");

        if (!pattern.matcher(sumText).find()) {
            showInfo("请输入正确的金额");
            return;

        } else if (Double.valueOf(sumText) == 0) {
            showInfo("请输入有效的金额");
            return;
        }

        // The amount is not compared with balance here, so any limit depends on the server's
        // reply.
        double refundAmount = Double.valueOf(sumText);

        String refundAccount = "";
        // Follows the refundWays order in onCreate: index 1 is Alipay ("ZFB"), the default 0 is
        // WeChat ("WX").
        if (refundWayIdx == 1) {
            refundAccount = "ZFB";
        } else {
            refundAccount = "WX";
        }

        Map paraMap = new HashMap();
        paraMap.put("refundAmount", refundAmount);
        paraMap.put("refundStyle", refundAccount);
        paraMap.put("operTerminal", "Android");
        // The payload carries the amount, the channel code and a fixed terminal tag of "Android".
        mHttpUtil.post("/apprefund/save", paraMap, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // Leaves the screen first and then shows the notice, so it appears over the
                    // previous screen.
                    onBackPressed();
                    showSuccess("提交成功，请等待审核！");
                } else {
                    showError(resultBean.msg);

                }
            }
        });
    }

    @Event(R.id.setall_text)
    private void setAll(View v) {
        // Fills the field with the last loaded balance in two-decimal form, e.g. 36.4 becomes
        // "36.40", which passes the refund pattern.
        refundSumEdit.setText(df.format(balance));
    }

    @Event({R.id.label, R.id.call_phone_text_view})
    private void callPhone(View view) {
        // The sheet shows the stored number as a button; tapping it checks the permission first
        // and only then dials.
        SheetButton btn = new SheetButton(phoneNumber, new SheetButtonListener() {
            @Override
            public void onClick(SheetButton btn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 6.0可以授予权限
                    int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CALL_PHONE);
                    // Without CALL_PHONE the dial is deferred to onRequestPermissionsResult, which
                    // calls callPhone with the same stored number.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // 没有授权，申请拨打电话权限
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);

                    } else {
                        // 执行下一步
                        callPhone(phoneNumber);
                    }
                } else {
                    // 不需要权限
                    callPhone(phoneNumber);
                }
            }
        });
        btn.setTextColor(Color.parseColor("#2472E6"));

        SheetButton btn2 = new SheetButton("取消", null);
        // The sheet has an empty title, with cancel first and the number button second.
        sheetDialog.showBottomSheet("", true, btn2, btn);
    }

    /**
     * ACTION_CALL dials straight away with no dialer confirmation, which is why the CALL_PHONE
     * permission is checked before every call.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
