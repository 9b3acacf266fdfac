package com.cyrotro.ecp.fuctions.personal_center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.login.RegisterStep1Activity;
import com.cyrotro.ecp.fuctions.personal_center.about.AboutActivity;
import com.cyrotro.ecp.fuctions.personal_center.invoice.InvoiceActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.MaintenanceActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionModel;
import com.cyrotro.ecp.fuctions.personal_center.model.UserInfoModel;
import com.cyrotro.ecp.fuctions.personal_center.msgcenter.MsgCenterActivity;
import com.cyrotro.ecp.fuctions.personal_center.subaccount.MySubAccountActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseFragment;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MsgEvent;
import com.cyrotro.ecp.utils.util.MyUtil;

import es.dmoral.toasty.Toasty;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Personal-center tab. It shows either the logged-in or the logged-out layout, and refreshes user
 * info and the unread-message badge whenever it becomes visible.
 */
@ContentView(R.layout.fragment_person_center)
public class MyHomeFragment extends BaseFragment {

    @ViewInject(R.id.personal_top_user_name)
    private TextView account;

    @ViewInject(R.id.personal_coupon_text)
    private TextView couponNum;

    @ViewInject(R.id.jifen_text)
    private TextView jifen_text;

    @ViewInject(R.id.can_use_xian_e_tv)
    private TextView can_use_xian_e_tv;

    @ViewInject(R.id.parent_account_xian_e_tv)
    private TextView parent_account_xian_e_tv;

    @ViewInject(R.id.company_wei_xiu_layout)
    private RelativeLayout weixiuL;

    @ViewInject(R.id.personal_my_company_layout)
    private RelativeLayout myCompanyLayout;

    @ViewInject(R.id.xian_e_bg_layout)
    private LinearLayout xian_e_bg_layout;

    @ViewInject(R.id.personal_my_sub_account_layout)
    private RelativeLayout subAccountLayout;

    @ViewInject(R.id.personal_is_login)
    private LinearLayout loginLayout;

    @ViewInject(R.id.personal_not_login)
    private LinearLayout notLoginLayout;

    @ViewInject(R.id.test)
    private RelativeLayout topLayout;

    @ViewInject(R.id.test_not_login)
    private RelativeLayout notLoginTopLayout;

    @ViewInject(R.id.personal_real_name_check)
    private ImageView isRealNameAuth;

    @ViewInject(R.id.personal_money_text)
    private TextView balance;

    @ViewInject(R.id.msg_btn)
    private TextView msg_btn;

    @ViewInject(R.id.company_certify_layout)
    private RelativeLayout companyCertify;

    private Context mContext;

    private UserInfoModel userInfo;

