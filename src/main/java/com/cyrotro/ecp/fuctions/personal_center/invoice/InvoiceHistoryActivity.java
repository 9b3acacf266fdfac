/*
 * Shows the user's invoicing history in three tabs (charging, parking, monthly), fetched page by
 * page from one endpoint that tells the tabs apart by a type parameter. Refresh, load-more, tab
 * changes and onResume all call getInvoice with the selected tab index. It shares currentPage and
 * historyLists with their callbacks, which merge each page into the list the adapter shows.
 * Tapping a row whose invoice has a url asks for confirmation and then hands the url to the system
 * viewer.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.gjbigdata.mysegment.MySegmentListener;
import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.InvoiceHistoryAdapter;
import com.cyrotro.ecp.fuctions.personal_center.invoice.Entity.InvoiceHistoryModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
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
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invoice_history)
public class InvoiceHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.invoice_history_layout)
    private ListView invoiceListView;
    private List<String> titles = new ArrayList<>();
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;

    /**
     * Rows behind both the adapter and the item clicks; replaced on page 1 and appended to on
     * later pages.
     */
    private List<InvoiceHistoryModel> historyLists = new ArrayList<>();
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;
    /**
     * Starts true so the first request runs without a loading indicator; set false after any
     * response.
     */
    private boolean isFirst = true;
    /**
     * 1-based page number; refresh sets it to 1, load-more raises it, and a failed later page
     * lowers it again.
     */
    private int currentPage = 1;
    private InvoiceHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("历史开票订单");
        titles.add("充电订单");
        titles.add("停车订单");
        titles.add("按月订单");
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        // A tab change resets paging and loads page 1 of that tab directly, not through the
        // refresh header.
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int newIndex) {
                tabClick(newIndex);
            }
        });

        mContext = this;
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                getInvoice(segmentView.getSelectedIndex());
            }
        });
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                currentPage++;
                getInvoice(segmentView.getSelectedIndex());
            }
        });

        adapter = new InvoiceHistoryAdapter(this);
        adapter.mList = historyLists;
        invoiceListView.setAdapter(adapter);
        invoiceListView.setEmptyView(no_data_layout);
        // Clicks go to onItemClick below, which reads historyLists by position.
        invoiceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes historyLists, which is the list the adapter was last given, so the
        // tapped row and the model match.
        final InvoiceHistoryModel im = historyLists.get(position);
        // Rows without a url do nothing; otherwise a confirm dialog opens, and only its confirm
        // button opens the url with ACTION_VIEW, leaving the system to choose the app.
        if (!TextUtils.isEmpty(im.url)) {
            MyUtil.showAlert(mContext, "提示", "您确定下载发票？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(im.url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(it);
                }
            }, "确定", null, "取消");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads page 1 of the selected tab through the refresh
        // listener.
        refreshLayout.autoRefresh();
    }

    /**
     * All three indexes take the same path; any other index loads nothing but still rebinds the
     * adapter.
     */
    private void tabClick(int index) {
        currentPage = 1;
        switch (index) {
            case 0:
                //充电订单
                getInvoice(index);
                break;
            case 1:
                //停车订单
                getInvoice(index);
                break;
            case 2:
                //按月订单
                getInvoice(index);
                break;
        }
        invoiceListView.setAdapter(adapter);
    }

    private void getInvoice(int type) {
        // The first request shows no loading indicator, every later one does.
        boolean isShowLoading = !isFirst;
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("pageSize", Constants.pageSize);
        // Tab index 0, 1 or 2 becomes type 1, 2 or 3; any other index sends no type.
        switch (type) {
            case 0:
                //充电订单
                params.put("type", 1);
                break;
            case 1:
                //停车订单
                params.put("type", 2);
                break;
            case 2:
                //按月订单
                params.put("type", 3);
                break;
        }
        mHttpUtil.get("/invoiceCon/listHistoryInvoice", params, new MyHttpListener(mContext, isShowLoading) {
            @Override
            public void onRes(ResultBean res) {
                isFirst = false;
                if (res.success) {
                    if (res.data != null) {
                        List list = JSON.parseArray(JSON.toJSONString(res.data), InvoiceHistoryModel.class);
                        // Page 1 replaces the list object, which is why the adapter is pointed at
                        // it again below.
                        if (currentPage == 1) {
                            historyLists = list;
                        } else {
                            historyLists.addAll(list);
                        }
                    }
                    // pageNum 1 of totalPages 2 turns load-more on; 2 of 2 turns it off.
                    if (res.pageNum < res.totalPages) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    // On success the header is stopped only for a page-1 load still showing it,
                    // and the footer only for later pages.
                    if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh();
                    }
                    if (currentPage > 1) {
                        refreshLayout.finishLoadMore();
                    }
                    adapter.mList = historyLists;
                    adapter.notifyDataSetChanged();

                } else {
                    showError(res.msg);
                    // On failure the header (or, for a later page, the footer) must be stopped
                    // here, or it keeps spinning; a failed page is asked for again next time.
                    refreshLayout.finishRefresh();
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.finishLoadMore();
                    }
                }

            }
        });
    }

}
