/*
 * Paged list of activities, split by a two-button segment, with pull-to-refresh and load-more.
 * Every path ends in getActivities, which sends the selected segment index plus one as the status
 * along with the page counter, then replaces or extends dataList depending on whether page one was
 * requested. The adapter is pointed at dataList again after each response. Tapping a row opens the
 * detail screen with that row's id, and resuming while logged out sends the user to login.
 */
package com.cyrotro.ecp.fuctions.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.gjbigdata.mysegment.MySegmentListener;
import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.adapter.ActivityAdapter;
import com.cyrotro.ecp.fuctions.common.model.ActivityModel;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_center)
public class ActivityCenterActivity extends BaseActivity {

    @ViewInject(R.id.get_activity_list_view)
    private ListView activityView;
    private ActivityAdapter adapter;
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;
    private List<String> titles = new ArrayList<>();
    private List<ActivityModel> dataList = new ArrayList<>();
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;

    private final String TAG = "ActivityCenterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("活动中心");
        // Order matters: index 0 becomes status 1 and index 1 becomes status 2 in the requests
        // below.
        titles.add("正在进行");
        titles.add("已结束");
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                // Back to page one so the response replaces the previous segment's rows instead of
                // being appended to them.
                currentPage = 1;
                getActivities(segmentView.getSelectedIndex() + 1);
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                getActivities(segmentView.getSelectedIndex() + 1);
            }
        });

        adapter = new ActivityAdapter(mContext);
        // Shares the list object; since page one swaps in a new list, the response handler hands
        // it over again.
        adapter.mList = dataList;
        activityView.setAdapter(adapter);
        activityView.setEmptyView(no_data_layout);
        activityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AntiShakeUtils.isInvalidClick(view)) {
                    return;
                }
                Intent intent = new Intent(mContext, ActivityDetailActivity.class);
                // Position indexes dataList directly, the list the adapter shows.
                intent.putExtra("id",dataList.get(position).id);
                startActivity(intent);
            }
        });

        refresh();
    }

    /**
     * Reloads page one of the currently selected segment; used for the first load and for
     * pull-to-refresh.
     */
    private void refresh(){
        currentPage = 1;
        getActivities(segmentView.getSelectedIndex() + 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so returning while logged out opens login; finish keeps this
        // screen off the back stack.
        if (!MyApplication.getInstance().isLogin) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            finish();
        }
    }

    /**
     * activityStatus is 1 or 2 from the segment; region codes are sent empty and the page size
     * comes from Constants.
     */
    private void getActivities(int activityStatus){
        Map<String,Object> map = new HashMap<>();
        map.put("activityStatus", activityStatus);
        map.put("provinceCode","");
        map.put("cityCode","");
        map.put("countyCode","");
        map.put("pageSize", Constants.pageSize);
        map.put("pageNum",currentPage);
        mHttpUtil.get("/app/activity/list", map, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean response) {
                if (response.success) {
                    Log.i(TAG, "onRes: " + JSON.toJSONString(response.data));
                    List<ActivityModel> list = JSON.parseArray(JSON.toJSONString(response.data),ActivityModel.class);
                    // Page one discards earlier rows; later pages append, so with a page size of
                    // 10, page 2 brings rows 11 to 20.
                    if (currentPage == 1) {
                        dataList = list;
                    } else {
                        dataList.addAll(list);
                    }
                    // Load-more stays on only while pages remain: pageNum 2 of 3 enables it, 3 of
                    // 3 disables it.
                    if (response.pageNum < response.totalPages){
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (currentPage == 1) {
                        // Only a page-one load started by the pull gesture has a header to close;
                        // the initial and segment loads do not.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        }
                    }
                    if (currentPage > 1)  {
                        refreshLayout.finishLoadMore();
                    }
                    adapter.mList = dataList;
                    adapter.notifyDataSetChanged();
                } else {
                    showError(response.msg);
                    // Undoes the load-more increment so the same page is asked for again: a failed
                    // page 3 leaves the counter at 2.
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.finishLoadMore();
                    }
                }
                // Runs on both branches so a pull-down spinner stops even after an error.
                refreshLayout.finishRefresh();
            }
        });
    }
}
