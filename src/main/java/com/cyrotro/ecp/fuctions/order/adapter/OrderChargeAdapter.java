/*
 * Binds a list of charging and booking orders to list rows and runs the server requests started
 * from each row's buttons. getView inflates or reuses a row, caches its views in a ViewHolder,
 * lets updateUI show the sections for the order's status, and wires four buttons to that row's
 * order. Paying is handed to the listener. Ending a charge posts to the server, copies the
 * returned amounts into the row's model, marks it status 2 and redraws. Cancelling a booking only
 * reports to the listener, and starting a charge opens the detail screen. The caller sets mList
 * and listener directly.
 */
package com.cyrotro.ecp.fuctions.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;
import com.cyrotro.ecp.fuctions.order.model.OrderClickListener;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.LEUtil;
import com.cyrotro.ecp.utils.util.MyUtil;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

public class OrderChargeAdapter extends BaseAdapter {

    private Context mContext ;
    private HttpUtil mHttpUtil;
    /**
     * Called from the button handlers without a null check, so it must be set before any row
     * button is tapped.
     */
    public OrderClickListener listener;
    private PromptDialog dialog ;

    /**
     * The context is cast to Activity for the dialog, so passing a non-Activity context throws
     * ClassCastException here.
     */
    public OrderChargeAdapter(Context mContext){
        this.mContext =mContext ;
        mHttpUtil = HttpUtil.getInstance(mContext);
        dialog = new PromptDialog((Activity) mContext);
        dialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows before mList is set.
        return mList != null ? mList.size() :0;
    }

    /**
     * Assigned by the caller; after replacing it, notifyDataSetChanged is needed for the list to
     * redraw.
     */
    public List<OrderChargeModel> mList;
    @Override
    public Object getItem(int i) {
        // There is no bounds or null check here; it relies on callers only passing positions below
        // getCount.
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int  pos, View contentView, ViewGroup parent) {
        // Declared final so the click handlers below can capture this row's order.
        final OrderChargeModel order = (OrderChargeModel )getItem(pos);
        ViewHolder holder = null;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with a null parent drops the layout parameters declared on the row's root
            // element.
            contentView = inflater.inflate(R.layout.order_charge_list_item, null);
            holder = new ViewHolder();
            initView(holder,contentView);
            contentView.setTag(holder);
        }else{
            holder = (ViewHolder) contentView.getTag();
        }

