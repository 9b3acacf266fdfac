/*
 * Lists the user's coupons page by page with pull-to-refresh and load-more, and deletes a selected
 * set after confirmation. initData fetches the page held in currentPage. Page 1 replaces the list
 * and later pages are appended, while the server's page count decides whether load-more stays on.
 * Selection is kept as string ids in checkArr, filled by the select-all box, and deleteItem sends
 * them as integers. A successful delete hides the delete bar and reloads from page 1.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.MyCouponAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_coupon)
public class MyCouponActivity extends BaseActivity {

    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_tips;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.delete_layout)
    private RelativeLayout deleteLayout;

    @ViewInject(R.id.checkbox_all)
    private CheckBox checkAllBox;

    @ViewInject(R.id.coupon_list_view)
    private ListView couponListView;

    private MyCouponAdapter adapter;

    private int isDel = 0;

    private List<MyCoupon> coups = new ArrayList<>();

    private List<String> checkArr = new ArrayList<>();

    /**
     * 1-based page number for the next request; refresh resets it to 1, and load-more advances it
     * before calling initData.
     */
    private  int currentPage = 1;

    private boolean isCheckAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("我的优惠券");

        adapter = new MyCouponAdapter(mContext);
        adapter.mList = coups;
        couponListView.setAdapter(adapter);
        couponListView.setEmptyView(no_data_tips);
        //设置 Header 为 经典样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.i("refresh", "OnRefresh");
                // Reset before the request so the response replaces the list rather than appending
                // to it.
                currentPage = 1;
                initData();
            }
        });
        //设置 Footer 为 经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                initData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLayout.autoRefresh();
    }

    /**
     * Requests one page of Constants.pageSize coupons for currentPage.
     */
    private void initData() {
        Map<String, Object> par = new HashMap<>();
        par.put("pageSize", Constants.pageSize);
        par.put("pageNum", currentPage);

        mHttpUtil.get("/couponTrack/list", par, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // When data is null the current list is kept as it is, on page 1 as well.
                    if (resultBean.data != null) {
                        List<MyCoupon> temp = JSON.parseArray(JSON.toJSONString(resultBean.data), MyCoupon.class);
                        if (currentPage == 1)
                            coups = temp;
                        else
                            coups.addAll(temp);

                    }

                    // Load-more stays on only while pages remain; pageNum 2 of 3 keeps it on, and
                    // 3 of 3 turns it off.
                    if(resultBean.pageNum < resultBean.totalPages)
                        refreshLayout.setEnableLoadMore(true);
                    else
                        refreshLayout.setEnableLoadMore(false);

                    // The header is stopped here only when page 1 came from an active refresh, and
                    // the footer only for later pages.
                    if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing)
                        refreshLayout.finishRefresh();

                    if (currentPage >  1)
                        refreshLayout.finishLoadMore();

                    // coups may be a new list after page 1, so the adapter gets the current
                    // reference before redrawing.
                    adapter.mList = coups;
                    adapter.notifyDataSetChanged();
                } else {
                    showError(resultBean.msg);
                    // A failed later page ends its footer and is asked for again on the next load-more.
                    if (currentPage > 1) {
                        refreshLayout.finishLoadMore();
                        currentPage--;
                    }
                }
                // Runs after both branches, so the refresh header always stops once a response is
                // handled.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Hands the current coupon list to the adapter and redraws it.
     */
    private void setAdapterView(boolean isToDel) {
        adapter.mList = coups;
        adapter.notifyDataSetChanged();
    }

    /**
     * Unticks every loaded coupon and empties checkArr, leaving the select-all flag alone.
     */
    private void resetDataStatus() {
        Iterator i = coups.iterator();
        while (i.hasNext()) {
            MyCoupon item = (MyCoupon) i.next();

            item.isSelected = false;
        }

        checkArr.clear();
    }

    /**
     * Flips the select-all flag and applies it to every loaded coupon, including those from later
     * pages, and records their ids for deleteItem.
     */
    @Event(R.id.checkbox_all)
    private void checkAll(View view) {
        isCheckAll = !isCheckAll;

        // Cleared first and refilled only when turning on, so turning select-all off leaves no ids
        // behind.
        checkArr.clear();
        Iterator i = coups.iterator();
        while (i.hasNext()) {
            MyCoupon item = (MyCoupon) i.next();

            item.isSelected = isCheckAll;
            if (isCheckAll)
                checkArr.add(item.id);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选中的优惠券
     */
    @Event(R.id.delete_layout)
    private void deleteItem(View view) {
        // Ignores clicks the helper reports as invalid, needs at least one id, and parses each id
        // to an integer, so ids must be numeric strings.
        if (AntiShakeUtils.isInvalidClick(view))
            return;

        if (checkArr.size() == 0) {
            showInfo("没有选择优惠券");
            return;
        }

        final List<Integer> checkArr_int = new ArrayList<>();
        for (String temp : checkArr) {
            checkArr_int.add(Integer.parseInt(temp));
        }

        MyUtil.showAlert(mContext, "提示", "您即将删除选择的优惠券，是否继续？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Posts the integer id list itself as the request body once the user confirms.
                mHttpUtil.post("/couponTrack/delete", checkArr_int, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            showSuccess(resultBean.msg);
                            // On success the nav delete icon comes back, the delete bar hides,
                            // select-all is cleared, and the list is reloaded from page 1.
                            setRightBarButtonImage(R.mipmap.icon_nav_dele);
                            deleteLayout.setVisibility(View.GONE);
                            isCheckAll = false;
                            checkAllBox.setChecked(false);
                            // Reset to page 1 so the reload replaces the list rather than
                            // appending to it.
                            currentPage = 1;
                            initData();
                            resetDataStatus();
                            isDel = 0;
                        } else {
                            showError(resultBean.msg);
                        }
                    }
                });
            }
        }, "取消");
    }

}
