/*
 * Lists fault records in two tabs, pending and handled, with pull-to-refresh and paging. A tab
 * change, a pull and each resume all go through the refresh listener, which resets currentPage to
 * 1 and calls getIssues, while load-more raises currentPage first. getIssues sends the tab's
 * noticeStatus with the page number and size to /Record/list, then replaces or extends issues and
 * hands that list to the adapter. Tapping a row opens BrokenIssueDetailActivity with the record's
 * faultId and the tab as flagForPage.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.gjbigdata.mysegment.MySegmentListener;
import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter.BrokenIssueAdapter;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.BrokenIssueModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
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

@ContentView(R.layout.activity_broken_issue)
public class BrokenIssueActivity extends BaseActivity {

    @ViewInject(R.id.segment)
    private MySegmentView segmentView;
    @ViewInject(R.id.broken_issue_list)
    private ListView broken_issue_list;
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;
    private BrokenIssueAdapter adapter;

    /**
     * The selected tab, 0 for pending and 1 for handled. getIssues reads it to pick the query, and
     * the row click reads it to build flagForPage.
     */
    private int selectedIdx;

    private List<String> titles = new ArrayList<>();
    /**
     * The rows the adapter shows. A page-1 reply may replace this reference with a new list, so
     * the adapter's mList is reassigned after every load and the click handler always reads the
     * current list.
     */
    private List<BrokenIssueModel> issues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("故障记录");
        titles.add("待处理");
        titles.add("已处理");
        // Tab 0 is selected both on the view and in selectedIdx so that the two agree before the
        // first load.
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);
        selectedIdx = 0;
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                // The index is stored before autoRefresh so that getIssues, reached through the
                // refresh listener, queries the newly chosen tab. Both cases do the same thing:
                // reset to page 1 and refresh.
                selectedIdx = index;
                switch (index) {
                    case 0:
                        currentPage = 1;
                        refreshLayout.autoRefresh();
                        break;
                    case 1:
                        currentPage = 1;
                        refreshLayout.autoRefresh();
                        break;
                }
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull always starts again from the first page of the current tab.
                currentPage = 1;
                getIssues();
            }
        });
        // Load-more starts off and is switched on only after a list response reports
        // further pages.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request. On a refusal, the reply handler steps
                // it back again.
                currentPage ++;
                getIssues();
            }
        });
        adapter = new BrokenIssueAdapter(mContext);
        // The adapter and the activity share one list object until a page-1 reply swaps it.
        adapter.mList = issues;
        broken_issue_list.setAdapter(adapter);
        // The no-data layout takes the list's place whenever the adapter has no rows.
        broken_issue_list.setEmptyView(no_data_layout);
        broken_issue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mContext, BrokenIssueDetailActivity.class);
                Bundle bundle = new Bundle();
                // flagForPage is the tab index plus one. A row from the pending tab sends 1 and a
                // row from the handled tab sends 2, which the detail screen checks for its
                // read-only mode.
                bundle.putString("number", issues.get(position).faultId);
                bundle.putInt("flagForPage", selectedIdx + 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including from the detail screen, reloads page 1 of the
        // current tab through the refresh listener.
        refreshLayout.autoRefresh();
    }

    private void getIssues() {
        Map<String, Object> params = new HashMap<>();
        // pageNum is 1-based: a refresh sends 1 and each load-more sends the next number.
        params.put("pageNum", currentPage);
        params.put("pageSize", Constants.pageSize);
        if (selectedIdx == 0) {
            // noticeStatus 1 asks for the pending records.
            params.put("noticeStatus", 1);
            mHttpUtil.get("/Record/list", params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean result) {
                    if (result.success) {
                        if (result.data != null) {
                            List<BrokenIssueModel> newDatas = JSON.parseArray(JSON.toJSONString(result.data), BrokenIssueModel.class);
                            // Page 1 replaces the list and later pages append to it. For example,
                            // with 10 rows held and page 2 returning 10 more, the list grows to
                            // 20.
                            if (currentPage == 1) {
                                issues = newDatas;
                            } else {
                                issues.addAll(newDatas);
                            }
                        }
                        // Load-more stays on only while the server's pageNum is below totalPages.
                        // Page 2 of 3 keeps it on, and page 3 of 3 turns it off.
                        if (result.pageNum < result.totalPages) {
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // The header is closed only when a page-1 refresh is actually running.
                        // Replies for later pages close the footer instead.
                        if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        }
                        if (currentPage > 1) {
                            refreshLayout.finishLoadMore();
                        }
                        // The list is reassigned because issues may now be a different object from
                        // the one the adapter holds.
                        adapter.mList = issues;
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(result.msg);
                        // A refusal still closes the header, so a failed pull does not keep
                        // spinning.
                        refreshLayout.finishRefresh();
                        // A refused later page ends the footer and is asked again on the next pull.
                        if (currentPage > 1) {
                            currentPage--;
                            refreshLayout.finishLoadMore();
                        }
                    }
                }
            });
        } else {
            // The handled tab pages as the pending tab does. Its page 1 starts from an empty list,
            // so no pending record stays on it, even when the request is refused.
            params.put("noticeStatus", 2);
            mHttpUtil.get("/Record/list", params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean result) {
                    // The header and footer are both closed first, whichever one started the
                    // request, so neither keeps spinning after any reply.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (currentPage == 1) {
                        issues.clear();
                    }
                    if (result.success) {
                        if (result.data != null) {
                            List<BrokenIssueModel> newDatas = JSON.parseArray(JSON.toJSONString(result.data), BrokenIssueModel.class);
                            if (currentPage == 1) {
                                issues = newDatas;
                            } else {
                                issues.addAll(newDatas);
                            }
                        }
                        // This is the same pageNum against totalPages rule as the pending tab,
                        // written as one call.
                        refreshLayout.setEnableLoadMore(result.pageNum < result.totalPages);
                        adapter.mList = issues;
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(result.msg);
                        // The list is redrawn even on a refusal, because a page-1 request has
                        // already cleared issues above.
                        adapter.notifyDataSetChanged();
                        if (currentPage > 1) {
                            // The page number steps back so that the next load-more asks again for
                            // the page that was refused.
                            currentPage--;
                        }
                    }
                }
            });
        }
    }
}
