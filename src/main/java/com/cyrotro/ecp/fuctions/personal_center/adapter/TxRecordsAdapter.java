/*
 * Shows a list of balance transactions as rows, one per record in the public mList, which callers
 * assign directly and which counts as zero rows while null. getView inflates the row layout given
 * at construction only when no recycled view is passed in, and keeps the row's child views in a
 * ViewHolder stored as the view's tag. It then formats the amount, builds a title from costType
 * and the order number, and shows or hides a second line depending on costType and userType.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.TxRecords;
import com.cyrotro.ecp.utils.util.MyUtil;

import java.text.DecimalFormat;
import java.util.List;

public class TxRecordsAdapter extends BaseAdapter {

    private Context mContext;

    private int mResId;

    /**
     * Not set by the constructor, so it stays null until a caller assigns it; getCount and getItem
     * both treat null as an empty list.
     */
    public List<TxRecords> mList;

    public TxRecordsAdapter(Context context, int resId){
        mContext = context;
        mResId = resId;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list or when i equals the size; any other index goes straight to
        // List.get.
        if (mList != null && mList.size() != i) {
            return mList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TxRecords data = (TxRecords) getItem(i);

        ViewHolder holder = null;
        if (view == null) {
            // With a null root, the layout_* attributes on the row layout's top view are not
            // applied from the list.
            view = LayoutInflater.from(mContext).inflate(mResId, null);

            holder = new ViewHolder();

            holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
            holder.telText = (TextView) view.findViewById(R.id.tel_text);
            holder.txTimeTv = (TextView) view.findViewById(R.id.tx_time_tv);
            holder.txFee = (TextView) view.findViewById(R.id.tx_fee_tv);
            holder.tx_account_tv = (TextView) view.findViewById(R.id.tx_account_tv);
            holder.sub_account_tx_layout = (RelativeLayout) view.findViewById(R.id.sub_account_tx_layout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // "#0.00" always keeps at least one integer digit and two decimals, e.g. 5 becomes "5.00"
        // and 0.5 becomes "0.50".
        DecimalFormat df=new DecimalFormat("#0.00");

        String cost = df.format(data.cost);

        // Every costType above 1 (refund, charging and parking) gets a leading minus, e.g. cost
        // 12.3 with costType 3 shows "-12.30", while type 1 stays unsigned.
        if (data.costType > 1) {
            cost = "-" + cost;
        }

        // Any costType outside 1 to 4 leaves the label empty, so the title shows only
        // "(orderNum)".
        String type = "";
        if (data.costType == 1) {
            type = "余额充值";
        }else if (data.costType == 2) {
            type = "余额退款";
        }else if (data.costType == 3) {
            type = "充电付费";
        }else if (data.costType == 4) {
            type = "停车付费";
        }

        holder.titleTv.setText(type + "(" + data.orderNum + ")");
        holder.txFee.setText(cost);

        // Each branch sets the sub-row visibility explicitly because recycled rows still carry the
        // previous record's state. Refunds show the refund status text, while costType 3 or above
        // shows the order number only when userType is 2.
        if (data.costType == 2) {
            holder.sub_account_tx_layout.setVisibility(View.VISIBLE);
            holder.tx_account_tv.setText("退款状态");
            holder.telText.setText(MyUtil.getRefundStatusString(data.orderStatus));
        }else if(data.costType >= 3){
            if (data.userType == 2) {
                holder.sub_account_tx_layout.setVisibility(View.VISIBLE);
                holder.tx_account_tv.setText("子账号消费");
                holder.telText.setText(data.orderNum);
            } else {
                holder.sub_account_tx_layout.setVisibility(View.GONE);
            }
        } else {
            holder.sub_account_tx_layout.setVisibility(View.GONE);
        }

        holder.txTimeTv.setText(data.orderTime);

        return view;
    }

    class ViewHolder {
        TextView titleTv;
        TextView telText;
        TextView txTimeTv;
        TextView txFee;
        TextView tx_account_tv;
        RelativeLayout sub_account_tx_layout;
    }
}
