package com.cyrotro.ecp.fuctions.tabbar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.hjm.bottomtabbar.BottomTabBar;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.ChargeFragment;
import com.cyrotro.ecp.fuctions.common.adapter.MyCouponList;
import com.cyrotro.ecp.fuctions.common.model.MyCoupListClickListener;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.order.OrderFragment;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.fuctions.park.ParkFragment;
import com.cyrotro.ecp.fuctions.personal_center.MyHomeFragment;
import com.cyrotro.ecp.fuctions.personal_center.RechargeRefundActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.fuctions.personal_center.model.UserInfoModel;
import com.cyrotro.ecp.utils.baseactivity.CommonPopupWindow;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.citypicker.CityPicker;
import com.cyrotro.ecp.utils.citypicker.adapter.OnPickListener;
import com.cyrotro.ecp.utils.citypicker.model.City;
import com.cyrotro.ecp.utils.citypicker.model.HotCity;
import com.cyrotro.ecp.utils.citypicker.model.LocatedCity;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AppUpgrade;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MsgEvent;
import com.cyrotro.ecp.utils.util.MyUtil;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p/>
 * 主界面
 */
public class MainActivity extends FragmentActivity {


    private Context mContext;

    private HttpUtil mHttpUtil;
    private BottomTabBar bottomTabBar;
    private int orderSegmentIdx;


    private boolean canUseParentAccountPay;
    private double shouldPayMoney;

    private TextView charge_fee;
    private TextView chargeAmount_tv;
    private TextView discount;
    private TextView service_fee;
    private TextView coupon_selector;
    private TextView pay_electricity_fee_value;
    private TextView pay_btn;

    private RelativeLayout account_select_bg_layout;

    private RadioGroup rg;
    private RadioButton current_account_pay_rb;
    private RadioButton group_account_pay_rb;

    private ListView coupon_list_in_payment;
    private MyCouponList adapter;
    private LinearLayout payment_info_layout;
    private LinearLayout select_my_coupon_layout;
    private LinearLayout coupon_click;

    private String orderNum;
    private ImageView back_to_info;
    private ImageView nav_close;
    private ImageView tag_extend;

    //优惠券
    private List<MyCoupon> coupons = new ArrayList<>();

    //是否可以使用优惠券
    private boolean couldSelectedCoupon = false;

    //是否选择了优惠券
    private boolean isUseCoupon = false;

    private CommonPopupWindow paymentWindow;
    private Window baseWinPayment;
    private String selectedId;
    private double newShouldPayMoney;

    private int currentIndex;

    private long mExitTime;

    private UserInfoModel userInfo;

    private static final int REQUEST_INSTALL = 124;

