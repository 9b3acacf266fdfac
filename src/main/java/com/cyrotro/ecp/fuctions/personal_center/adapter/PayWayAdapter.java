/*
 * Lists payment methods as rows with a radio button, a name, an icon and an account. Checking a
 * row stores its position in selectedIndex, flags that model as selected, redraws the whole list
 * and passes the position to the PayWayClickListener. On the redraw, a row shows checked only if
 * its model is flagged and its position equals selectedIndex, so other rows come out unchecked
 * even though their flags stay set.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.PayWayClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.PayWayModel;

import java.util.List;

public class PayWayAdapter extends BaseAdapter {
    public List<PayWayModel> mList;
    public PayWayClickListener listener;
    private Context mContext;
    /**
     * Starts at 0, but row 0 shows checked only if its model's isSelected is also true.
     */
    private int selectedIndex = 0;

    public PayWayAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        if ((mList != null) && (mList.size() != position)) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder holder;
        final PayWayModel pay = (PayWayModel) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_way_item, null);
            holder = new ViewHolder();
            holder.choose_pay_way = convertView.findViewById(R.id.choose_pay_way);
            holder.pay_way_name = convertView.findViewById(R.id.pay_way_name);
            holder.pay_way_icon = convertView.findViewById(R.id.pay_way_icon);
            holder.pay_account = convertView.findViewById(R.id.pay_account);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set again on every bind so that the callback captures this row's position and model;
        // only a change to checked has any effect.
        holder.choose_pay_way.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedIndex = pos;
                    pay.isSelected = true;
                    // Redraws every row, so the row that was checked before fails the test below
                    // and is unchecked.
                    notifyDataSetChanged();
                    listener.notifyChecked(pos);
                }
            }
        });
        // Both conditions are needed: the flag alone can stay true on rows chosen earlier.
        if (pay.isSelected && selectedIndex == pos) {
            holder.choose_pay_way.setChecked(true);
        } else {
            holder.choose_pay_way.setChecked(false);
        }

        holder.pay_way_name.setText(pay.wayName);
        Glide.with(mContext).load(pay.icon).into(holder.pay_way_icon);
        holder.pay_account.setText(pay.account);

        return convertView;
    }

    private class ViewHolder {
        RadioButton choose_pay_way;
        TextView pay_way_name;
        ImageView pay_way_icon;
        TextView pay_account;
    }
}
