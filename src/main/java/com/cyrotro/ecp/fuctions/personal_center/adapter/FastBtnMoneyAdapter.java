/*
 * Shows a set of preset recharge amounts; tapping one highlights it and copies its value,
 * formatted to two decimals, into the recharge_sum_edit field of the hosting Activity. Highlight
 * state is kept in both selectedIndex and each model's isSelected. A tap sets both and calls
 * notifyDataSetChanged, and the rebind then clears isSelected on every other item. mList must be
 * assigned before the adapter is used, and the Context must be an Activity whose layout contains
 * recharge_sum_edit.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.MoneyChooseModel;

import java.text.DecimalFormat;
import java.util.List;

public class FastBtnMoneyAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * -1 means nothing is selected yet, so no row matches the highlight test in getView.
     */
    private int selectedIndex = -1;//被选中项的下标
    public List<MoneyChooseModel> mList;

    public FastBtnMoneyAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mList.size();
    }

    //得到mList中的某个数据
    public Object getItem(int pos) {
        // Returns null when the list is missing or pos equals its size.
        return mList != null && mList.size() != pos ? mList.get(pos) : null;
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_fast_charge_money_item, null);
            viewHolder = new ViewHolder();
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.btn_layout = (RelativeLayout) convertView.findViewById(R.id.btn_layout);
            viewHolder.unit = (TextView) convertView.findViewById(R.id.unit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MoneyChooseModel model = (MoneyChooseModel) getItem(pos);
        // Both conditions must hold, so an item still flagged isSelected that is not at
        // selectedIndex falls into the else branch and is reset to false with the normal colours.
        if (model.isSelected && selectedIndex  == pos){
            viewHolder.btn_layout.setBackground(mContext.getResources().getDrawable(R.drawable.money_bg_radius_2_press));
            model.isSelected = true;
        } else {
            viewHolder.btn_layout.setBackground(mContext.getResources().getDrawable(R.drawable.money_bg_radius_2_normal));
            viewHolder.money.setTextColor(Color.parseColor("#327AE5"));
            viewHolder.unit.setTextColor(Color.parseColor("#327AE5"));
            model.isSelected = false;
        }
        viewHolder.money.setText(model.value);
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = pos;
                model.isSelected = true;
                notifyDataSetChanged();

                EditText recharge_sum_edit = ((Activity) mContext).findViewById(R.id.recharge_sum_edit);
                // The pressed branch in getView leaves text colours unchanged, so the tapped row's
                // text is turned white here.
                finalViewHolder.money.setTextColor(Color.parseColor("#FFFFFF"));
                finalViewHolder.unit.setTextColor(Color.parseColor("#FFFFFF"));
                String rechargeMoney = finalViewHolder.money.getText().toString().trim();
                // The displayed text must parse as a number; for example "50" becomes "50.00", and
                // the cursor is then placed after its fifth character.
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留2位小数
                rechargeMoney = decimalFormat.format(Double.parseDouble(rechargeMoney));
                recharge_sum_edit.setText(rechargeMoney);
                recharge_sum_edit.setFocusableInTouchMode(true);
                recharge_sum_edit.requestFocus();
                recharge_sum_edit.setCursorVisible(true);
                recharge_sum_edit.setSelection(rechargeMoney.length());
             }
        });
         return convertView;
    }

    private class ViewHolder {
        TextView money, unit;
        RelativeLayout btn_layout;

    }
}