    private String url_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //关闭横竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        mContext = this;
        mHttpUtil = HttpUtil.getInstance(this);
        //创建底部栏
        bottomTabBar = findViewById(R.id.mb);
        System.out.println("mb = " + bottomTabBar);
        bottomTabBar.init(getSupportFragmentManager())
                .setFontSize(10)
                .setImgSize(23, 23)
                .setChangeColor(getResources().getColor(R.color.input_border_focus), Color.DKGRAY)
                .addTabItem("充电", R.mipmap.btn_bottom_charge_s, R.mipmap.btn_bottom_charge_n, ChargeFragment.class)//0
                .addTabItem("停车", R.mipmap.btn_bottom_pack_s, R.mipmap.btn_bottom_pack_n, ParkFragment.class)//1
                .addTabItem("订单", R.mipmap.btn_bottom_order_s, R.mipmap.btn_bottom_order_n, OrderFragment.class)//2
                .addTabItem("我的", R.mipmap.btn_bottom_mine_s, R.mipmap.btn_bottom_mine_n, MyHomeFragment.class)//3
                .isShowDivider(false)
                .setOnTabChangeListener(new BottomTabBar.OnTabChangeListener() {
                    @Override
                    public void onTabChange(int index, String title, View view) {
                        if (index == 2) {
                            if (!MyApplication.getInstance().isLogin) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                currentIndex = index;
                            }
                        } else {
                            currentIndex = index;
                        }
                        MyApplication.getInstance().currentFragment = currentIndex;
                        if (MyApplication.getInstance().msgCount > 0) {
                            bottomTabBar.setSpot(3, true);
                        } else {
                            bottomTabBar.setSpot(3, false);
                        }

                    }
                });
        checkInstallUnknownSources();
        getMsg();
        getWaitPaymentOrder();
        MyUtil.showProtocolPopView(mContext);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        getUserBalance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkModule(intent.getIntExtra("flag", 0));
    }


    public void checkModule(int currentFragment) {
        switch (currentFragment) {
            case 0:
                bottomTabBar.setCurrentTab(0);
                break;
            case 1:
                bottomTabBar.setCurrentTab(1);
                break;
            case 2:
                bottomTabBar.setCurrentTab(2);
                break;
            case 3:
                bottomTabBar.setCurrentTab(3);
                break;
            default:
                break;
        }
        MyApplication.getInstance().currentFragment = currentFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bottomTabBar.getTabBar().getCurrentTab() == 2) {
            bottomTabBar.setCurrentTab(currentIndex);
            MyApplication.getInstance().currentFragment = currentIndex;
        }
        if (MyApplication.getInstance().isLogin) {
            if (MyApplication.getInstance().msgCount > 0) {
                bottomTabBar.setSpot(3, true);
            } else {
                bottomTabBar.setSpot(3, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


    }


    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //设置当前activity 在主界面
    private void setCurActivity_IN_MAIN() {
        initPopObject_IN_MAIN();
    }

    //初始化支付界面（popview）， 在主界面中
    private void initPopObject_IN_MAIN() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        paymentWindow = new CommonPopupWindow(mContext, R.layout.order_wait_payment,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {

                View view = getContentView();
                pay_btn = view.findViewById(R.id.payment_submit_btn);
                nav_close = view.findViewById(R.id.popup_close);
                charge_fee = view.findViewById(R.id.pay_electricity_fee);
                discount = view.findViewById(R.id.pay_discount);
                service_fee = view.findViewById(R.id.pay_service_fee);
                coupon_selector = view.findViewById(R.id.pay_coupon_selector);
                coupon_click = view.findViewById(R.id.coupon_click);
                select_my_coupon_layout = view.findViewById(R.id.select_my_coupon_layout);
                payment_info_layout = view.findViewById(R.id.payment_info_layout);
                back_to_info = view.findViewById(R.id.back_to_info);
                pay_electricity_fee_value = view.findViewById(R.id.pay_electricity_fee_value);
                chargeAmount_tv = view.findViewById(R.id.chargeAmount_tv);
                tag_extend = view.findViewById(R.id.tag_extend);

                account_select_bg_layout = view.findViewById(R.id.account_select_bg_layout);
                rg = view.findViewById(R.id.rg);
                current_account_pay_rb = view.findViewById(R.id.current_account_pay_rb);
                group_account_pay_rb = view.findViewById(R.id.group_account_pay_rb);

                //优惠券 列表
                coupon_list_in_payment = view.findViewById(R.id.coupon_list_in_payment);
                adapter = new MyCouponList(mContext);
                adapter.mList = coupons;
                newShouldPayMoney = shouldPayMoney;
                adapter.listener = new MyCoupListClickListener() {
                    @Override
                    public void update(int p) {
                        DecimalFormat df = new DecimalFormat("#0.00");
                        if (p == 0) {
                            coupon_selector.setText("不使用优惠券");
                            newShouldPayMoney = shouldPayMoney;
                            pay_electricity_fee_value.setText("" + df.format(shouldPayMoney));
                            isUseCoupon = false;
                        } else {
                            MyCoupon coupon = coupons.get(p);
                            selectedId = coupon.couponId;
                            coupon_selector.setText(coupon.fullContent);
                            double s;
                            isUseCoupon = true;
                            if (coupon.couponContent == 1) {
                                newShouldPayMoney = shouldPayMoney - Double.valueOf(coupon.minusAmount1);
                                s = shouldPayMoney - Double.valueOf(coupon.minusAmount1);
                            } else {
                                newShouldPayMoney = shouldPayMoney - Double.valueOf(coupon.minusAmount2);
                                s = shouldPayMoney - Double.valueOf(coupon.minusAmount2);
                            }
                            String fee = s < 0 ? "0.00" : df.format(s);
                            pay_electricity_fee_value.setText(fee);
                        }
                    }
                };
                coupon_list_in_payment.setAdapter(adapter);
            }

            @Override
            protected void initEvent() {
                pay_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Map<String, Object> params = new HashMap<>();
                        params.put("orderNum", orderNum);
                        if (isUseCoupon) {
                            params.put("couponId", selectedId);
                        } else {
                            params.put("couponId", "");
                        }
                        params.put("shouldPayMoney", Math.max(0, newShouldPayMoney));
                        if (group_account_pay_rb.isChecked()) {
                            params.put("isUseGroupAccount", 1);
                        } else {
                            params.put("isUseGroupAccount", 0);
                        }

                        mHttpUtil.post("/apporder/updatemoeny", params, new MyHttpListener(mContext, true) {
                            @Override
                            public void onRes(ResultBean result) {
                                if (result.success) {
                                    Toasty.success(mContext, result.msg, Toast.LENGTH_SHORT, true).show();
                                    EventBus.getDefault().post(new OrderFragment.RefreshEvent("ok"));
                                } else {
                                    Toasty.error(mContext, result.msg, Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        });


                        paymentWindow.dissmiss();
                        group_account_pay_rb.setChecked(false);
                    }
                });
                nav_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentWindow.dissmiss();
                    }
                });
                coupon_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!couldSelectedCoupon) return;
                        select_my_coupon_layout.setVisibility(View.VISIBLE);
                        payment_info_layout.setVisibility(View.GONE);
                    }
                });
                back_to_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select_my_coupon_layout.setVisibility(View.GONE);
                        payment_info_layout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // 在dismiss中恢复透明度
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = baseWinPayment.getAttributes();
                        lp.alpha = 1.0f;
                        baseWinPayment.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        baseWinPayment.setAttributes(lp);
                    }
                });
            }
        };
    }

    //弹出窗（支付） 在主界面
    private void popupPaymentWin_IN_Main() {
        popupPaymentWithActivity(this);
    }


    //设置当前activity 不是主界面
    private void setCurActivity_FOR_OTHER(Activity activity) {
        initPopObject_FOR_OTHER();
    }

    //初始化支付界面（popview）， 不在主界面中
    private void initPopObject_FOR_OTHER() {
        initPopObject_IN_MAIN();
    }

    private void popupPaymentWithActivity(final Activity activity) {
        HashMap<String, Object> maps = new HashMap<>();
        mHttpUtil.get("customerUserInfo/startQuota", maps, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    Map<String, Object> map = (Map<String, Object>) bean.data;
                    canUseParentAccountPay = "1".equals(map.get("startQuota"));
                } else {
                    canUseParentAccountPay = false;
                }
                startPop(activity);
            }
        });
    }

    private void popupPaymentWin_FOR_OTHER(View view) {
        popupPaymentWithActivity((Activity) view.getContext());
    }

    private void startPop(Activity activity) {
        paymentWindow.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        paymentWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        //初始化后 activity 背景变成半透明
        baseWinPayment = activity.getWindow();
        WindowManager.LayoutParams windowLp = activity.getWindow().getAttributes();
        windowLp.alpha = 0.3f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(windowLp);

        //初始化优惠券信息
        Map<String, Object> params = new HashMap<>();
        params.put("orderNum", orderNum);
        mHttpUtil.get("/couponTrack/unused", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    if (result.data != null)
                        getValidCoupon(result.data);
                    else
                        adapter.mList = new ArrayList<>();
                } else {
                    adapter.mList = new ArrayList<>();
                    Toasty.error(mContext, result.msg, Toast.LENGTH_SHORT, true).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
        if (canUseParentAccountPay) {
            account_select_bg_layout.setVisibility(View.VISIBLE);
            rg.clearCheck();
            current_account_pay_rb.setChecked(true);
        } else {
            account_select_bg_layout.setVisibility(View.GONE);
        }
        newShouldPayMoney = shouldPayMoney;
        isUseCoupon = false;
    }

    //已登录时初始化支付界面
    private void getWaitPaymentOrder() {
        if (!MyApplication.getInstance().isLogin) return;
        setCurActivity_IN_MAIN();
    }


    private void getMsg() {
        if (!MyApplication.getInstance().isLogin) return;
        HashMap<String, Object> maps = new HashMap<>();
        mHttpUtil.get("/messegeTipsReceive/getNotReadNumber", maps, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    if (bean.data != null) {
                        int unreadCount = Integer.parseInt(JSON.toJSONString(bean.data));
                        if (unreadCount > 0) {
                            MyApplication.getInstance().msgCount = unreadCount;
                            bottomTabBar.setSpot(3, true);
                        } else {
                            bottomTabBar.setSpot(3, false);
                        }

                    }
                } else {
                    Toasty.error(mContext, bean.msg).show();
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MsgEvent msgEvent) {
        DecimalFormat df = new DecimalFormat("#0.00");
        switch (msgEvent.getTag()) {

            case "PAYMENT":
                setCurActivity_IN_MAIN();
                OrderChargeModel order = msgEvent.getOrder();
                orderNum = order.orderNum;
                shouldPayMoney = order.shouldPayMoney;
                pay_electricity_fee_value.setText("" + df.format(order.shouldPayMoney));
                charge_fee.setText(df.format(order.chargeMoney) + "元");
                chargeAmount_tv.setText(df.format(order.chargeAmount) + "度");
                if (order.chargeDiscount < 10 && order.chargeDiscount > 0) {
                    discount.setText(order.chargeDiscount + "折");
                } else {
                    discount.setText("无折扣");
                }

                service_fee.setText(df.format(order.serviceFee) + "元/度");
                popupPaymentWin_IN_Main();
                break;
            case "OPEN_CITY_PICKER":
                showCityPicker(msgEvent.getMsg().toString());
                break;

            case "PAYMENT_ORDER_SINGLE":
                setCurActivity_FOR_OTHER((Activity) msgEvent.getView().getContext());
                OrderChargeModel singleOrder = msgEvent.getOrder();
                orderNum = singleOrder.orderNum;
                shouldPayMoney = singleOrder.shouldPayMoney;
                pay_electricity_fee_value.setText("" + df.format(singleOrder.shouldPayMoney));
                charge_fee.setText(df.format(singleOrder.chargeMoney) + "元");
                chargeAmount_tv.setText(df.format(singleOrder.chargeAmount) + "度");
                if (singleOrder.chargeDiscount < 10 && singleOrder.chargeDiscount > 0) {
                    discount.setText(singleOrder.chargeDiscount + "折");
                } else {
                    discount.setText("无折扣");
                }
                service_fee.setText(df.format(singleOrder.serviceFee) + "元/度");
                popupPaymentWin_FOR_OTHER(msgEvent.getView());
                break;
            case "SET_BRADGE_VIEW_FALSE":
                bottomTabBar.setSpot(3, false);
                break;
            case "SET_BRADGE_VIEW_TRUE":
                bottomTabBar.setSpot(3, true);
                break;
            default:
                break;
        }
    }

    private void showCityPicker(final String cityName) {
        final List<HotCity> hotCities = new ArrayList<>();
        hotCities.add(new HotCity("泸州市", "四川", "510500000000"));
        hotCities.add(new HotCity("自贡市", "四川", "510300000000"));
        hotCities.add(new HotCity("遵义市", "贵州", "520300000000"));
        hotCities.add(new HotCity("宜宾市", "四川", "511500000000"));
        hotCities.add(new HotCity("成都市", "四川", "510100000000"));

        final CityPicker cityPicker = CityPicker.from(MainActivity.this)
                .enableAnimation(false)
                .setLocatedCity(null)
                .setHotCities(hotCities);
        cityPicker.setOnPickListener(new OnPickListener() {
            @Override
            public void onPick(int position, City data) {

                EventBus.getDefault().post(new ChargeFragment.CityPickerEvent(data.getName(), "CITY_PICKER_DONE"));


            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new MsgEvent(null, "CANCEL_CITY_PICKER"));
            }

            @Override
            public void onLocate() {
                //开始定位，这里模拟一下定位

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CityPicker.from(MainActivity.this).locateComplete(new LocatedCity(cityName, "", ""), 132);

                    }
                }, 0);
            }
        }).show();
    }

    //优惠券筛选
    private void getValidCoupon(Object obj) {
        coupons = JSON.parseArray(JSON.toJSONString(obj), MyCoupon.class);
        List<Integer> invalidIndexes = new ArrayList<>();
        int validCount = 0;

        for (int i = 0; i < coupons.size(); i++) {
            MyCoupon coupon = coupons.get(i);
            if (coupon.couponContent == 1) {
                if (Double.valueOf(coupon.satisfyAmount) <= shouldPayMoney) {
                    coupon.isValid = true;
                    validCount++;
                } else {
                    invalidIndexes.add(i);
                }
            } else if (coupon.couponContent == 2) {
                coupon.isValid = true;
                validCount++;
            }
        }
        // 从后往前删除，避免下标偏移
        for (int j = invalidIndexes.size() - 1; j >= 0; j--) {
            coupons.remove((int) invalidIndexes.get(j));
        }

        if (validCount != 0) {
            coupon_selector.setText("请选择优惠券");
            coupons.add(0, new MyCoupon("不使用优惠券", false));
            coupon_selector.setPadding(0, 0, 20, 0);
            tag_extend.setVisibility(View.VISIBLE);
            adapter.mList = coupons;
            couldSelectedCoupon = true;
        } else {
            coupon_selector.setText("无可用优惠券");
            coupon_selector.setPadding(0, 0, 0, 0);
            tag_extend.setVisibility(View.GONE);
            adapter.mList = new ArrayList<>();
            couldSelectedCoupon = false;
        }
        adapter.notifyDataSetChanged();
    }

    private void getUserBalance() {
        if (!MyApplication.getInstance().isLogin) return;
        mHttpUtil.get("/customerBaseInfo/getCusInfo", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    userInfo = JSON.parseObject(JSON.toJSONString(result.data), UserInfoModel.class);
                    if (userInfo.acountBalance >= 50) Constants.showBalanceTip = false;
                    if (Constants.showBalanceTip) {
                        if (userInfo.acountBalance < 50) {
                            MyUtil.showAlertDIY(mContext, "提示", "您的余额小于50元，为避免影响您使用我们的服务，请即时充值",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goRecharge();
                                        }
                                    }, "点击前往",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goRealnameCertify();
                                        }
                                    }, "取消");
                        }
                        Constants.showBalanceTip = false;
                    } else {
                        if (Constants.showRealnameCertifyTip) {
                            goRealnameCertify();
                        }
                    }
                }
            }
        });
    }

    private void goRecharge() {
        startActivity(new Intent(this, RechargeRefundActivity.class));
    }

    private void goRealnameCertify() {
        int auth = userInfo.isAuth;
        Constants.showRealnameCertifyTip = false;
    }


    private void checkInstallUnknownSources() {
        String manufacturer = android.os.Build.MANUFACTURER;//手机品牌
        if (manufacturer != null) {
            if ("XIAOMI".equals(manufacturer.toUpperCase())) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                //安装应用需要打开未知来源权限，请去设置中开启权限
                MyUtil.showAlert(mContext, "提示", "安装应用需要打开未知来源权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_INSTALL);
                    }
                }, "确定", null, "取消");
            } else {
                checkUpdate();
            }
        } else {
            checkUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_INSTALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpdate();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_INSTALL);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTALL) {
            checkUpdate();
        }
    }

    private void checkUpdate() {
        url_check = Constants.URL_GLOBAL + "/about/getNewAppVersion";
        AppUpgrade.getInstance().setContext(mContext, url_check);
        AppUpgrade.getInstance().check(true, 998);
    }
}
