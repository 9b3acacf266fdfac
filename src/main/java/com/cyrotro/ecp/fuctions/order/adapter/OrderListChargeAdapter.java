/*
 * Fills each order row of a list from an OrderChargeModel, for charging orders or parking orders.
 * The public type field picks the layout: 0 is charging and 1 is parking. Within each mode,
 * orderStatus picks which rows, status icon and buttons are shown and what they say. All three
 * buttons are registered as child-click targets on every bind, so the host gets those taps through
 * the library's item-child-click callback. Rows are recycled, so each branch must set every view
 * it relies on. A view a branch leaves alone keeps whatever an earlier bind gave it.
 */
package com.cyrotro.ecp.fuctions.order.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.model.OrderChargeModel;

import java.text.DecimalFormat;
import java.util.List;

public class OrderListChargeAdapter extends BaseQuickAdapter<OrderChargeModel, BaseViewHolder> {
    /**
     * 0 binds charging orders and 1 binds parking orders; any other value binds only the order
     * number and the button listeners. It is read inside convert, so changing it only affects rows
     * bound afterwards and needs a data-set refresh to redraw existing rows.
     */
    public int type;

    public OrderListChargeAdapter(int layoutResId, List<OrderChargeModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderChargeModel item) {
        // The order number is shown the same way in every mode and status.
        helper.setText(R.id.title_tv,item.orderNum);
        // Registered whatever the status, so a tap on a hidden or INVISIBLE button never arrives
        // but a visible one always does. The host tells the buttons apart by view id and decides
        // the action from the item's orderStatus.
        helper.addOnClickListener(R.id.left_button)
                .addOnClickListener(R.id.middle_button)
                .addOnClickListener(R.id.right_button);
        // All views are looked up before branching, because each status toggles a different subset
        // of them.
        TextView title0Tv = helper.getView(R.id.title_0_tv);
        TextView title1Tv = helper.getView(R.id.title_1_tv);
        TextView title2Tv = helper.getView(R.id.title_2_tv);
        TextView title3Tv = helper.getView(R.id.title_3_tv);
        TextView content0Tv = helper.getView(R.id.content_0_tv);
        TextView content1Tv = helper.getView(R.id.content_1_tv);
        TextView content2Tv = helper.getView(R.id.content_2_tv);
        TextView content3Tv = helper.getView(R.id.content_3_tv);
        TextView chargeLastTimeTv = helper.getView(R.id.charge_last_time_tv);
        TextView chargeLastTimeTipTv = helper.getView(R.id.charge_last_time_tip_tv);
        TextView leftButton = helper.getView(R.id.left_button);
        TextView middleButton = helper.getView(R.id.middle_button);
        TextView rightButton = helper.getView(R.id.right_button);
        ImageView statusIv = helper.getView(R.id.status_iv);
        RelativeLayout title3BgView = helper.getView(R.id.title_3_bg_view);
        LinearLayout buttonBgLayout = helper.getView(R.id.button_bg_layout);
        //订单状态：1:已完成 2.待支付 3.充电中 4.已预约 5.预约失效
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        // The format "#0.00" always gives two decimals and at least one integer digit, e.g. 12
        // becomes "12.00" and 0.5 becomes "0.50"; it is used for every money and energy value
        // below.
        if (type == 0) {
            // Status codes follow the comment above: 1 completed, 2 awaiting payment, 3 charging,
            // 4 reserved, 5 reservation expired. Any other code falls to the empty default and
            // changes nothing but the title.
            switch (item.orderStatus) {
                default:
                    break;
                // Completed charge: the button bar is hidden, and the fourth row carries station
                // and charge-point names together.
                case 1:
                    //充电电量
                    title3BgView.setVisibility(View.VISIBLE);
                    buttonBgLayout.setVisibility(View.GONE);
                    chargeLastTimeTipTv.setVisibility(View.VISIBLE);
                    chargeLastTimeTv.setVisibility(View.VISIBLE);
                    title0Tv.setText("充电电量：");
                    // Energy is suffixed with 度, e.g. chargeAmount 12.3 shows "12.30度".
                    content0Tv.setText(decimalFormat.format(item.chargeAmount)  + "度");
                    chargeLastTimeTv.setText(item.chargeTime + "分钟");
                    title1Tv.setText("已付金额：");
                    // Completed orders show payMoney, the amount actually paid, while status 2
                    // shows shouldPayMoney instead.
                    content1Tv.setText(decimalFormat.format(item.payMoney)  + "元");
                    title2Tv.setText("付款时间：");
                    content2Tv.setText(item.payTimeStr);
                    statusIv.setImageResource(R.mipmap.image_paid);
                    title3Tv.setText("充电站点：");
                    // A tab separates the station name from the charge-point label because both
                    // share one row here; statuses 2 and 3 split them over rows three and four.
                    content3Tv.setText(item.staname + "\t充电桩：" + item.devname);
                    break;
                // Awaiting payment: only the right button shows, as 支付. The left and middle
                // buttons are INVISIBLE rather than GONE, so they keep their space and the right
                // button stays at the right end.
                case 2:
                    title3BgView.setVisibility(View.VISIBLE);
                    buttonBgLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    middleButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    chargeLastTimeTipTv.setVisibility(View.VISIBLE);
                    chargeLastTimeTv.setVisibility(View.VISIBLE);
                    rightButton.setText("支付");
                    rightButton.setBackgroundResource(R.drawable.charge_btn_radius);
                    title0Tv.setText("充电电量：");
                    content0Tv.setText(decimalFormat.format(item.chargeAmount)  + "度");
                    chargeLastTimeTv.setText(item.chargeTime + "分钟");
                    title1Tv.setText("待付金额：");
                    content1Tv.setText(decimalFormat.format(item.shouldPayMoney) +  "元");
                    statusIv.setImageResource(R.mipmap.image_pending_payment);
                    title2Tv.setText("充电站点：");
                    content2Tv.setText(item.staname);
                    title3Tv.setText("充电桩：");
                    content3Tv.setText(item.devname);
                    break;
                // Charging in progress: the right button becomes 结束 with a different background.
                // The amount shown is chargeMoney, the charge so far, rather than a payable
                // amount.
                case 3:
                    title3BgView.setVisibility(View.VISIBLE);
                    buttonBgLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    middleButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    chargeLastTimeTipTv.setVisibility(View.VISIBLE);
                    chargeLastTimeTv.setVisibility(View.VISIBLE);
                    rightButton.setText("结束");
                    rightButton.setBackgroundResource(R.drawable.delete_btn_radius_24);
                    title0Tv.setText("充电电量：");
                    content0Tv.setText(decimalFormat.format(item.chargeAmount)  + "度");
                    chargeLastTimeTv.setText(item.chargeTime + "分钟");
                    title1Tv.setText("充电金额：");
                    content1Tv.setText(decimalFormat.format(item.chargeMoney) + "元");
                    statusIv.setImageResource(R.mipmap.image_charging);
                    title2Tv.setText("充电站点：");
                    content2Tv.setText(item.staname);
                    title3Tv.setText("充电桩：");
                    content3Tv.setText(item.devname);
                    break;
                // Reserved: the fourth row and the duration views are GONE, so only three rows
                // show. The middle button cancels and the right button starts charging, and the
                // charge point is shown by devcode rather than devname.
                case 4:
                    title3BgView.setVisibility(View.GONE);
                    buttonBgLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    middleButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    middleButton.setText("取消预约");
                    middleButton.setBackgroundResource(R.drawable.radius_btn_18dp_green1);
                    rightButton.setText("开始充电");
                    rightButton.setBackgroundResource(R.drawable.charge_btn_radius);
                    chargeLastTimeTipTv.setVisibility(View.GONE);
                    chargeLastTimeTv.setVisibility(View.GONE);
                    title0Tv.setText("预约站点：");
                    content0Tv.setText(item.staname);
                    title1Tv.setText("预约充电桩：");
                    content1Tv.setText(item.devcode);
                    statusIv.setImageResource(R.mipmap.image_booked);
                    title2Tv.setText("预约时间：");
                    content2Tv.setText(item.appointmentTimeStr);
                    break;
                // Reservation expired: the whole button bar is GONE, so the button settings inside
                // it have no visible effect here. The fourth row shows when the reservation
                // lapsed.
                case 5:
                    title3BgView.setVisibility(View.VISIBLE);
                    buttonBgLayout.setVisibility(View.GONE);
                    leftButton.setVisibility(View.INVISIBLE);
                    middleButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    chargeLastTimeTipTv.setVisibility(View.GONE);
                    chargeLastTimeTv.setVisibility(View.GONE);
                    title0Tv.setText("预约站点：");
                    content0Tv.setText(item.staname);
                    title1Tv.setText("预约充电桩：");
                    content1Tv.setText(item.devname);
                    statusIv.setImageResource(R.mipmap.image_cancelled);
                    title2Tv.setText("预约时间：");
                    content2Tv.setText(item.appointmentTimeStr);
                    title3Tv.setText("预约失效时间：");
                    content3Tv.setText(item.cancalTimeStr);
                    break;
            }
        }else if (type == 1) {
            // Parking rows set the first three rows the same for every status: station name,
            // stayMins in minutes (e.g. 90 shows "90分钟") and shouldPayMoney as the fee.
            title0Tv.setText("停车场名称：");
            content0Tv.setText(item.staname);
            title1Tv.setText("停车时长：");
            content1Tv.setText(item.stayMins + "分钟");
            title2Tv.setText("停车费用：");
            content2Tv.setText(decimalFormat.format(item.shouldPayMoney) + "元");
            //#	订单状态：1:已完成 2.待支付
            // There is no default branch, so other statuses keep the icon and visibility left by a
            // recycled row.
            switch (item.orderStatus) {
                // Completed parking: no buttons, and the payment time goes in the fourth row.
                case 1:
                    title3BgView.setVisibility(View.VISIBLE);
                    buttonBgLayout.setVisibility(View.GONE);
                    chargeLastTimeTipTv.setVisibility(View.GONE);
                    chargeLastTimeTv.setVisibility(View.GONE);
                    statusIv.setImageResource(R.mipmap.image_paid);
                    title3Tv.setText("付款时间：");
                    content3Tv.setText(item.payTimeStr);
                    break;
                // Awaiting parking payment: the fourth row is hidden, and only the right 支付 button
                // shows, with the same INVISIBLE spacing as charging status 2.
                case 2:
                    title3BgView.setVisibility(View.GONE);
                    buttonBgLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    statusIv.setImageResource(R.mipmap.image_pending_payment);
                    middleButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    chargeLastTimeTipTv.setVisibility(View.GONE);
                    chargeLastTimeTv.setVisibility(View.GONE);
                    rightButton.setText("支付");
                    rightButton.setBackgroundResource(R.drawable.charge_btn_radius);
                    break;
            }
        }
    }
}
