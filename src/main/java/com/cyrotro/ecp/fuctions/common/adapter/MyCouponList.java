/*
 * Lists coupons as single-choice radio rows, with the choice held in selectedIndex rather than in
 * the views. Checking a row does five things: it records the position, marks the coupon selected,
 * writes the shown text back into fullContent, reports the index to listener.update and redraws.
 * The redraw checks only the row whose position equals selectedIndex. listener must be set before
 * a user can check a row.
 */
package com.cyrotro.ecp.fuctions.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.model.MyCoupListClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.MyCoupon;

import java.util.List;

public class MyCouponList extends BaseAdapter {

    public List<MyCoupon> mList;
    public MyCoupListClickListener listener;
    private Context mContext;


    public MyCouponList(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null || mList.size() == position) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * -1 means nothing is chosen. It holds a position, not a coupon, so it refers to whatever
     * coupon sits at that index in mList.
     */
    private int selectedIndex = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        final MyCoupon coupon = mList.get(position);
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.payment_window_select_coupon_item, null);
            holder = new ViewHolder();

            holder.coupon_check = view.findViewById(R.id.coupon_check);
            holder.coupon_full_name = view.findViewById(R.id.coupon_full_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Invalid coupons show a blank, unchecked row without a listener, as a new row does.
        if (!coupon.isValid) {
            holder.coupon_check.setOnCheckedChangeListener(null);
            holder.coupon_check.setChecked(false);
            holder.coupon_full_name.setText("");
            return view;
        }
        // The first row shows the full content, the others only the coupon name
        String couponName;
        if (position != 0) {
            couponName = coupon.couponName;
        } else {
            couponName = coupon.fullContent;
        }
        final String contentText = couponName;
        // The listener is set before setChecked below, so binding the selected row onto a
        // recycled, unchecked button runs this listener and reports the same index again.
        // Unchecking does nothing here.
        holder.coupon_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIndex = position;
                    coupon.isSelected = true;
                    // For rows other than the first, this replaces fullContent with couponName;
                    // selecting row 2, for example, leaves its fullContent equal to its
                    // couponName.
                    coupon.fullContent = contentText;
                    listener.update(selectedIndex);
                    // The redraw unchecks the previous choice, because only the row matching
                    // selectedIndex is set checked.
                    notifyDataSetChanged();
                }
            }
        });

        holder.coupon_full_name.setText(contentText);
        if (selectedIndex == position) {
            holder.coupon_check.setChecked(true);
        } else {
            holder.coupon_check.setChecked(false);
        }
        return view;
    }

    class ViewHolder {
        RadioButton coupon_check;
        TextView coupon_full_name;
    }
}
