/*
 * Binds a list of CarModel entries to rows that show the plate number and either a default-vehicle
 * marker or a set-default control, plus a selection checkbox when isToDel is true. Callers assign
 * mList and listener after construction, and getView reads both. The checkbox and set-default
 * handlers call listener without a null check, so it must be set before rows can be tapped.
 * Selection state lives in each CarModel's isSelected field: the checkbox writes it and later
 * rebinds read it back.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.CarClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.CarModel;

import java.util.List;

public class CarAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * When true, each row shows the checkbox for picking cars to delete; when false, the checkbox
     * is hidden with GONE so it takes no space.
     */
    public boolean isToDel;
    public CarClickListener listener;
    public List<CarModel> mList;
    private int resourceId;

     public CarAdapter(Context context, boolean isToDel) {
        mContext = context;
        this.isToDel = isToDel;
    }

    public int getCount() {
        // A null list yields zero rows instead of failing.
        return mList != null ? mList.size() : 0;
    }

    public Object getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        final CarModel car = (CarModel) getItem(i);
        ViewHolder viewHolder ;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_car_list, null);
            viewHolder = new ViewHolder();
            viewHolder.license_plate_tv = (TextView) view.findViewById(R.id.license_plate_tv);
            viewHolder.certify_vehicle = (TextView) view.findViewById(R.id.certify_vehicle);
            viewHolder.is_default_vehicle = (TextView) view.findViewById(R.id.is_default_vehicle);
            viewHolder.check_btn = (CheckBox) view.findViewById(R.id.check_btn);
            viewHolder.is_to_default_vehicle = (TextView) view.findViewById(R.id.is_to_default_vehicle);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (isToDel) {
            viewHolder.check_btn.setVisibility(View.VISIBLE);
            // 复用的视图先移除旧监听，避免设置选中状态时触发上一条数据的回调
            viewHolder.check_btn.setOnCheckedChangeListener(null);
            viewHolder.check_btn.setChecked(car.isSelected);
            // 选中事件
            viewHolder.check_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checking marks the car and redraws the list, while unchecking only clears
                    // the flag without a redraw; both cases then report the car id and the new
                    // state to the listener.
                    if (isChecked) {
                        car.isSelected = true;
                        notifyDataSetChanged();
                     } else {
                        car.isSelected = false;
                    }
                    listener.notifyCheckBoxUpdate(car.carId, isChecked);
                }
            });
        }else {
            viewHolder.check_btn.setVisibility(View.GONE);
        }

        // Any nonzero isDefault counts as default: for example 1 shows the default label and hides
        // the set-default control, and 0 does the opposite.
        if (car.isDefault!=0) {
            viewHolder.is_default_vehicle.setVisibility(View.VISIBLE);
            viewHolder.is_to_default_vehicle.setVisibility(View.GONE);
        } else {
            viewHolder.is_default_vehicle.setVisibility(View.GONE);
            viewHolder.is_to_default_vehicle.setVisibility(View.VISIBLE);
        }
        viewHolder.license_plate_tv.setText(car.carPlateCode);
        // The handler is replaced on every bind, so a recycled row always passes the id of the car
        // it currently shows.
        viewHolder.is_to_default_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.setDefault(car.carId);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView license_plate_tv, certify_vehicle, is_default_vehicle, is_to_default_vehicle;
        CheckBox check_btn;
    }

}
