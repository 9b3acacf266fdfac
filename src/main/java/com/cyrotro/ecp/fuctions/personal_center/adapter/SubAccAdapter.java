/*
 * Shows sub-accounts held in the ArrayAdapter's list, one row each with name, phone, spending,
 * confirmation state, a dial button and a detail arrow. The isDelete flag, fixed at construction,
 * turns on a selection mode in which checkboxes appear and the detail arrow does nothing. In that
 * mode, check changes update the model's isSelected and are reported to SubAccountClickListener
 * with the account's customId. Outside that mode, the arrow opens SubAccountInfoActivity with
 * customId in its extras, and the dial button always hands the username to the listener.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.SubAccountClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.SubAccountModel;
import com.cyrotro.ecp.fuctions.personal_center.subaccount.SubAccountInfoActivity;

import java.text.DecimalFormat;
import java.util.List;

public class SubAccAdapter extends ArrayAdapter<SubAccountModel> {
    public SubAccountClickListener listener;
    private int resourceId;
    private boolean isDelete;
    /**
     * Holds the holder of the row currently being bound; getView reassigns it on every call, so it
     * means something only within one call.
     */
    private ViewHolder viewHolder;

    public SubAccAdapter(Context context, int textViewResourceId, List<SubAccountModel> objects, boolean isDelete) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.isDelete = isDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SubAccountModel subAcct = getItem(position);
        // The pattern #0.00 always prints two decimals and at least one integer digit, so 5
        // becomes 5.00 and 0.5 becomes 0.50.
        DecimalFormat df  = new DecimalFormat("#0.00");
        if (convertView == null) {
            // resourceId is the row layout passed to the constructor, not a single text view.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.checkbox_btn = convertView.findViewById(R.id.checkbox_btn);
            viewHolder.account_tv = convertView.findViewById(R.id.account_tv);
            viewHolder.tel_tv = convertView.findViewById(R.id.tel_tv);
            viewHolder.consume_value = convertView.findViewById(R.id.consume_value);
            viewHolder.dial_phone_btn = convertView.findViewById(R.id.dial_phone_btn);
            viewHolder.extend_detail_info = convertView.findViewById(R.id.extend_detail_info);
            viewHolder.account_state = convertView.findViewById(R.id.account_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isDelete) {
            viewHolder.checkbox_btn.setVisibility(View.VISIBLE);
            // 复用的视图上旧的监听不能响应本条数据的勾选状态
            viewHolder.checkbox_btn.setOnCheckedChangeListener(null);
            // Sets the box from the model so that a recycled row shows this account's state and
            // not the previous one's.
            viewHolder.checkbox_btn.setChecked(subAcct.isSelected);
            viewHolder.checkbox_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking also redraws the list, while unchecking only clears the flag; in
                    // both cases the listener, which has to be set, gets the customId and the new
                    // state.
                    if (isChecked) {
                        subAcct.isSelected = true;
                        notifyDataSetChanged();
                    } else {
                        subAcct.isSelected = false;
                    }
                    listener.notifyCheckBoxUpdate(subAcct.customId, isChecked);
                }
            });
        } else {
            viewHolder.checkbox_btn.setVisibility(View.GONE);
        }

        viewHolder.extend_detail_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode, taps on the detail arrow are ignored.
                if (isDelete) {
                    return;
                }
                Intent intent = new Intent(getContext(), SubAccountInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("customId", subAcct.customId);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        viewHolder.dial_phone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打电话
                listener.cellphoneCall(subAcct.username);
            }
        });
        // isConfirm 0 shows 未确认 and 2 shows 已拒绝, and any other value hides the label; equals is
        // called on isConfirm, so it has to be non-null.
        if (subAcct.isConfirm.equals("0")) {
            viewHolder.account_state.setText("未确认");
            viewHolder.account_state.setVisibility(View.VISIBLE);
        } else if (subAcct.isConfirm.equals("2")) {
            viewHolder.account_state.setText("已拒绝");
            viewHolder.account_state.setVisibility(View.VISIBLE);
        } else {
            viewHolder.account_state.setVisibility(View.GONE);
        }
        viewHolder.account_tv.setText(subAcct.customName);
        viewHolder.tel_tv.setText("电话：" + subAcct.username);
        // For example, totalCost 12.5 is shown as 消费金额：12.50元.
        viewHolder.consume_value.setText("消费金额：" + df.format(subAcct.totalCost) + "元");
        return convertView;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox checkbox_btn;
        TextView account_tv;
        TextView tel_tv;
        TextView consume_value;
        Button dial_phone_btn;
        ImageView extend_detail_info;
        TextView account_state;
    }

}
