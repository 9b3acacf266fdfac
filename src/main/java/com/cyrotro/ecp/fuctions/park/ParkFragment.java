/*
 * Lists the parking lots near the user's location and opens a payment panel for the tapped one.
 * getParkList requests the lots once when the view is created and refills rows in place. Each row
 * keeps the lot's parkNum beside the two shown texts, so the click handler can hand it to
 * ParkPopView. Tapping requires login; logged-out users go to LoginActivity instead.
 */
package com.cyrotro.ecp.fuctions.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.park.parkpopview.ParkPopView;
import com.cyrotro.ecp.utils.baseactivity.BaseFragment;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 停车 tab: the parking lots around the user; tapping one opens ParkPopView to pay its temporary
 * parking by plate.
 */
@ContentView(R.layout.fragment_park)
public class ParkFragment extends BaseFragment {
    private View view;
    private Context mContext;

    @ViewInject(R.id.park_lv)
    private ListView park_lv;
    @ViewInject(R.id.park_empty_tv)
    private TextView park_empty_tv;
    @ViewInject(R.id.park_pop_view)
    private ParkPopView park_pop_view;

    /**
     * parkName and info are shown, parkNum stays hidden; refilled in place because the adapter
     * keeps this list.
     */
    private List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = x.view().inject(this, inflater, container);
        mContext = getActivity();

        adapter = new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                new String[]{"parkName", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        park_lv.setAdapter(adapter);
        // The empty text shows whenever rows is empty: before the first answer, after a failed
        // first load, or when no lot is near.
        park_lv.setEmptyView(park_empty_tv);
        park_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!MyApplication.getInstance().isLogin) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    return;
                }
                // The tapped position indexes rows directly, since list and adapter share order;
                // the number is set before the panel refreshes and shows.
                park_pop_view.setParkNum(rows.get(i).get("parkNum"));
                park_pop_view.refresh();
                park_pop_view.show();
            }
        });

        getParkList();
        return view;
    }

    //获取附近的停车场
    private void getParkList() {
        Map<String, Object> params = new HashMap<>();
        // Uses the user's own location, not a picked point.
        params.put("lat", Constants.Lat);
        params.put("lng", Constants.Lng);
        mHttpUtil.get("app/parking/list", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // Cleared only on success, so a failed request keeps the previous rows; null
                    // data empties the list.
                    rows.clear();
                    if (resultBean.data != null) {
                        JSONArray parks = JSON.parseArray(JSON.toJSONString(resultBean.data));
                        for (int i = 0; i < parks.size(); i++) {
                            JSONObject park = parks.getJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("parkNum", park.getString("parkNum"));
                            row.put("parkName", park.getString("name"));
                            String address = park.getString("address");
                            // Example: address "A", freeSpaces 3, spaces 20 gives "A  空闲车位 3/20";
                            // a null address leaves only the spaces part, and missing counts read
                            // as 0.
                            row.put("info", (address == null ? "" : address) + "  空闲车位 "
                                    + park.getIntValue("freeSpaces") + "/" + park.getIntValue("spaces"));
                            rows.add(row);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }
}
