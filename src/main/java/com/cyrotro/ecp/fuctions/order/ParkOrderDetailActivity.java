/*
 * Shows one parking order's details as two label/value lists. onCreate reads the order number from
 * the intent, sets up both RecyclerViews with empty adapters and requests the detail. A successful
 * response is turned into an OrderChargeModel, and displayInfo then fills both lists and picks the
 * status image. The pay button posts the loaded order number and, on success, requests the detail
 * again, so the whole screen is rebuilt from the new response. orderModel stays null until the
 * first successful response.
 */
package com.cyrotro.ecp.fuctions.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.jaeger.library.StatusBarUtil;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.adapter.ParkOrderDetailInfoAdapter;
import com.cyrotro.ecp.fuctions.order.model.DetailModel;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.utils.baseactivity.GJBaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * onCreate uses the injected views right after super.onCreate, so they must already be bound by
 * then.
 */
@ContentView(R.layout.activity_park_order_detail)
public class ParkOrderDetailActivity extends GJBaseActivity {

    @ViewInject(R.id.status_iv)
    private ImageView status_iv;
    @ViewInject(R.id.order_info_lv)
    private RecyclerView order_info_lv;
    @ViewInject(R.id.park_info_lv)
    private RecyclerView park_info_lv;
    @ViewInject(R.id.pay_button)
    private Button pay_button;
    /**
     * Taken from the intent extra and sent unchanged; if the extra is missing it is null.
     */
    private String orderNum;
    private List<DetailModel> orderInfoList , parkInfoList;
    /**
     * Both adapters use the same row layout; one holds the order rows and the other the fee rows.
     */
    private ParkOrderDetailInfoAdapter orderInfoAdapter , parkInfoAdapter;
    private OrderChargeModel orderModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("订单详情");
        orderNum = getIntent().getStringExtra("orderNum");
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColorNoTranslucent(this,  getResources().getColor(R.color.colorWhite));
        StatusBarUtil.setTransparent(this);
        order_info_lv.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no data; displayInfo supplies the rows through setNewData once the response
        // arrives.
        orderInfoAdapter = new ParkOrderDetailInfoAdapter( R.layout.order_detail_top_info , null);
        order_info_lv.setAdapter(orderInfoAdapter);

        park_info_lv.setLayoutManager(new LinearLayoutManager(mContext));
        parkInfoAdapter = new ParkOrderDetailInfoAdapter( R.layout.order_detail_top_info , null);
        park_info_lv.setAdapter(parkInfoAdapter);
        getOrderInfo();
    }

    /**
     * Requests the detail for orderNum. It is called once from onCreate and again after each
     * successful payment, so everything it changes on screen must be safe to repeat.
     */
    private void getOrderInfo(){
        Map<String , Object> map = new HashMap<>();
        map.put("orderNum" , orderNum);
        mHttpUtil.get("app/parkOrder/getDetail", map, new MyHttpListener(mContext , true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if(resultBean.success){
                    // data arrives as a generic object, so it is written back to JSON text and
                    // parsed again to get a typed OrderChargeModel.
                    orderModel = JSON.parseObject(JSON.toJSONString(resultBean.data) , OrderChargeModel.class);
                    displayInfo();
                    return;
                }
                showError(resultBean.msg);
            }
        });
    }

    private void displayInfo(){
        // New lists are built on each call, so a refresh after payment replaces the rows instead
        // of appending to them.
        orderInfoList = new ArrayList<>();
        orderInfoList.add(new DetailModel("订单编号：" , orderModel.orderNum));
        orderInfoList.add(new DetailModel("停车场名称：" ,orderModel.staname));
        orderInfoList.add(new DetailModel("停车用户：" , orderModel.customName));
        orderInfoList.add(new DetailModel("车牌号码：" , orderModel.carPlateCode));
        orderInfoList.add(new DetailModel("到达时间：" , orderModel.startTimeStr));
        orderInfoList.add(new DetailModel("离开时间：" , orderModel.finshTimeStr));
        // The third argument carries the unit separately; the numeric value becomes text through
        // string concatenation.
        orderInfoList.add(new DetailModel("停车时间：" , orderModel.stayMins+"" , "分钟"));
        // Status 1 shows the paid image and payMoney. Every other status, for example 2, shows the
        // pending image and shouldPayMoney instead.
        if(orderModel.orderStatus == 1){
            status_iv.setImageResource(R.mipmap.image_paid);
            orderInfoList.add(new DetailModel("已付款金额：" , orderModel.payMoney+"" , "元"));
        }else{
            status_iv.setImageResource(R.mipmap.image_pending_payment);
            orderInfoList.add(new DetailModel("待付款金额：" , orderModel.shouldPayMoney+"" , "元"));
        }
        orderInfoList.add(new DetailModel("是否充电：" , orderModel.charge ? "是" : "否"));
        // The charge time row exists only when charge is true, so the list has ten rows with
        // charging and nine without.
        if(orderModel.charge){
            orderInfoList.add(new DetailModel("充电时长：" , orderModel.chargeTime , "分钟"));
        }
        orderInfoAdapter.setNewData(orderInfoList);
        orderInfoAdapter.notifyDataSetChanged();

        parkInfoList = new ArrayList<>();
        // parkFee is read without a null check, so the response must include it.
        parkInfoList.add(new DetailModel("减免类型：" , orderModel.parkFee.setmealTypeStr));
        // Only setmealType 2 adds the threshold row and the per-unit reduction row. Here the units
        // are appended to the value text rather than passed as a third argument.
        if(orderModel.parkFee.setmealType==2){
            parkInfoList.add(new DetailModel("减免条件满：" , orderModel.parkFee.satisfy+"度"));
            parkInfoList.add(new DetailModel("每度减免金额：" , orderModel.parkFee.eachSubtract+"元"));
        }
        parkInfoList.add(new DetailModel("固定减免时长：" , orderModel.parkFee.subtractTime+"分钟"));
        parkInfoList.add(new DetailModel("1小时内收费：" , orderModel.parkFee.baseFeePrice+"元"));
        parkInfoList.add(new DetailModel("超过1小时收费标准：" , orderModel.parkFee.exceedFeePrice+"元/小时"));
        parkInfoAdapter.setNewData(parkInfoList);
        parkInfoAdapter.notifyDataSetChanged();
        // This only hides the button; nothing here makes it visible again, so a paid order keeps
        // it hidden across refreshes.
        if(orderModel.orderStatus == 1){
            pay_button.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the number from the loaded detail, not from the intent extra. orderModel is set only
     * after a detail response has succeeded; until then a tap does nothing.
     */
    @Event(R.id.pay_button)
    private void pay(View v){
        if (orderModel == null) return;
        Map<String , Object> map = new HashMap<>();
        map.put("orderNum" , orderModel.orderNum);
        // On success the detail is fetched again rather than patched locally, so status, image and
        // amounts come from the server. A failure only shows the message.
        mHttpUtil.post("app/parkOrder/updatemoeny", map, new MyHttpListener(mContext , true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if(resultBean.success){
                    Toasty.success(mContext , resultBean.msg).show();
                    getOrderInfo();
                    return;
                }
                Toasty.error(mContext , resultBean.msg).show();
            }
        });
    }
}
