/*
 * Lists the user's orders that can be invoiced, in three tabs (charging, parking, monthly), and
 * loads them page by page from the server. Every load goes through getInvoice, which reads the
 * selected tab, the two date labels and the station filter list, and sends them to the endpoint
 * for that tab. Pull-to-refresh, the filter buttons, tab changes and onResume all end in a page-1
 * reload through autoRefresh. The fields currentPage, invoiceLists and filterModels are shared
 * between these handlers and the network callbacks, and each page-1 load also rebuilds the station
 * filter list.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gjbigdata.mysegment.MySegmentListener;
import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.adapter.FilterDisplayAdapter;
import com.cyrotro.ecp.fuctions.charge.model.LEFilterDisplayModel;
import com.cyrotro.ecp.fuctions.personal_center.adapter.InvoiceAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.InvoiceModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.DateUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invoice)
public class InvoiceActivity extends BaseActivity {

    @ViewInject(R.id.invoice_layout)
    private ListView invoiceListView;
    /**
     * Segment labels; their order fixes the tab indexes 0, 1 and 2 that getInvoice, filterAction
     * and timeSelect test.
     */
    private List<String> titles = new ArrayList<>();
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;

    /**
     * Rows shown by the adapter; a page-1 load replaces this list object and later pages append to
     * it, so the adapter must be pointed at it again after each load.
     */
    private List<InvoiceModel> invoiceLists = new ArrayList<>();
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;
    private Context mContext;
    private boolean isFirst = true;
    /**
     * 1-based page number sent as pageNum; refresh sets it to 1, load-more raises it, and a failed
     * later page lowers it again.
     */
    private int currentPage = 1;
    private InvoiceAdapter adapter;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.time_end_tv)
    private TextView time_end_tv;
    @ViewInject(R.id.filter_bg_view)
    private ViewGroup filter_bg_view;
    //时间选择器
    private TimePickerView timePickerView;
    //站点列表
    @ViewInject(R.id.filter_list_view)
    private ListView filter_list_view;
    @ViewInject(R.id.site_title_tv)
    private TextView site_title_tv;
    private FilterDisplayAdapter filterAdapter;
    /**
     * Station filter entries, null until the first station list arrives; index 0 is the added
     * all-stations entry with an empty stationId.
     */
    private List<LEFilterDisplayModel> filterModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("电子发票");
        setRightBarButtonText("开票历史");
        titles.add("充电订单");
        titles.add("停车订单");
        titles.add("按月订单");
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        // A tab change clears the dates and the station choice before reloading, so filters chosen
        // on one tab do not carry over to another.
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int newIndex) {
                clearAction(null);
            }
        });

        mContext = this;
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                getInvoice();
            }
        });
        // Load-more stays off until a response reports pages beyond the current one.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                currentPage++;
                getInvoice();
            }
        });

        adapter = new InvoiceAdapter(this);
        adapter.flag = 0;
        adapter.mList = invoiceLists;
        invoiceListView.setAdapter(adapter);
        // When the adapter has no rows, the no-data layout is shown instead of the list.
        invoiceListView.setEmptyView(no_data_layout);
    }


    /**
     * Opens the filter panel; the monthly tab has no station filter, so its title and list are
     * hidden there and only the dates apply.
     */
    @Event({R.id.site_view})
    private void filterAction(View v) {
        filter_bg_view.setVisibility(View.VISIBLE);
        if (segmentView.getSelectedIndex() == 2) {
            site_title_tv.setVisibility(View.GONE);
            filter_list_view.setVisibility(View.GONE);
        } else {
            site_title_tv.setVisibility(View.VISIBLE);
            filter_list_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets both date labels to their placeholder text, which getInvoice turns into empty
     * strings, unselects every station entry including the all-stations one, and reloads page 1;
     * also run on every tab change.
     */
    @Event({R.id.bottom_cancel_tv})
    private void clearAction(View v) {
        time_tv.setText("开始时间");
        time_end_tv.setText("结束时间");

        if (filterModels != null) {
            for (LEFilterDisplayModel filterDisplayModel : filterModels) {
                filterDisplayModel.isSelected = false;
            }
            // filterAdapter is created in the same callback that assigns filterModels, so it
            // exists whenever this branch runs.
            filterAdapter.notifyDataSetChanged();
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Closes the panel and reloads page 1 with the chosen dates and station.
     */
    @Event({R.id.bottom_ok_tv})
    private void okFilterAction(View v) {
        filter_bg_view.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
    }

    /**
     * Opens a picker for whichever label was tapped and writes the chosen date into that same
     * view.
     */
    @Event({R.id.time_tv, R.id.time_end_tv})
    private void timeSelect(final View v) {
        // The setType flags stand for year, month, day, hour, minute and second; the day column is
        // dropped on the monthly tab.
        boolean isShowDay = segmentView.getSelectedIndex() != 2;
        timePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View selectedView) {//选中事件回调
                System.out.println("time = " + date.getTime());
                // The format is chosen when the user confirms, not when the picker opens: yyyy-MM
                // on the monthly tab, yyyy-MM-dd on the others.
                String time = DateUtil.getStringByDate(date, segmentView.getSelectedIndex() == 2 ? "yyyy-MM" : "yyyy-MM-dd");
                ((TextView) v).setText(time);
            }
        }).setType(new boolean[]{true, true, isShowDay, false, false, false}).isDialog(true).build();
        timePickerView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, page 1 is reloaded through the refresh
        // listener.
        refreshLayout.autoRefresh();
    }

    @Override
    public void rightBarButtonClicked(View v) {
        // Opens the invoicing history screen from the right navigation button.
        Intent intent = new Intent(mContext, InvoiceHistoryActivity.class);
        startActivity(intent);
    }

    private void tabClick() {
        currentPage = 1;
        getInvoice();
        invoiceListView.setAdapter(adapter);
    }

    /**
     * Builds the query from the current page, tab, date labels and station choice, fetches one
     * page and merges it into invoiceLists; on page 1 it also refetches the station list for the
     * filter panel.
     */
    private void getInvoice() {
        // Captured once so each returned row is tagged with the tab that asked for it, even if the
        // user switches tabs before the response arrives.
        final int type = segmentView.getSelectedIndex();
        Map<String, Object> params = new HashMap<>();
        String url = "";
        params.put("pageNum", currentPage);
        params.put("pageSize", Constants.pageSize);
        // Index 0 is charging, 1 parking and 2 monthly; any other index leaves url empty.
        switch (type) {
            case 0:
                //充电订单
                url = "/apporder/chargelist";
                break;
            case 1:
                //停车订单
                url = "/apporder/parklist";
                break;
            case 2:
                //按月订单
                url = "/apporder/listByMonth";
                break;
        }
        //按月字段是monthStr
        params.put("queryStartDate", "开始时间".equals(time_tv.getText().toString()) ? "" : time_tv.getText().toString());
        params.put("monthStr", "开始时间".equals(time_tv.getText().toString()) ? "" : time_tv.getText().toString());
        params.put("queryEndDate", "结束时间".equals(time_end_tv.getText().toString()) ? "" : time_end_tv.getText().toString());
        params.put("endMonthStr", "结束时间".equals(time_end_tv.getText().toString()) ? "" : time_end_tv.getText().toString());
        // The first entry marked selected, in list order, supplies the id; with no list yet or
        // nothing selected, as right after clearAction, an empty id is sent.
        String stationId = "";
        if (filterModels != null) {
            for (LEFilterDisplayModel model : filterModels) {
                if (model.isSelected) {
                    //全部传空字符串
                    stationId = model.stationId;
                    break;
                }
            }
        }
        params.put("stationId", stationId);
        Log.i("gj_app", params.toString());

        mHttpUtil.get(url, params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                isFirst = false;
                // The refresh header is stopped as soon as any response arrives, whether it
                // succeeded or not.
                refreshLayout.finishRefresh();
                if (res.success) {
                    if (res.data != null) {
                        // The response data is serialised again and parsed into models, and each
                        // model gets the tab index captured above.
                        List<InvoiceModel> list = JSON.parseArray(JSON.toJSONString(res.data), InvoiceModel.class);
                        for (InvoiceModel invoiceModel : list) {
                            invoiceModel.type = type;
                        }
                        // Page 1 replaces the list while later pages append, so with 10-row pages
                        // two loads give 20 rows.
                        if (currentPage == 1) {
                            invoiceLists = list;
                        } else {
                            invoiceLists.addAll(list);
                        }
                    }
                    // With pageNum 2 of totalPages 3 load-more stays on; at 3 of 3 it is switched
                    // off.
                    if (res.pageNum < res.totalPages) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh();
                    }
                    if (currentPage > 1) {
                        refreshLayout.finishLoadMore();
                    }
                    // Reassigned because a page-1 load replaced invoiceLists with a new list
                    // object.
                    adapter.mList = invoiceLists;
                    adapter.notifyDataSetChanged();

                } else {
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.finishLoadMore();
                    }
                    showError(res.msg);
                }

            }
        });
        // The station list is refetched only with page 1, from the charging station endpoint for
        // tabs 0 and 2 and from the parking one for tab 1. The params above were already built, so
        // the request just sent keeps the old station choice while the rebuilt list starts again
        // at all stations.
        if (currentPage == 1) {
            if (segmentView.getSelectedIndex() == 0 || segmentView.getSelectedIndex() == 2) {
                mHttpUtil.get("station/listStationByUser", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean res) {
                        if (res.success) {
                            // The all-stations entry comes first and preselected, with an empty id
                            // so getInvoice sends no station restriction.
                            LEFilterDisplayModel allSiteModel = new LEFilterDisplayModel();
                            allSiteModel.stationName = "全部站点";
                            allSiteModel.stationId = "";
                            allSiteModel.isSelected = true;
                            filterModels = new ArrayList<>();
                            filterModels.add(allSiteModel);

                            // Server stations follow it, all unselected; a new adapter is bound
                            // because filterModels is now a new list.
                            List<LEFilterDisplayModel> models = JSON.parseArray(JSON.toJSONString(res.data), LEFilterDisplayModel.class);
                            for (LEFilterDisplayModel model : models) {
                                model.isSelected = false;
                            }
                            filterModels.addAll(models);

                            filterAdapter = new FilterDisplayAdapter(mContext, filterModels);
                            filter_list_view.setAdapter(filterAdapter);

                        }
                    }
                });
            } else {
                // Same rebuild as above, but from the parking station endpoint used by tab 1.
                mHttpUtil.get("app/parking/listStationByUser", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean res) {
                        if (res.success) {
                            LEFilterDisplayModel allSiteModel = new LEFilterDisplayModel();
                            allSiteModel.stationName = "全部站点";
                            allSiteModel.stationId = "";
                            allSiteModel.isSelected = true;
                            filterModels = new ArrayList<>();
                            filterModels.add(allSiteModel);

                            List<LEFilterDisplayModel> models = JSON.parseArray(JSON.toJSONString(res.data), LEFilterDisplayModel.class);
                            for (LEFilterDisplayModel model : models) {
                                model.isSelected = false;
                            }
                            filterModels.addAll(models);

                            filterAdapter = new FilterDisplayAdapter(mContext, filterModels);
                            filter_list_view.setAdapter(filterAdapter);

                        }
                    }
                });
            }
        }
    }

}