        // Runs on every bind because a reused row still shows the previous order's texts and
        // visibilities.
        updateUI(holder,order.orderStatus,order);
        // Handlers are replaced on every bind, so a reused row never acts on the order it showed
        // before.
        holder.payment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.payNow(order);
            }
        });
        holder.end_charge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtil.showAlert(mContext, "提示", "您即将手动结束充电，是否继续？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("orderNum", order.orderNum);
                        // Runs only after the user confirms in the alert.
                        mHttpUtil.post("/chargeOrder/endCharge", map, new MyHttpListener(mContext, true) {
                            @Override
                            public void onRes(ResultBean resultBean) {
                                if (resultBean.success) {
                                    Toasty.success(mContext, "充电已经结束").show();
                                    // Parsed through a JSON round trip to turn the generic data
                                    // into an OrderChargeModel.
                                    OrderChargeModel orderCharge = JSON.parseObject(JSON.toJSONString(resultBean.data), OrderChargeModel.class);
                                    // The row is patched locally instead of reloaded. Status 2
                                    // makes updateUI show the pending-payment section with
                                    // shouldPayMoney, and notifyDataSetChanged redraws it. payNow
                                    // then receives the server's model, not the patched row.
                                    order.orderStatus=2;
                                    order.shouldPayMoney=orderCharge.shouldPayMoney;
                                    order.chargeMoney=orderCharge.chargeMoney;
                                    order.serviceFee =orderCharge.serviceFee;
                                    order.chargeAmount=orderCharge.chargeAmount;
                                    notifyDataSetChanged();
                                    listener.payNow(orderCharge);
                                    return;
                                }
                                Toasty.error(mContext, resultBean.msg).show();

                            }
                        });

                    }
                }, "取消");
            }
        });
        holder.cancel_book_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtil.showAlert(mContext, "提示", "您即将取消预约，是否继续？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("orderNum", order.orderNum);
                        // This action uses GET, unlike the other two. On success the row itself is
                        // left unchanged and only the listener is told, so refreshing the list is
                        // up to it.
                        mHttpUtil.get("/appointment/cancel", map, new MyHttpListener(mContext, true) {
                            @Override
                            public void onRes(ResultBean resultBean) {
                                if (resultBean.success) {
                                    Toasty.success(mContext, resultBean.msg).show();
                                    listener.cancelOrder();
                                    return;
                                }
                                Toasty.error(mContext, resultBean.msg).show();
                            }
                        });

                    }
                }, "取消");
            }
        });
        holder.charge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String , Object> map = new HashMap<>();
                map.put("orderNum" , order.orderNum);
                // chargeType is sent as the fixed value 4 with every start request.
                map.put("chargeType",4);
                mHttpUtil.post("/chargeOrder/startCharge", map, new MyHttpListener(mContext , true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if(resultBean.success){
                            Toasty.success(mContext , "开始充电...").show();
                            OrderChargeModel orderCharge = JSON.parseObject(JSON.toJSONString(resultBean.data) ,OrderChargeModel.class);
                            // Opens the next screen with the order number and device id from the
                            // response, not from the row.
                            LEUtil.jumpToOrderAnimationDetailWithOrderNumAndDeviceId(mContext , orderCharge.orderNum , orderCharge.deviceId);
                            return;
                        }
                        Toasty.error(mContext , resultBean.msg).show();
                    }
                });

            }
        });

        return contentView;
    }

    private void updateUI(ViewHolder holder,int status,OrderChargeModel order){
        // Two decimals with at least one integer digit: 3.456 becomes "3.46" and 0.5 becomes
        // "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each case sets only the views it names, and a reused row keeps whatever the previous
        // order left on the rest. Status 1 shows payment details, 2 the pay button and amount due,
        // 3 the end-charge button and charge amount, 4 the reserve section with booking buttons,
        // and 5 the cancellation time.
        switch (status) {
            // Status 1 shows payMoney and the payment time and hides the pay and end-charge button
            // sections.
            case 1 :{
                holder.reserve_layout.setVisibility(View.GONE);
                holder.state_img.setImageResource(R.mipmap.image_paid);
                holder.yfk_dfk_cdz_layout.setVisibility(View.VISIBLE);
                holder.payment_layout.setVisibility(View.VISIBLE);
                holder.payment_button_layout.setVisibility(View.GONE);
                holder.end_charge_layout.setVisibility(View.GONE);
                holder.canceled_and_booked_layout.setVisibility(View.GONE);
                holder.book_canceled_layout.setVisibility(View.GONE);
                holder.order_ID.setText(order.orderNum);
                holder.charge_electricity.setText(df.format(order.chargeAmount)+"度");
                holder.charge_time.setText(order.chargeTime+"分钟");
                holder.consume_value.setText(df.format(order.payMoney)+"元");
                holder.consume_value_title.setText("已付金额：");
                holder.payment_time.setText(order.payTimeStr);
            }break;
            // Status 2 shows the pay button section; its handler passes this order to
            // listener.payNow.
            case 2: {
                holder.book_canceled_layout.setVisibility(View.GONE);
                holder.reserve_layout.setVisibility(View.GONE);
                holder.state_img.setImageResource(R.mipmap.image_pending_payment);
                holder.yfk_dfk_cdz_layout.setVisibility(View.VISIBLE);
                holder.payment_button_layout.setVisibility(View.VISIBLE);
                holder.payment_layout.setVisibility(View.GONE);
                holder.end_charge_layout.setVisibility(View.GONE);
                holder.canceled_and_booked_layout.setVisibility(View.GONE);
                holder.order_ID.setText(order.orderNum);
                holder.charge_electricity.setText(df.format(order.chargeAmount)+"度");
                holder.charge_time.setText(order.chargeTime+"分钟");
                // This is the shouldPayMoney value the end-charge handler copies in before
                // redrawing.
                holder.consume_value.setText(df.format(order.shouldPayMoney)+"元");
                holder.consume_value_title.setText("待付金额：");
            }break;
            // While charging, the amount shown is chargeMoney under its own title.
            case 3:{
                holder.book_canceled_layout.setVisibility(View.GONE);
                holder.reserve_layout.setVisibility(View.GONE);
                holder.state_img.setImageResource(R.mipmap.image_charging);
                holder.yfk_dfk_cdz_layout.setVisibility(View.VISIBLE);
                holder.end_charge_layout.setVisibility(View.VISIBLE);
                holder.payment_layout.setVisibility(View.GONE);
                holder.payment_button_layout.setVisibility(View.GONE);
                holder.canceled_and_booked_layout.setVisibility(View.GONE);
                holder.order_ID.setText(order.orderNum);
                holder.charge_electricity.setText(df.format(order.chargeAmount)+"度");
                holder.charge_time.setText(order.chargeTime+"分钟");
                holder.consume_value.setText(df.format(order.chargeMoney)+"元");
                holder.consume_value_title.setText("充电金额：");
            }break;
            // Status 5 shows the cancellation time and hides the charge details and the booking
            // buttons.
            case 5: {
                holder.reserve_layout.setVisibility(View.GONE);
                holder.state_img.setImageResource(R.mipmap.image_cancelled);
                holder.yfk_dfk_cdz_layout.setVisibility(View.GONE);
                holder.canceled_and_booked_layout.setVisibility(View.VISIBLE);
                holder.book_canceled_layout.setVisibility(View.VISIBLE);
                holder.booked_tool_btn_group.setVisibility(View.GONE);
                holder.payment_layout.setVisibility(View.GONE);
                holder.order_ID.setText(order.orderNum);
                holder.book_station.setText(order.staname);
                holder.book_cdz_number.setText(order.devname);
                holder.book_time.setText(order.appointmentTimeStr);
                holder.book_canceled_time.setText(order.cancalTimeStr);
            }break;
            // Status 4 shows the booking buttons and the lapse time taken from
            // cancalappointmentTimeStr.
            case 4: {
                holder.book_canceled_layout.setVisibility(View.GONE);
                holder.reserve_layout.setVisibility(View.VISIBLE);
                holder.state_img.setImageResource(R.mipmap.image_booked);
                holder.yfk_dfk_cdz_layout.setVisibility(View.GONE);
                holder.canceled_and_booked_layout.setVisibility(View.VISIBLE);
                holder.booked_tool_btn_group.setVisibility(View.VISIBLE);
                holder.book_invalid_layout.setVisibility(View.VISIBLE);
                holder.payment_layout.setVisibility(View.GONE);
                holder.order_ID.setText(order.orderNum);
                holder.book_station.setText(order.staname);
                holder.book_cdz_number.setText(order.devname);
                holder.book_time.setText(order.appointmentTimeStr);
                holder.book_invalid_time.setText(order.cancalappointmentTimeStr);
            }break;
            // For any other status no section is changed here; only the lines after the switch
            // run.
            default:
                break;

        }
        // Runs for every status after the switch, so these texts are set even where their section
        // is hidden.
        holder.book_station.setText(order.staname);
        holder.book_cdz_number.setText(order.devname);
        // This overrides the GONE set in cases 1 to 3, so this section ends up visible for every
        // status.
        holder.canceled_and_booked_layout.setVisibility(View.VISIBLE);
    }



    /**
     * Holds each row's looked-up views so findViewById runs once per inflated row, not on every
     * bind.
     */
    class ViewHolder {
        ImageView state_img;
        LinearLayout canceled_and_booked_layout,
                book_invalid_layout,
                payment_layout,
                yfk_dfk_cdz_layout,
                reserve_layout,
                book_canceled_layout;
        RelativeLayout booked_tool_btn_group,end_charge_layout,payment_button_layout;
        TextView cancel_book_btn,charge_btn,end_charge_btn,consume_value_title,payment_btn,charge_electricity,consume_value,charge_time,payment_time,book_station,book_cdz_number,book_time,book_invalid_time,book_canceled_time,order_ID;
    }

    /**
     * Each id must exist in order_charge_list_item. findViewById returns null for a missing one,
     * and updateUI or the button wiring would then throw NullPointerException.
     */
    private void initView(ViewHolder holder,View contentView){
        holder.state_img=contentView.findViewById(R.id.state_img);
        holder.canceled_and_booked_layout=contentView.findViewById(R.id.canceled_and_booked_layout);
        holder.book_invalid_layout=contentView.findViewById(R.id.book_invalid_layout);
        holder.payment_layout=contentView.findViewById(R.id.payment_layout);
        holder.yfk_dfk_cdz_layout=contentView.findViewById(R.id.yfk_dfk_cdz_layout);
        holder.booked_tool_btn_group=contentView.findViewById(R.id.booked_tool_btn_group);
        holder.book_canceled_layout=contentView.findViewById(R.id.book_canceled_layout);
        holder.reserve_layout=contentView.findViewById(R.id.reserve_layout);

        holder.cancel_book_btn=contentView.findViewById(R.id.cancel_book_btn);
        holder.charge_btn=contentView.findViewById(R.id.charge_btn);
        holder.end_charge_btn=contentView.findViewById(R.id.end_charge_btn);
        holder.payment_btn=contentView.findViewById(R.id.payment_btn);

        holder.end_charge_layout=contentView.findViewById(R.id.end_charge_layout);
        holder.book_canceled_time=contentView.findViewById(R.id.book_canceled_time);
        holder.payment_button_layout=contentView.findViewById(R.id.payment_button_layout);

        holder.charge_electricity=contentView.findViewById(R.id.charge_electricity);
        holder.consume_value=contentView.findViewById(R.id.consume_value);
        holder.charge_time=contentView.findViewById(R.id.charge_time);
        holder.payment_time=contentView.findViewById(R.id.payment_time);

        holder.book_station=contentView.findViewById(R.id.book_station);
        holder.book_cdz_number=contentView.findViewById(R.id.book_cdz_number);
        holder.book_time=contentView.findViewById(R.id.book_time);
        holder.book_invalid_time=contentView.findViewById(R.id.book_invalid_time);

        holder.order_ID=contentView.findViewById(R.id.order_ID);
        holder.consume_value_title=contentView.findViewById(R.id.consume_value_title);

    }

}