    private String userType;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // xUtils inflates the layout and fills the @ViewInject fields here, so those fields are
        // null until this returns.
        view = x.view().inject(this, inflater, container);
        mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The badge is created once per view. Both onHiddenChanged and getMsg use badgeView, so
        // they rely on onViewCreated having run first.
        badgeView = new QBadgeView(mContext).bindTarget(msg_btn);
        badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        badgeView.setGravityOffset(0, 4, true);
        badgeView.setBadgePadding(2, true);
        badgeView.setBadgeBackgroundColor(Color.parseColor("#F00000"));
        badgeView.setShowShadow(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh on resume happens only when currentFragment equals 3. When the tab is shown
        // by show/hide, onHiddenChanged does the refresh instead.
        if (MyApplication.getInstance().currentFragment == 3) {
            initActivity();
            getMsg();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the tab reloads user info but does not re-request the unread count.
        if (!hidden) {
            initActivity();
        }
        // The badge shows the msgCount cached in MyApplication from the last getMsg. It is updated
        // on hide as well as on show.
        if (MyApplication.getInstance().msgCount > 0) {
            badgeView.setBadgeNumber(MyApplication.getInstance().msgCount);
        } else {
            badgeView.hide(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getSelfInfo() {
        mHttpUtil.get("/customerBaseInfo/getCusInfo", new HashMap<>(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    userInfo = JSON.parseObject(JSON.toJSONString(resultBean.data), UserInfoModel.class);
                    // "#0.00" always gives two decimals and at least one integer digit. For
                    // example, 3.5 becomes "3.50" and 0.456 becomes "0.46". DecimalFormat rounds
                    // half-even, so 0.125 becomes "0.12".
                    DecimalFormat df = new DecimalFormat("#0.00");
                    String str = df.format(userInfo.acountBalance);
                    balance.setText(str);
                    // Appending "" turns the number into text. Without it, setText(int) would
                    // treat the value as a string resource id.
                    couponNum.setText(userInfo.couponNum + "");
                    jifen_text.setText(userInfo.accumulatePoints + "");
                    // Only isAuth == 1 shows the real-name icon; every other value hides it.
                    if (userInfo.isAuth != 1) {
                        isRealNameAuth.setVisibility(View.GONE);
                    } else {
                        isRealNameAuth.setVisibility(View.VISIBLE);
                        isRealNameAuth.setImageResource(R.mipmap.icon_attestation);
                    }
                    // The customer name is preferred, and a null or empty name falls back to the
                    // username.
                    if (TextUtils.isEmpty(userInfo.customName)) {
                        account.setText(userInfo.username);
                    } else {
                        account.setText(userInfo.customName);
                    }
                    userType = userInfo.userType;
                    // userType must be assigned before initMenus runs, because initMenus reads the
                    // field rather than userInfo.
                    MyUtil.updateUserBeanByUserID(userInfo.username, userType);
                    initMenus();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * Exactly one of the two layouts is visible afterwards. Only the logged-in branch requests
     * data.
     */
    private void initActivity() {
        if (MyApplication.getInstance().isLogin) {
            // Top padding equal to the status-bar height keeps the header below the status bar.
            // Each layout has its own padded container.
            topLayout.setPadding(0, MyUtil.getStatusBarHeight(mContext), 0, 0);
            loginLayout.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.INVISIBLE);
            getSelfInfo();
        } else {
            notLoginTopLayout.setPadding(0, MyUtil.getStatusBarHeight(mContext), 0, 0);
            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Event(R.id.gotoTxRecord)
    private void gotoTxRecord(View v) {
        startActivity(new Intent(mContext, TxRecordsActivity.class));
    }

    @Event(R.id.gotoCarView)
    private void gotoCarView(View v) {
        startActivity(new Intent(mContext, MyCarActivity.class));
    }

    @Event(R.id.gotoMyCollect)
    private void gotoMyCollect(View v) {
        startActivity(new Intent(mContext, CollectionActivity.class));
    }

    @Event(R.id.gotoRechargeRefund)
    private void gotoRechargeRefund(View v) {
        Intent intent = new Intent(mContext, RechargeRefundActivity.class);
        // Same activity as toRefund. Only the "type" extra differs: 1 here and 2 there.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Event(R.id.toRefund)
    private void toRefund(View v) {
        Intent intent = new Intent(mContext, RechargeRefundActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Event(R.id.gotoMyCoupon)
    private void gotoMyCoupon(View v) {
        startActivity(new Intent(mContext, MyCouponActivity.class));
    }

    @Event(R.id.gotoInvoiceActivity)
    private void gotoInvoiceActivity(View v) {
        startActivity(new Intent(mContext, InvoiceActivity.class));
    }

    @Event(R.id.gotoCarBind)
    private void gotoCarBind(View v) {
        startActivity(new Intent(mContext, BindVehicleActivity.class));
    }

    @Event(R.id.gotoVehicleAuth)
    private void gotoVehicleAuth(View v) {
        startActivity(new Intent(mContext, OperationVehicleAuthActivity.class));
    }

    @Event(R.id.gotoEnterpriseAccAuth)
    private void gotoEnterpriseAccAuth(View v) {
        // This requires userInfo to have been loaded by getSelfInfo, and it blocks navigation
        // unless isAuth is exactly 1.
        if (userInfo.isAuth != 1) {
            showInfo("请先完成实名认证");
            return;
        }
        Intent intent = new Intent(mContext, EnterpriseAuthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("username", userInfo.username);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Event(R.id.gotoOpinion)
    private void gotoOpinion(View v) {
        mHttpUtil.get("/getopinion/getOpinionList", new HashMap(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // Null data leads nowhere. A non-empty list opens the list screen with the
                    // list as an extra, and an empty list opens the feedback form.
                    if (resultBean.data != null) {
                        List<OpinionModel> contentList = JSON.parseArray(JSON.toJSONString(resultBean.data), OpinionModel.class);
                        if (contentList.size() > 0) {
                            Intent intent = new Intent(mContext, OpinionListActivity.class);
                            intent.putExtra("info", (Serializable) contentList);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, OpinionFeedbackActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }


    @Event(R.id.gotoAboutFragment)
    private void gotoAboutFragment(View view) {
        startActivity(new Intent(mContext, AboutActivity.class));
    }

    @Event(R.id.gotoMySubAccount)
    private void gotoMySubAccount(View view) {
        startActivity(new Intent(mContext, MySubAccountActivity.class));
    }

    @Event(R.id.gotoMyRnterprise)
    private void gotoMyRnterprise(View view) {
        startActivity(new Intent(mContext, MyModifyEnterpriseActivity.class));
    }

    @Event(R.id.gotoSettingCenter)
    private void gotoSettingCenter(View view) {
        startActivity(new Intent(mContext, SettingCenterActivity.class));
    }

    @Event(R.id.gotoSettingNotLogin)
    private void gotoSettingNotLogin(View view) {
        startActivity(new Intent(mContext, SettingCenterActivity.class));
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Event(R.id.gotoRealNameAuth)
    private void gotoRealNameAuth(View v) {
        Intent intent = new Intent(mContext, RealNameAuthActivity.class);
        Bundle bundle = new Bundle();
        // The current isAuth value is passed on so RealNameAuthActivity can tell the user's auth
        // state; before the user info has loaded there is none to pass.
        if (userInfo != null)
            bundle.putInt("isAuth", userInfo.isAuth);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Event(R.id.personal_not_login_btn)
    private void login(View view) {
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        startActivity(new Intent(mContext, LoginActivity.class));
    }

    @Event(R.id.personal_register_btn)
    private void register(View view) {
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        startActivity(new Intent(mContext, RegisterStep1Activity.class));
    }

    @Event(R.id.gotoOpinionNOT)
    private void gotoOpinionNOT(View v) {
        // The logged-out opinion entry opens the login screen instead of fetching opinions.
        startActivity(new Intent(mContext, LoginActivity.class));
    }

    @Event(R.id.gotoAboutFragmentNOT)
    private void gotoAboutFragmentNOT(View view) {
        startActivity(new Intent(mContext, AboutActivity.class));
    }

    @Event(R.id.gotoMsgCenter)
    private void gotoMsgCenter(View view) {
        startActivity(new Intent(mContext, MsgCenterActivity.class));
    }

    private Badge badgeView;

    @Event(R.id.gotoMaintenanceView)
    private void gotoMaintenanceView(View view) {
        startActivity(new Intent(mContext, MaintenanceActivity.class));
    }

    // Shows the menu entries that match the user type
    private void initMenus() {
        // A null userType, or one matching no case, leaves every menu layout at its current
        // visibility, because there is no default branch.
        if (userType != null) {
            // Each case sets all five layouts explicitly, so switching from one type to another
            // never leaves a layout from the previous type visible.
            switch (userType) {
                case Constants.USER_TYPE_USER_ENTERPRISE_MAIN:
                    subAccountLayout.setVisibility(View.VISIBLE);
                    companyCertify.setVisibility(View.VISIBLE);
                    weixiuL.setVisibility(View.GONE);
                    myCompanyLayout.setVisibility(View.GONE);
                    xian_e_bg_layout.setVisibility(View.GONE);
                    break;
                case Constants.USER_TYPE_USER_NORMAL:
                    companyCertify.setVisibility(View.VISIBLE);
                    subAccountLayout.setVisibility(View.GONE);
                    myCompanyLayout.setVisibility(View.VISIBLE);
                    weixiuL.setVisibility(View.GONE);
                    xian_e_bg_layout.setVisibility(View.GONE);
                    break;
                case Constants.USER_TYPE_USER_ENTERPRISE_SUB:
                    myCompanyLayout.setVisibility(View.VISIBLE);
                    subAccountLayout.setVisibility(View.GONE);
                    weixiuL.setVisibility(View.GONE);
                    companyCertify.setVisibility(View.GONE);
                    xian_e_bg_layout.setVisibility(View.VISIBLE);
                    // The quota figures are formatted and shown only for this user type. Other
                    // types hide their container.
                    DecimalFormat df = new DecimalFormat("#0.00");
                    parent_account_xian_e_tv.setText(df.format(userInfo.acountQuota));
                    can_use_xian_e_tv.setText(df.format(userInfo.quotaBalance));
                    break;
                case Constants.USER_TYPE_USER_OAM:
                    weixiuL.setVisibility(View.VISIBLE);
                    myCompanyLayout.setVisibility(View.GONE);
                    subAccountLayout.setVisibility(View.GONE);
                    companyCertify.setVisibility(View.GONE);
                    xian_e_bg_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void getMsg() {
        // No request is sent when logged out, and the badge keeps whatever state it had.
        if (!MyApplication.getInstance().isLogin) {
            return;
        }
        mHttpUtil.get("/messegeTipsReceive/getNotReadNumber", new HashMap(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        // data must serialize to a plain integer. Anything else, such as a quoted
                        // or decimal value, makes parseInt throw.
                        int count = Integer.parseInt(JSON.toJSONString(resultBean.data));
                        // A zero or negative count is stored as 0 and hides the badge. The
                        // EventBus event lets other screens update their own badge to match.
                        if (count > 0) {
                            MyApplication.getInstance().msgCount = count;
                            badgeView.setBadgeNumber(MyApplication.getInstance().msgCount);
                            EventBus.getDefault().post(new MsgEvent(null, "SET_BRADGE_VIEW_TRUE"));
                        } else {
                            MyApplication.getInstance().msgCount = 0;
                            badgeView.hide(true);
                            EventBus.getDefault().post(new MsgEvent(null, "SET_BRADGE_VIEW_FALSE"));
                        }
                    }
                } else {
                    Toasty.error(mContext, resultBean.msg).show();
                }
            }
        });
    }
}
