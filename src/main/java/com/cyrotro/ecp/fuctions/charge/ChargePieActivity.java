/*
 * Shows the charging devices of one station in a pull-to-refresh list and lets the user filter
 * them by name. The station id and name come from the launching intent's extras. Every fetch goes
 * through getCdzList, whether it starts on resume, on a pull-down or on Enter in the search box.
 * getCdzList sends the id and the trimmed search text to /device/list and swaps the result into
 * the adapter.
 */
package com.cyrotro.ecp.fuctions.charge;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.adapter.CdzAdapter;
import com.cyrotro.ecp.fuctions.charge.model.CdzModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_charge_pie)
public class ChargePieActivity extends BaseActivity {

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.search_text)
    private EditText searchEt;
    @ViewInject(R.id.cdz_list_view)
    private ListView cdzListView;
    @ViewInject(R.id.no_data_layout)
    private RelativeLayout no_data_layout;

    private CdzAdapter adapter;
    private InputMethodManager manager;
    /**
     * lists backs the adapter and is replaced, not changed in place, on each response, so the
     * adapter must be pointed at the new instance every time.
     */
    private List<CdzModel> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEt.setFocusable(true);
        searchEt.setFocusableInTouchMode(true);
        searchEt.requestFocus();
        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a fetch, so one press loads once;
                // returning true consumes the event so the field never receives the Enter.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(searchEt.getApplicationWindowToken(), 0);
                    }
                    getCdzList();
                    return true;
                }
                return false;
            }
        });

        adapter = new CdzAdapter(this);
        adapter.mList = lists;
        cdzListView.setAdapter(adapter);
        // The list view shows no_data_layout instead of rows whenever the adapter reports zero
        // items, including before the first response arrives.
        cdzListView.setEmptyView(no_data_layout);

        initNavigationBar();

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.i("refresh", "OnRefresh");
                getCdzList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting a refresh here fires the OnRefresh listener, so the list is reloaded every time
        // the screen comes back into view.
        refreshLayout.autoRefresh();
    }

    /* 获取充电桩列表 */
    private void getCdzList() {
        // The title and stationId are reread from the extras on every fetch; an absent id reads as
        // 0 through Bundle.getInt.
        Bundle bundle = getIntent().getExtras();
        final int stationId = bundle.getInt("id");
        final String name = bundle.getString("stationName");
        setActivityTitle(name);
        Map<String, Object> map = new HashMap<>();
        map.put("stationId",stationId);
        // An empty search box sends an empty deviceName, and a value like "  A1 " is sent as "A1".
        map.put("deviceName",searchEt.getText().toString().trim());
        mHttpUtil.get("/device/list", map, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                   if (resultBean.data != null){
                       lists = JSON.parseArray(JSON.toJSONString(resultBean.data),CdzModel.class);
                   }else {
                       lists = new ArrayList<>();
                   }
                   // Reassigning mList is required because lists now refers to a new object; a
                   // null data field yields an empty list, which brings up the empty view.
                   adapter.mList = lists;
                   adapter.stationName = name;
                   adapter.notifyDataSetChanged();
                }else {
                    showError(resultBean.msg);
                }
                // Runs on both outcomes so the refresh header stops even when the request fails.
                refreshLayout.finishRefresh();
            }
        });
    }

}
