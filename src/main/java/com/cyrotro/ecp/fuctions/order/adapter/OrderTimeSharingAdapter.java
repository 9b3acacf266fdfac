/*
 * Shows the time-of-use billing slots of an order in a ListView, one OrderTimeShareModel per row.
 * Each row shows the slot's time range, electricity price, charged energy and service fee, all
 * with two decimals. Views are inflated once per recycled row, and their four text views are
 * cached in a ViewHolder kept in the view's tag.
 */
package com.cyrotro.ecp.fuctions.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.model.OrderTimeShareModel;

import java.text.DecimalFormat;
import java.util.List;

public class OrderTimeSharingAdapter extends ArrayAdapter<OrderTimeShareModel>{
    /**
     * Layout inflated for each new row; it must contain all four ids looked up below.
     */
    private int resourceId;
    private Context mContext;
    public OrderTimeSharingAdapter(Context context, int textViewResourceId, List<OrderTimeShareModel> objects) {
        super(context, textViewResourceId, objects);
        mContext=context;
        resourceId=textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderTimeShareModel item=getItem(position);
        ViewHolder viewHolder;
        DecimalFormat df=new DecimalFormat("#0.00");
        // A null convertView means a fresh row, which is inflated and given a holder. Any other
        // row is one this method built earlier, so its tag is always a ViewHolder.
        if (convertView==null){
           convertView=LayoutInflater.from(getContext()).inflate(resourceId,null);
           viewHolder=new ViewHolder();
           viewHolder.time_line=convertView.findViewById(R.id.time_line);
           viewHolder.electric_fee=convertView.findViewById(R.id.electric_fee);
           viewHolder.whole_price=convertView.findViewById(R.id.whole_price);
           viewHolder.charge_electricity=convertView.findViewById(R.id.charge_electricity);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // A null item leaves the reused row showing the previous slot's text.
        if (item!=null){
            viewHolder.time_line.setText(item.slottime1+" ~ "+item.slottime2);
            // The electricity price has no unit suffix, e.g. 1.2 shows "1.20". Energy gets 度 and
            // the service fee gets 元.
            viewHolder.electric_fee.setText(df.format(item.timeprice));
            viewHolder.charge_electricity.setText(df.format(item.chargeamount)+"度");
            viewHolder.whole_price.setText(df.format(item.producefee)+"元");
        }
        return convertView;
    }

    class ViewHolder{
         TextView time_line;//时段
         TextView electric_fee;//电费
         TextView whole_price;//服务费
         TextView charge_electricity;//充电电量
    }
}
