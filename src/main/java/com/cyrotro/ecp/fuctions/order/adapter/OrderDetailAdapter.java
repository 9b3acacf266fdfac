/*
 * Binds DetailModel rows into a list, each row showing title, value and unit as given. Rows are
 * recycled through a ViewHolder kept in the row view's tag, so the three lookups run only once per
 * inflated row.
 */
package com.cyrotro.ecp.fuctions.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.model.DetailModel;

import java.util.List;

/**
 * Lists the detail rows of one charge order: title, value and unit per row, shown as given.
 * The row layout must hold the TextViews title_tv, value_tv and unit_tv.
 */
public class OrderDetailAdapter extends ArrayAdapter<DetailModel> {
    /**
     * The constructor's resource is used as the whole row layout to inflate, not as a single
     * TextView.
     */
    private int resourceId;

    public OrderDetailAdapter(Context context, int textViewResourceId, List<DetailModel> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailModel item = getItem(position);
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise its holder comes from
        // the tag, which assumes every convertView was made here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.title_tv = convertView.findViewById(R.id.title_tv);
            viewHolder.value_tv = convertView.findViewById(R.id.value_tv);
            viewHolder.unit_tv = convertView.findViewById(R.id.unit_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the recycled row's earlier texts unchanged.
        if (item != null) {
            viewHolder.title_tv.setText(item.title);
            viewHolder.value_tv.setText(item.value);
            viewHolder.unit_tv.setText(item.unit);
        }
        return convertView;
    }

    class ViewHolder {
        TextView title_tv;//标题
        TextView value_tv;//值
        TextView unit_tv;//单位
    }
}
