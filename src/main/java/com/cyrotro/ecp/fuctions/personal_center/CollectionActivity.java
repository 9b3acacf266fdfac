/*
 * Lists the user's favourite charging stations under a two-segment switch. Only the first segment
 * loads data; the second clears the list and shows a notice. Each onResume starts a
 * pull-to-refresh, which calls initData for segment 0. initData replaces colLists and hands the
 * new list to the adapter. Tapping a row fetches that station's details and opens
 * ChargeStationDetailActivity with them.
 */
package com.cyrotro.ecp.fuctions.personal_center;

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
import com.cyrotro.ecp.fuctions.charge.ChargeStationDetailActivity;
import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.fuctions.common.adapter.SearchCenterAdapter;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_collection)
public class CollectionActivity extends BaseActivity {
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.collection_layout)
    private ListView colListView;

    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;

    private List<String> titles = new ArrayList<>();
    private SearchCenterAdapter adapter;
    /**
     * Shared with the adapter through adapter.siteList. Clearing it in place empties the shown
     * list, but a new list must be assigned to the adapter again.
     */
    private List<Site> colLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("我的收藏");

        titles.add("充电站");
        titles.add("停车场");
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        // The listener is set after setSelectedIndex(0), so the first selection loads nothing; the
        // first load comes from onResume's autoRefresh.
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int segmentIndex) {
                switch(segmentIndex){
                    case 0:
                        initData();
                        break;
                    case 1:
                        // Clears in place rather than reassigning, because the adapter holds this
                        // same list object.
                        colLists.clear();
                        adapter.notifyDataSetChanged();
                        showInfo("暂未开发");
                        break;
                }
            }
        });

        adapter = new SearchCenterAdapter(mContext);
        adapter.siteList = colLists;
        colListView.setAdapter(adapter);
        // With an empty list, the no-data layout is shown instead of the rows.
        colListView.setEmptyView(no_data_layout);
        colListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (AntiShakeUtils.isInvalidClick(view)) {
                    return;
                }
                // The row id is used as the index into colLists.
                final Site site = colLists.get((int)id);
                Map<String ,Object> param = new HashMap<>();
                // site.id was copied from stationId in initData, so the detail request carries the
                // station id.
                param.put("lat",site.lat);
                param.put("lng",site.lng);
                param.put("id",site.id);
                mHttpUtil.post("/station/getStation", param, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean res) {
                        if (res.success) {
                            Site siteDetail = JSON.parseObject(JSON.toJSONString(res.data), Site.class);
                            Intent intent = new Intent(mContext, ChargeStationDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The detail Site travels as a Serializable extra under "siteInfo".
                            bundle.putSerializable("siteInfo", siteDetail);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            showError("获取站点的详细信息失败");
                        }
                    }
                });
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.i("refresh", "OnRefresh");
                switch (segmentView.getSelectedIndex()) {
                    case 0:
                        initData();
                        break;
                    case 1:
                        showInfo("暂未开发");
                        // Segment 1 makes no request, so the refresh header is closed here. For
                        // segment 0, initData closes it when the reply comes.
                        refreshLayout.finishRefresh();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the foreground, so the list is reloaded each time this
        // screen is shown again.
        refreshLayout.autoRefresh();
    }

    private void initData() {
        // No query parameters are sent.
        mHttpUtil.get("/favorites/list", null, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                // A reply that comes after the switch to the parking segment leaves it empty.
                if (segmentView.getSelectedIndex() != 0) {
                    refreshLayout.finishRefresh();
                    return;
                }
                if (res.success) {
                    if (res.data != null) {
                        // The reply is serialised and parsed again to get typed Site objects,
                        // replacing colLists with a new list.
                        colLists = JSON.parseArray(JSON.toJSONString(res.data), Site.class);
                        for (Site site : colLists){
                            if(site != null){
                                // Favourite entries carry the station id in stationId, and the
                                // click handler reads site.id.
                                site.id = site.stationId;
                            }
                        }
                        colLists = MyUtil.sortSiteByDistance(colLists);
                    } else {
                        // A success with no data gives an empty list, so the empty view shows.
                        colLists = new ArrayList<>();
                    }
                    refreshLayout.finishRefresh();
                    // colLists is now a new object, so the adapter must be pointed at it before it
                    // is notified.
                    adapter.siteList = colLists;
                    adapter.notifyDataSetChanged();
                } else {
                    showError(res.msg);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }
}
