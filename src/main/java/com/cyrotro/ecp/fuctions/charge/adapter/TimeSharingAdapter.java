/*
 * Renders time-of-use electricity prices, one row per TimeSharingModel, showing the time span and
 * the price. ArrayAdapter supplies the item list and getItem. This class only fills a recycled
 * ViewHolder row inflated from the layout passed to the constructor.
 */
package com.cyrotro.ecp.fuctions.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.model.TimeSharingModel;

import java.util.List;

public class TimeSharingAdapter extends ArrayAdapter<TimeSharingModel> {

    private Context mContext = null;
    /**
     * Kept here because getView inflates this layout itself. The layout must contain the time_line
     * and electric_fee views.
     */
    private int resourceId;

    public TimeSharingAdapter(Context context, int resource, List<TimeSharingModel> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.resourceId = resource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TimeSharingModel timeM = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.time_line = convertView.findViewById(R.id.time_line);
            viewHolder.electric_fee = convertView.findViewById(R.id.electric_fee);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // For example, startTime 08:00, endTime 12:00 and price 1.2 show as 08:00 ~ 12:00 and
        // 1.2元.
        viewHolder.time_line.setText(timeM.startTime + " ~ " + timeM.endTime);
        viewHolder.electric_fee.setText(timeM.price + "元");

        return convertView;
    }

    class ViewHolder {
        TextView time_line;
        TextView electric_fee;
    }
}
