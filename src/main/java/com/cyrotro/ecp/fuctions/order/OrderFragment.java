/*
 * Shows the user's orders as a paged, pull-to-refresh list with two tabs, charge orders and
 * parking orders, plus a filter panel for a date range and a station. Every load goes through
 * getOrders, which reads the current page, the date labels and the selected station and requests
 * one page from the selected tab's endpoint; on a first-page load it also rebuilds the station
 * list. dataSuccess then replaces or extends the shared orders list and decides whether load-more
 * stays on. Pull-to-refresh, tab switches, the filter buttons, onResume and a RefreshEvent on
 * EventBus all end in a page-1 reload, while row buttons start, stop, cancel or pay for orders.
 */
package com.cyrotro.ecp.fuctions.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gjbigdata.mysegment.MySegmentListener;
import cn.gjbigdata.mysegment.MySegmentView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.adapter.FilterDisplayAdapter;
import com.cyrotro.ecp.fuctions.charge.model.LEFilterDisplayModel;
import com.cyrotro.ecp.fuctions.order.adapter.OrderListChargeAdapter;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.utils.baseactivity.BaseFragment;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.DateUtil;
import com.cyrotro.ecp.utils.util.LEUtil;
import com.cyrotro.ecp.utils.util.MsgEvent;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_order)
public class OrderFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private View view;
    private Context mContext;

    @ViewInject(R.id.order_static_layout)
    private RelativeLayout order_static_layout;
    @ViewInject(R.id.list_lv)
    private RecyclerView list_lv;
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;

    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    /**
     * Overlay holding the filter panel; filterAction shows it and only okFilterAction hides it
     * again.
     */
    @ViewInject(R.id.filter_bg_view)
    private ViewGroup filter_bg_view;
    @ViewInject(R.id.filter_list_view)
    private ListView filter_list_view;

    /**
     * Date filter labels that show placeholder text until a date is picked; getOrders treats the
     * placeholder text as "no bound".
     */
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.time_end_tv)
    private TextView time_end_tv;
    private OrderListChargeAdapter listAdapter;
    /**
     * Rows behind the list; positions from the adapter callbacks index into it. On page 1
     * dataSuccess replaces this reference and hands the new list to the adapter, so the field and
     * the adapter keep sharing one list.
     */
    private List<OrderChargeModel> orders = new ArrayList<>();

    private List<String> titles = new ArrayList<>();
    /**
     * 1-based page sent as pageNum. Refresh and RefreshEvent reset it to 1 and load-more
     * increments it; dataSuccess reads it to choose between replacing and appending.
     */
    private int currentPage = 1;

    /**
     * Station filter entries, with the all-stations entry first. It is null until the first
     * station response arrives and again after a tab switch, and while null no station is
     * filtered.
     */
    private List<LEFilterDisplayModel> filterModels;
    private FilterDisplayAdapter filterAdapter;

    private TimePickerView timePickerView;

    /**
     * Injects the views, then wires refresh, list and EventBus before calling autoRefresh. That
     * call fires the refresh listener, so it loads page 1 and the station list, and the listeners
     * must already be set when it runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before any injected field is touched; it also binds the @Event methods below to
        // their views.
        view = x.view().inject(this, inflater, container);
        mContext = getActivity();
        // Pads the header by the status bar height so its content sits below the status bar.
        order_static_layout.setPadding(0, MyUtil.getStatusBarHeight(getActivity()), 0, 0);


        initTopTab();

        // The guard avoids a second registration: EventBus throws when a subscriber is registered
        // again, and onCreateView can run more than once before onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                getOrders();
            }
        });
        // Load-more stays off until dataSuccess sees a response whose pageNum is below totalPages.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request, so dataSuccess sees a page above 1 and appends
                // instead of replacing.
                currentPage ++;
                getOrders();
            }
        });

        list_lv.setLayoutManager(new LinearLayoutManager(mContext));
        listAdapter = new OrderListChargeAdapter(R.layout.item_charge_order_list, orders);
        list_lv.setAdapter(listAdapter);
        // Shown whenever the adapter has no rows, including after a failed load sets its data to
        // null.
        listAdapter.setEmptyView(R.layout.view_custom_empty_view, list_lv);
        listAdapter.setOnItemChildClickListener(this);
        listAdapter.setOnItemClickListener(this);
        refreshLayout.autoRefresh();

        return this.view;
    }

    /**
     * Only shows the panel; no request is made until the OK or clear button is pressed.
     */
    @Event(R.id.filter_layout)
    private void filterAction(View view) {
        filter_bg_view.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both labels to their placeholders and deselects every station entry, so the reload
     * sends empty dates and an empty stationId; the panel stays open. Because that request uses an
     * empty id, the rebuilt station list comes back with the all-stations entry selected.
     */
    @Event(R.id.clear_filter_btn)
    private void clearAction(View view) {
        time_tv.setText("开始时间");
        time_end_tv.setText("结束时间");
        // the station list may not have been loaded yet
        if (filterModels != null) {
            for (LEFilterDisplayModel model : filterModels) {
                model.isSelected = false;
            }
            filterAdapter.notifyDataSetChanged();
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Hides the panel and reloads page 1 with whatever dates and station are selected at that
     * moment.
     */
    @Event(R.id.ok_filter_btn)
    private void okFilterAction(View view) {
        filter_bg_view.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
    }

    /**
     * One handler serves both labels: the tapped view is captured and compared in the callback to
     * decide which label receives the date. The picker offers only year, month and day, and the
     * text is formatted as yyyy-MM-dd, which is the form sent as queryStartDate or queryEndDate.
     */
    @Event({R.id.time_tv, R.id.time_end_tv})
    private void timeSelect(final View view) {
        timePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                System.out.println("time = " + date.getTime());
                String timeString = DateUtil.getStringByDate(date, "yyyy-MM-dd");
                if (view == time_tv) {
                    time_tv.setText(timeString);
                } else if (view == time_end_tv) {
                    time_end_tv.setText(timeString);
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).isDialog(true).build();
        timePickerView.show();
    }

    /**
     * Reloads page 1 every time the fragment resumes, but only for a logged-in user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.getInstance().isLogin) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Pairs with the registration in onCreateView so the bus drops this fragment once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Only the message "ok" triggers a page-1 reload, and it calls
     * getOrders directly, so no pull-to-refresh animation starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrder(RefreshEvent event) {
        switch (event.getMsg()) {
            case "ok":
                currentPage = 1;
                getOrders();
                break;

            default:
                break;
        }
    }


    /**
     * Index 0 is the charge orders tab and index 1 the parking orders tab; getOrders, dataSuccess
     * and both click handlers branch on this index.
     */
    private void initTopTab() {
        titles.clear();
        titles.add("充电订单");
        titles.add("停车订单");
        segmentView.addButtonWithTitles(titles);
        segmentView.setSelectedIndex(0);

        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int index) {
                // Switching tabs reloads from page 1 for the newly selected order type, all stations.
                filterModels = null;
                // autoRefresh goes through the refresh listener, which sets currentPage to 1
                // before calling getOrders.
                refreshLayout.autoRefresh();
            }
        });

    }

    /**
     * Sends one page request for the selected tab and, on page 1, a station list request; the two
     * run independently and their responses can arrive in either order. Example: on the charge tab
     * with untouched placeholders and no station list yet, it sends pageNum 1, empty dates and
     * stationId "" to the charge order list, then fetches the charging stations.
     */
    private void getOrders() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", Constants.pageSize);
        params.put("pageNum", currentPage);
        // A label still showing its placeholder means no bound and is sent as an empty string.
        params.put("queryStartDate",  "开始时间".equals(time_tv.getText().toString()) ? "" : time_tv.getText().toString());
        params.put("queryEndDate", "结束时间".equals(time_end_tv.getText().toString()) ? "" : time_end_tv.getText().toString());

        String stationId = "";

        // The first selected entry wins. The "all stations" entry has an empty stationId, so "" is
        // sent both for it and before the list has loaded.
        if(filterModels != null) {
            for (LEFilterDisplayModel model : filterModels) {
                if(model.isSelected) {
                    stationId = model.stationId;
                    break;
                }
            }
        }

        params.put("stationId", stationId);
        // Captured so the station callback can reselect the same station in the rebuilt list, even
        // if the selection changes while the request is in flight.
        final String selectedStationId = stationId;

        // Tab 0 loads charge orders and tab 1 parking orders; both responses go to dataSuccess.
        if (segmentView.getSelectedIndex() == 0) {
            mHttpUtil.get("/apporder/getlist", params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean resultBean) {
                    dataSuccess(resultBean);
                }
            });
        }else if (segmentView.getSelectedIndex() == 1) {
            mHttpUtil.get("app/parkOrder/getlist", params, new MyHttpListener(mContext, false) {
                @Override
                public void onRes(ResultBean resultBean) {
                    dataSuccess(resultBean);
                }
            });
        }

        // The station list is rebuilt only on a first-page load, with the station this request
        // filters by selected again.
        if (currentPage == 1) {
            // The charge tab fetches charging stations; any other tab takes the parking station
            // branch below.
            if (segmentView.getSelectedIndex() == 0 || segmentView.getSelectedIndex() == 2) {
                mHttpUtil.get("station/listStationByUser", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            LEFilterDisplayModel firstModel = new LEFilterDisplayModel();
                            firstModel.stationName = "全部站点";
                            firstModel.stationId = "";
                            // With stationId "" this entry becomes the selected one.
                            firstModel.isSelected = selectedStationId.isEmpty();
                            filterModels = new ArrayList<>();
                            filterModels.add(firstModel);

                            // The data is serialized again and parsed into filter entries. An
                            // entry is selected only if its id equals the id this request filtered
                            // by, so the panel matches the filter that produced the current list.
                            List<LEFilterDisplayModel> models = JSON.parseArray(JSON.toJSONString(resultBean.data), LEFilterDisplayModel.class);
                            for (LEFilterDisplayModel model : models) {
                                model.isSelected = selectedStationId.equals(model.stationId);
                            }
                            filterModels.addAll(models);


                            // A new adapter replaces the old one so the list view shows the fresh
                            // entries.
                            filterAdapter = new FilterDisplayAdapter(mContext, filterModels);
                            filter_list_view.setAdapter(filterAdapter);
                        }
                    }
                });
            }else {
                // Same rebuild as the charging branch, fed by the parking station list.
                mHttpUtil.get("app/parking/listStationByUser", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            LEFilterDisplayModel firstModel = new LEFilterDisplayModel();
                            firstModel.stationName = "全部站点";
                            firstModel.stationId = "";
                            firstModel.isSelected = selectedStationId.isEmpty();
                            filterModels = new ArrayList<>();
                            filterModels.add(firstModel);

                            List<LEFilterDisplayModel> models = JSON.parseArray(JSON.toJSONString(resultBean.data), LEFilterDisplayModel.class);
                            for (LEFilterDisplayModel model : models) {
                                model.isSelected = selectedStationId.equals(model.stationId);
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

    /**
     * Stops the spinner that matches the load (header on page 1, footer otherwise) before checking
     * the result, so a failed request also ends it. Load-more stays on only while pageNum is below
     * totalPages: pageNum 2 of 3 keeps it on, 3 of 3 turns it off. The adapter's type is set to
     * the tab index on both paths.
     */
    private void dataSuccess(ResultBean resultBean) {
        if (currentPage == 1) {
            refreshLayout.finishRefresh();
        }else {
            refreshLayout.finishLoadMore();
        }
        if (resultBean.success) {
            // A success with no data keeps the current rows and shows them again.
            if (resultBean.data != null) {
                List<OrderChargeModel> pageOrders = JSON.parseArray(JSON.toJSONString(resultBean.data), OrderChargeModel.class);
                if (currentPage == 1) {
                    orders = pageOrders;
                }else {
                    orders.addAll(pageOrders);
                }

            }

            listAdapter.type = segmentView.getSelectedIndex();
            listAdapter.setNewData(orders);
            listAdapter.notifyDataSetChanged();

            if (resultBean.pageNum < resultBean.totalPages) {
                refreshLayout.setEnableLoadMore(true);
            }else {
                refreshLayout.setEnableLoadMore(false);
            }

        }else {

            // On failure the adapter is emptied so its empty view appears, load-more is turned off
            // and the server message is shown.
            listAdapter.type = segmentView.getSelectedIndex();
            listAdapter.setNewData(null);
            listAdapter.notifyDataSetChanged();

            refreshLayout.setEnableLoadMore(false);
            showError(resultBean.msg);
        }
    }

    /**
     * On the charge tab, an order with status 3 goes to
     * LEUtil.jumpToOrderAnimationDetailWithOrderNumAndDeviceId. Any other status opens
     * ChargeOrderActivity with orderNum and deviceId extras. On the parking tab,
     * ParkOrderDetailActivity gets orderNum only.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final OrderChargeModel order = orders.get(position);
        if (segmentView.getSelectedIndex() == 0) {
            if (order.orderStatus == 3) {
                LEUtil.jumpToOrderAnimationDetailWithOrderNumAndDeviceId(mContext, order.orderNum, order.deviceId);
            } else {
                Intent intent = new Intent(mContext, ChargeOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderNum", order.orderNum);
                bundle.putString("deviceId", order.deviceId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }else {
            Intent intent = new Intent(mContext, ParkOrderDetailActivity.class);
            intent.putExtra("orderNum", order.orderNum);
            mContext.startActivity(intent);
        }
    }

    /**
     * Maps the tapped button to 0, 1 or 2 from left to right, then acts on tab and status. On a
     * charge order, the right button pays a pending order or stops a charging one; on a reserved
     * one the middle button cancels and the right button starts charging. On a parking order only
     * the right button acts. Every other combination does nothing, and an id matching none of the
     * buttons leaves index 0.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int buttonIndex = 0;    //点了 左边
        if (view.getId() == R.id.left_button) {
            buttonIndex = 0;    //点了 左边
        }else if (view.getId() == R.id.middle_button) {
            buttonIndex = 1;    //点了 中间
        }else if (view.getId() == R.id.right_button) {
            buttonIndex = 2;    //点了 右边
        }
        final OrderChargeModel order = orders.get(position);
        if (segmentView.getSelectedIndex() == 0) {
            switch (order.orderStatus) {
                case 2: //待支付
                    if (buttonIndex == 2) {
                        payNow(order);
                    }
                    break;
                case 3: //充电中
                    if (buttonIndex == 2) {
                        // Charging stops only after the user confirms in the dialog.
                        MyUtil.showAlert(mContext, "提示", "您即将手动结束充电，是否继续？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("orderNum", order.orderNum);
                                mHttpUtil.post("/chargeOrder/endCharge", params, new MyHttpListener(mContext, true) {
                                    @Override
                                    public void onRes(ResultBean resultBean) {
                                        if (resultBean.success) {
                                            Toasty.success(mContext, "充电已经结束").show();

                                            // The row moves to status 2 and takes its amounts from
                                            // the response before payNow, because this same object
                                            // is posted for payment and must carry the final
                                            // amounts.
                                            OrderChargeModel afterStopOrder = JSON.parseObject(JSON.toJSONString(resultBean.data), OrderChargeModel.class);
                                            order.orderStatus = 2;
                                            order.shouldPayMoney = afterStopOrder.shouldPayMoney;
                                            order.chargeMoney = afterStopOrder.chargeMoney;
                                            order.serviceFee = afterStopOrder.serviceFee;
                                            order.chargeAmount = afterStopOrder.chargeAmount;
                                            listAdapter.notifyDataSetChanged();
                                            payNow(order);

                                        }else {
                                            Toasty.error(mContext, resultBean.msg).show();
                                        }
                                    }
                                });

                            }
                        }, "取消");
                    }
                    break;
                case 4: //已预约
                    if (buttonIndex == 1) {
                        // Cancelling needs confirmation; on success page 1 is reloaded instead of
                        // the row being edited.
                        MyUtil.showAlert(mContext, "提示", "您即将取消预约，是否继续？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("orderNum", order.orderNum);
                                mHttpUtil.get("/appointment/cancel", params, new MyHttpListener(mContext, true) {
                                    @Override
                                    public void onRes(ResultBean resultBean) {
                                        if (resultBean.success) {
                                            Toasty.success(mContext, resultBean.msg).show();
                                            refreshLayout.autoRefresh();
                                        }else {
                                            Toasty.error(mContext, resultBean.msg).show();
                                        }
                                    }
                                });
                            }
                        }, "取消");
                    }else if (buttonIndex == 2) {
                        // Starts charging at once, with no confirmation dialog.
                        Map<String, Object> params = new HashMap<>();
                        params.put("orderNum", order.orderNum);
                        params.put("chargeType", 4);
                        mHttpUtil.post("/chargeOrder/startCharge", params, new MyHttpListener(mContext, true) {
                            @Override
                            public void onRes(ResultBean resultBean) {
                                if (resultBean.success) {
                                    Toasty.success(mContext, "开始充电...").show();

                                    OrderChargeModel startedOrder = JSON.parseObject(JSON.toJSONString(resultBean.data), OrderChargeModel.class);
                                    // Navigates with the order number and device id from the
                                    // response, not from the row; the row is then marked status 3
                                    // locally without a reload.
                                    LEUtil.jumpToOrderAnimationDetailWithOrderNumAndDeviceId(mContext, startedOrder.orderNum, startedOrder.deviceId);

                                    order.orderStatus = 3;
                                    listAdapter.notifyDataSetChanged();
                                }else {
                                    Toasty.error(mContext, resultBean.msg).show();
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }else if (segmentView.getSelectedIndex() == 1) {
            // Only the right button acts here; on success page 1 is reloaded.
            if (buttonIndex == 2) {
                Map<String, Object> params = new HashMap<>();
                params.put("orderNum", order.orderNum);
                mHttpUtil.post("app/parkOrder/updatemoeny", params, new MyHttpListener(mContext, true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if (resultBean.success) {
                            Toasty.success(mContext, resultBean.msg).show();
                            refreshLayout.autoRefresh();
                        }else {
                            Toasty.error(mContext, resultBean.msg).show();

                        }

                    }
                });
            }
        }

    }

    /**
     * Hands the order to payment by posting a MsgEvent tagged "PAYMENT" on the default EventBus
     * instead of calling payment code directly; the row object itself is what gets sent.
     */
    private void payNow(OrderChargeModel order) {
        EventBus.getDefault().post(new MsgEvent(order, "PAYMENT"));
    }

    /**
     * Message posted on EventBus to ask this fragment to reload; refreshOrder acts only when the
     * text is "ok".
     */
    public static class RefreshEvent {
        private String msg;

        public RefreshEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }


}
