/*
 * Lists the coupons the server offers and reloads them through pull-to-refresh. Each time the
 * screen resumes, a logged-out user is sent to LoginActivity and this screen closes; otherwise a
 * refresh is started, which calls getCoupons. The response replaces coups and is handed to the
 * adapter, and an empty-view layout shows when nothing comes back. When the adapter reports a
 * coupon alert through its listener, a dialog is shown, and users who are not verified are offered
 * a path to RealNameAuthActivity.
 */
package com.cyrotro.ecp.fuctions.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.adapter.CouponCenterAdapter;
import com.cyrotro.ecp.fuctions.common.model.CouponClickListener;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.personal_center.RealNameAuthActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_get_coupon_center)
public class GetCouponCenterActivity extends BaseActivity {
    @ViewInject(R.id.get_coupon_list_view)
    private ListView                    listView;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout   refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;
    private CouponCenterAdapter         adapter;

    /**
     * Replaced with a new list on each response rather than changed in place, so adapter.mList
     * must be reassigned every time coups changes.
     */
    private List<MyCoupon> coups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initNavigationBar();
        this.setActivityTitle("领券中心");

        // A pull on this header runs getCoupons, the only loader on this screen.
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getCoupons();
            }
        });
        // 设置不需要加载功能
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // Still wired to getCoupons, but it does not fire while load-more is disabled above.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getCoupons();
            }
        });

        adapter = new CouponCenterAdapter(mContext);
        adapter.mList = coups;
        // The adapter reports an alert text together with the user's verification status; status 0
        // means not verified and gets a dialog whose confirm button leads to verification.
        adapter.listener = new CouponClickListener() {
            @Override
            public void showAlert(String alertString, int authStatus) {
                if (authStatus == 0) { //未实名
                    MyUtil.showAlertDIY(mContext, "提示", alertString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GetCouponCenterActivity.this, RealNameAuthActivity.class);
                            Bundle b = new Bundle();
                            // On this path authStatus is always 0, so RealNameAuthActivity
                            // receives isAuth = 0.
                            b.putInt("isAuth", authStatus);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }, "点击前往", "取消");
                } else {
                    // Any other status gets a dialog with only a cancel button and a null handler,
                    // so it just closes.
                    MyUtil.showAlert(mContext, "提示", alertString,
                            null, "取消");
                }
            }
        };

        listView.setAdapter(adapter);
        listView.setEmptyView(no_data_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so a logout elsewhere is caught when the user returns
        // here; finish() keeps Back from landing on this screen again.
        if (!MyApplication.getInstance().isLogin) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            finish();
        } else {
            // autoRefresh plays the header animation and calls the refresh listener, so the coupon
            // list is fetched again on every return to this screen.
            refreshLayout.autoRefresh();
        }
    }

    private void getCoupons() {
        mHttpUtil.get("/couponInfo/clist", null, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resBean) {
                // The spinner is stopped before the result is checked, so it also ends when the
                // request fails.
                refreshLayout.finishRefresh();
                if (resBean.success) {
                    if (resBean.data != null) {
                        // The generic data is written back to a JSON string and parsed again to
                        // get typed MyCoupon objects; null data gives an empty list, which brings
                        // up the empty view.
                        coups = JSON.parseArray(JSON.toJSONString(resBean.data), MyCoupon.class);
                    } else {
                        coups = new ArrayList<>();
                    }
                    adapter.mList = coups;
                    adapter.notifyDataSetChanged();
                } else {
                    showError(resBean.msg);
                }
            }
        });
    }
}
