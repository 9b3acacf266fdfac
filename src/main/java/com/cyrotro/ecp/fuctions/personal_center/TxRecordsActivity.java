/*
 * Paged list of transaction records loaded from /customerUserInfo/getTransDetail into a ListView.
 * Pull-down sets currentPage to 1 and pull-up increments it, and both then call getTxRecords. Its
 * reply either replaces txLists (page 1) or appends to it, then refreshes the adapter. onResume
 * starts an automatic refresh, so every return to the screen reloads from the first page, and
 * load-more stays enabled only while the server reports further pages.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.TxRecordsAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.TxRecords;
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

@ContentView(R.layout.activity_tx_records)
public class TxRecordsActivity extends BaseActivity {

	@ViewInject(R.id.refresh_layout)
	private RefreshLayout refreshLayout;
	
	@ViewInject(R.id.tx_records_list)
	private ListView txListView;
	private TxRecordsAdapter adapter;
	
	@ViewInject(R.id.no_data_layout)
	private RelativeLayout no_data_layout;
	
	/**
	 * Shared with the adapter through adapter.mList; a first-page reply swaps in a new list
	 * object, so the adapter must be handed it again.
	 */
	private List<TxRecords> txLists = new ArrayList<>();
	
	/**
	 * One-based page number; load-more raises it before the request, so the reply handler sees the
	 * page it asked for.
	 */
	private int currentPage = 1;
	
	private boolean isPersonalAccount = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNavigationBar();
		setActivityTitle("交易记录");
		
		//下拉刷新
		refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				Log.i("refresh", "OnRefresh");
				currentPage = 1;
				getTxRecords();
			}
		});
		
		//上拉加载
		refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				currentPage +=1;
				getTxRecords();
			}
		});
		
		adapter = new TxRecordsAdapter(this, R.layout.layout_tx_record_sub);
		adapter.mList = txLists;
		txListView.setAdapter(adapter);
		txListView.setEmptyView(no_data_layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// autoRefresh runs the refresh listener above, so the list starts again from page 1 on
		// each resume.
		refreshLayout.autoRefresh();
	}

	private void getTxRecords() {
		Map<String, Object> params = new HashMap<>();
		params.put("pageNum", currentPage);
		params.put("pageSize", Constants.pageSize);
		mHttpUtil.get("/customerUserInfo/getTransDetail", params, new MyHttpListener(mContext, false) {
			@Override
			public void onRes(ResultBean res) {
				if (res.success) {
					// res.data is serialized back to JSON text and parsed again to get typed
					// TxRecords objects.
					List<TxRecords> list = JSON.parseArray(JSON.toJSONString(res.data), TxRecords.class);
					if (currentPage == 1) {
						txLists = list;
					} else {
						txLists.addAll(list);
					}
					// For example, pageNum 2 of totalPages 3 keeps the footer active; at 3 of 3 no
					// further load-more can start.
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
					// Needed because the page-1 branch replaced the list object the adapter held.
					adapter.mList = txLists;
					adapter.notifyDataSetChanged();
				}else {
					showError(res.msg);
					// A failed later page ends its footer and is asked for again on the next load-more.
					if (currentPage > 1) {
						refreshLayout.finishLoadMore();
						currentPage--;
					}
				}
				// Called after success and failure alike, so the header never stays in its
				// refreshing state.
				refreshLayout.finishRefresh();
			}
		});
	}
}
