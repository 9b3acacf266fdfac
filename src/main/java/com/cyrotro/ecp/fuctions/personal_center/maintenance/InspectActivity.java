/*
 * Shows a paged list of records from the "/PatrolCheck/list" endpoint with pull-to-refresh and
 * load-more on a SmartRefreshLayout. Tapping a row opens InspectDetailActivity for that record,
 * and the right bar button opens it for a new one. Every onResume calls autoRefresh, whose refresh
 * listener sets the inherited currentPage to 1 and calls getIssues; the load-more listener raises
 * currentPage and calls getIssues again. getIssues replaces or extends the shared issues list and
 * reassigns it to the adapter, so rows, adapter and click handler read the same data.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter.InspectIssueAdapter;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectIssueModel;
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

@ContentView(R.layout.activity_inspect)
public class InspectActivity extends BaseActivity {

    @ViewInject(R.id.inspect_issue_list)
    private ListView inspect_issue_list;
    private InspectIssueAdapter adapter;

    /**
     * Shared by the adapter and the item click handler. Page 1 replaces it with a freshly parsed
     * list and later pages append to it, and getIssues then reassigns adapter.mList so both keep
     * pointing at one list.
     */
    private List<InspectIssueModel> issues = new ArrayList<>();

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        setActivityTitle("巡检记录");
        setRightBarButtonImage(R.mipmap.icon_nav_add);

        // The adapter starts on the same empty list, so the empty view set below is visible until
        // the first page loads.
        adapter = new InspectIssueAdapter(mContext);
        adapter.mList = issues;
        inspect_issue_list.setAdapter(adapter);
        inspect_issue_list.setEmptyView(no_data_layout);

        // Takes the tapped record from issues by position and sends its patrolId with isAdd false,
        // so the detail screen shows that existing record.
        inspect_issue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, InspectDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("patrolId", issues.get(position).patrolId);
                bundle.putBoolean("isAdd", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.i("refresh", "OnRefresh");
                // Every pull or autoRefresh starts again from page 1, which makes getIssues
                // replace the list rather than add to it.
                currentPage = 1;
                getIssues();
            }
        });
        // Kept off until a response shows that more pages remain after the one received.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request is sent; getIssues lowers it again if the server
                // refuses the page.
                currentPage++;
                getIssues();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page whenever the screen returns to the front, such as after saving a
        // record in the detail screen, through the refresh listener set in onCreate.
        refreshLayout.autoRefresh();
    }

    /**
     * Asks for page currentPage with Constants.pageSize rows and applies the response in the
     * callback.
     */
    private void getIssues(){
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", currentPage);
        param.put("pageSize", Constants.pageSize);

        mHttpUtil.get("/PatrolCheck/list", param, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean rb) {
                if (rb.success) {
                    if (rb.data != null) {
                        // Serializes the untyped data to JSON text and parses it back as typed
                        // models.
                        List<InspectIssueModel> is = JSON.parseArray(JSON.toJSONString(rb.data), InspectIssueModel.class);
                        if (currentPage == 1) {
                            issues = is;
                        } else {
                            issues.addAll(is);
                        }
                    }

                    // With pageNum 1 and totalPages 2 load-more is enabled; with pageNum 2 and
                    // totalPages 2 it is disabled and the footer stops offering pages.
                    if (rb.pageNum < rb.totalPages) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    // Ends the header only if a page-1 refresh is actually in progress.
                    if (currentPage == 1 && refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh();
                    }
                    if (currentPage > 1) {
                        refreshLayout.finishLoadMore();
                    }
                    // Required because page 1 replaced issues with a new list object; otherwise
                    // the adapter would still hold the previous one. It runs even when data was
                    // null, redrawing the same rows.
                    adapter.mList = issues;
                    adapter.notifyDataSetChanged();
                } else {
                    showError(rb.msg);
                    refreshLayout.finishRefresh();
                    // A refused later page ends the footer and is asked again on the next pull.
                    if (currentPage > 1) {
                        currentPage--;
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Opens the detail screen with isAdd true and no patrolId, for entering a new record.
     */
    @Override
    public void rightBarButtonClicked(View button) {
        super.rightBarButtonClicked(button);
        Intent intent = new Intent(mContext, InspectDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAdd", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
