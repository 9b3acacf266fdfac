/*
 * Searches and lists charging stations in three segments: all stations from the server, the user's
 * favorites from the server, and search history from a local store. Changing the segment, pulling
 * to refresh, pressing Enter in the search box or resuming the screen each reload the current
 * segment through switchSearch, and each loader replaces lists and hands it to the adapter. A
 * filter panel built from the asset filters.json collects selected options into filterMap, which
 * only the all-stations request sends. Tapping a row fetches that station's details and opens
 * ChargeStationDetailActivity with them.
 */
package com.cyrotro.ecp.fuctions.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gjbigdata.mysegment.MySegmentListener;
import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.ChargeStationDetailActivity;
import com.cyrotro.ecp.fuctions.charge.adapter.FilterListAdapter;
import com.cyrotro.ecp.fuctions.charge.model.LEFilterDisplayModel;
import com.cyrotro.ecp.fuctions.charge.model.LEFilterListModel;
import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.fuctions.common.adapter.SearchCenterAdapter;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.GetJsonDataUtil;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class StationListActivity extends BaseActivity {
    @ViewInject(R.id.search_list_layout)
    private ListView                    searchListView;
    @ViewInject(R.id.search_text)
    private EditText                    searchText;
    @ViewInject(R.id.segment)
    private MySegmentView               segmentView;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout   refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;

    private SearchCenterAdapter adapter;

    /**
     * The order of these titles fixes segment indices 0, 1 and 2, which match the cases in
     * switchSearch.
     */
    List<String> titles = new ArrayList<>();

    /**
     * The list currently on screen; it is always the same object as adapter.siteList, and row taps
     * index into it, so the two are reassigned together.
     */
    private List<Site> lists    = new ArrayList<>();
    private List<Site> colLists = new ArrayList<>();

    private InputMethodManager manager;
    /**
     * The selected segment; refreshes and onResume reload this one.
     */
    private int                currentIndex = 0;
    private Site end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titles.add("全部");
        titles.add("我的收藏");
        titles.add("历史站点");
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                // The box is cleared before reloading so the new segment does not use the old
                // segment's query.
                searchText.setText("");
                currentIndex = index;
                switchSearch(index);
                // The filter button is shown only on the all-stations segment, because only
                // getSiteList sends filterMap.
                if (index > 0) {
                    filter_tv.setVisibility(View.GONE);
                } else {
                    filter_tv.setVisibility(View.VISIBLE);
                }
            }
        });

        searchText.setHint("查找充电站");

        manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        adapter = new SearchCenterAdapter(mContext);
        adapter.siteList = lists;
        searchListView.setAdapter(adapter);
        searchListView.setEmptyView(no_data_layout);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Repeated fast taps on a row are dropped here so the detail request is not sent
                // twice.
                if (AntiShakeUtils.isInvalidClick(view))
                    return;
                // The row id is used as an index into lists, the same list the adapter is showing.
                end = lists.get((int) l);
                //获取充电站的信息
                Map<String, Object> map = new HashMap<>();
                // Only the tapped site's position and id are sent; the full station comes back
                // from the server and is passed on as the serialized extra "siteInfo".
                map.put("lat", end.lat);
                map.put("lng", end.lng);
                map.put("id", end.id);
                mHttpUtil.post("/station/getStation", map, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resBean) {
                        if (resBean.success) {
                            Site s = JSON.parseObject(JSON.toJSONString(resBean.data), Site.class);
                            Intent intent = new Intent(StationListActivity.this, ChargeStationDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("siteInfo", s);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            showError("获取站点的详细信息失败");
                        }
                    }
                });
            }
        });

        // Only installs the Enter-key handler on the search box; no search is run here.
        search();

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.i("refresh", "OnRefresh");
                // A refresh, whether pulled or started by autoRefresh, reloads the current
                // segment.
                switchSearch(currentIndex);
            }
        });

        // The selection state lives in the isSelected flags of these parsed objects, which the
        // adapter shows and clearAction and okFilterAction read.
        filterModels = generateInfoList();
        filterAdapter = new FilterListAdapter(mContext);
        filterAdapter.mList = filterModels;
        System.out.println("lv = " + filter_list_view);
        filter_list_view.setAdapter(filterAdapter);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

        // A caller passing a "filter" extra greater than 0 gets the filter panel open right away.
        int filter = getIntent().getIntExtra("filter", 0);
        if (filter > 0) {
            showFilterView(null);
        }

    }

    //*****************  筛选  ****************//
    @ViewInject(R.id.filter_tv)
    private TextView filter_tv;

    @ViewInject(R.id.filter_bg_view)
    private ViewGroup filter_bg_view;
    @ViewInject(R.id.filter_list_view)
    private ListView  filter_list_view;

    private FilterListAdapter  filterAdapter;
    private List<LEFilterListModel> filterModels;
    /**
     * Null means no filtering; otherwise its entries are merged into the all-stations request.
     */
    private Map<String, Object>      filterMap;

    private List<LEFilterListModel> generateInfoList() {
        // 从 filters.json 生成筛选的对象
        GetJsonDataUtil util  = new GetJsonDataUtil();
        String          json  = util.getJson(mContext, "filters.json");
        return JSON.parseArray(json, LEFilterListModel.class);
    }

    @Event(R.id.filter_tv)
    private void showFilterView(View v) {
        filter_bg_view.setVisibility(View.VISIBLE);
    }

    @Event(R.id.clear)
    private void clearAction(View v) {
        // Every option is cleared and filterMap dropped, then the all-stations list is reloaded
        // directly; the panel stays open.
        for (LEFilterListModel m : filterModels) {
            for (LEFilterDisplayModel sub : m.items) {
                sub.isSelected = false;
            }
        }
        filterAdapter.notifyDataSetChanged();
        filterMap = null;
        getSiteList();
    }

    @Event(R.id.ok)
    private void okFilterAction(View v) {
        filter_bg_view.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<>();
        // Each filter group adds at most one entry, keyed by the group's key and holding the
        // stationName of its selected option; if several options are selected, the last one in the
        // list wins, and groups with none are left out.
        for (LEFilterListModel m : filterModels) {
            String value = null;
            for (LEFilterDisplayModel sub : m.items) {
                if (sub.isSelected) {
                    value = sub.stationName;
                }
            }
            if (value != null) {
                // The distance label has its unit removed, so "5km" is sent as "5".
                if ("distance".equals(m.key)) {
                    value = value.replace("km", "");
                }
                params.put(m.key, value);
            }
        }
        filterMap = params;
        // This reaches the server through the refresh listener and switchSearch, so the filter is
        // applied only while the all-stations segment is current.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!MyApplication.getInstance().isLogin) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            finish();
        } else {
            switchSearch(currentIndex);
        }
    }

    @Event(R.id.goback)
    private void goBack(View v) {
        onBackPressed();
    }

    private void search() {
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter is handled; the key-up and every other key return
                // false and pass through.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    handled = true;
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                    }
                    // The keyboard is hidden first, then a refresh reloads the current segment
                    // using the text now in the box.
                    refreshLayout.autoRefresh();
                }
                return handled;
            }
        });
    }

    private void switchSearch(int index) {
        // Indices other than 0 to 2 load nothing, and the refresh indicator is left running.
        switch (index) {
            case 0:
                this.getSiteList();
                break;
            case 1:
                this.getMyCol();
                break;
            case 2:
                this.getSiteHistory();
                break;
        }
    }

    //获取充电站列表
    private void getSiteList() {
        Map<String, Object> map = new HashMap<>();
        // Position comes from Constants.pickedLat and pickedLng; the key "serach" carries the
        // trimmed text of the search box.
        map.put("lat", Constants.pickedLat);
        map.put("lng", Constants.pickedLng);
        map.put("serach", searchText.getText().toString().trim());
        map.put("stationType", 1);              //1 充电站
        // The filter entries are added last, so a filter key equal to a base key replaces its
        // value.
        if (filterMap != null) {
            map.putAll(filterMap);
        }
        mHttpUtil.get("/station/listStation", map, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resBean) {
                if (resBean.success) {

                    if (resBean.data != null) {
                        // Parsed into Site objects, then ordered by MyUtil.sortSiteByDistance.
                        lists = JSON.parseArray(JSON.toJSONString(resBean.data), Site.class);
                        lists = MyUtil.sortSiteByDistance(lists);
                    } else {
                        lists = new ArrayList<>();
                    }
                    adapter.siteList = lists;
                    adapter.notifyDataSetChanged();
                }
                // Called on failure too; in that case lists and the adapter keep what they showed
                // before.
                refreshLayout.finishRefresh();
            }
        });
    }

    //获取充电站收藏
    private void getMyCol() {
        mHttpUtil.get("/favorites/list", null, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resBean) {
                if (resBean.success) {
                    if (null != resBean.data) {
                        lists = JSON.parseArray(JSON.toJSONString(resBean.data), Site.class);
                        for (Site s : lists) {
                            if (s != null) {
                                // Favorites carry the station's id in stationId, so copying it
                                // into id lets a row tap send the right id to /station/getStation.
                                s.id = s.stationId;
                            }
                        }
                    } else {
                        lists = new ArrayList<>();
                    }
                    // The sort also runs when the list is empty.
                    lists = MyUtil.sortSiteByDistance(lists);
                    adapter.siteList = lists;
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    //获取充电桩搜索历史
    private void getSiteHistory() {
        // Read locally using the trimmed search text, with no network call, so the refresh
        // finishes at once; a null result becomes an empty list.
        List<Site> history = MyUtil.getSearchHistoryInDb(searchText.getText().toString().trim());
        if (history != null) {
            lists = history;
            lists = MyUtil.sortSiteByDistance(lists);
        } else {
            lists = new ArrayList<>();
        }
        refreshLayout.finishRefresh();
        adapter.siteList = lists;
        adapter.notifyDataSetChanged();
    }
}
