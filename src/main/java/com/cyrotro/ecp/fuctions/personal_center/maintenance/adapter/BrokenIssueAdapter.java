/*
 * Binds fault records to rows of the broken_issue_item layout for a list widget. Each row takes
 * the station name as its title and shows the device code, occurrence time text and fault info as
 * its three values. Nothing here assigns mList, so the owning screen fills it. getCount and
 * getItem accept a null list, and getView reuses recycled rows through a ViewHolder stored in the
 * view tag.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.BrokenIssueModel;

import java.util.List;

/**
 * 故障管理Adapter
 * */
public class BrokenIssueAdapter extends BaseAdapter {

    /**
     * Source of the rows, left for the owning screen to set; getCount reports a null list as zero
     * rows.
     */
    public List<BrokenIssueModel> mList;

    private Context mContext;

    public BrokenIssueAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the size, one past the last row, returns null just like a missing
        // list; every other position goes straight to List.get.
        if (null == mList || mList.size() == position) {
            return null;
        } else {
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The list widget only asks for positions below getCount, so mList is set whenever this
        // runs.
        final BrokenIssueModel msg = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // findViewById runs only when a row is first inflated; the holder in the tag spares
            // later binds the lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.broken_issue_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.item_0_value = convertView.findViewById(R.id.item_0_value);
            holder.item_1_value = convertView.findViewById(R.id.item_1_value);
            holder.item_2_value = convertView.findViewById(R.id.item_2_value);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its cached views, and all four texts are overwritten below, so
            // nothing from the previous record remains.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(msg.stationName);
        holder.item_0_value.setText(msg.deviceCode);
        holder.item_1_value.setText(msg.happenTimeStr);
        holder.item_2_value.setText(msg.faultInfo);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView item_0_value;
        TextView item_1_value;
        TextView item_2_value;
    }
}
