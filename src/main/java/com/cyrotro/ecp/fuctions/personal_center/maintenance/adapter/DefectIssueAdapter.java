/*
 * Binds defect records to rows of the defect_issue_item layout. The station name becomes the
 * title, and four value fields show the device code, the real name, the discovery time text and
 * the rectification finish time text. The owning screen fills mList, and getCount and getItem
 * treat a null list as empty. getView keeps view lookups in a ViewHolder in the row's tag, so
 * recycled rows skip findViewById.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.DefectIssueModel;

import java.util.List;

/**
 * 缺陷管理Adapter
 * */
public class DefectIssueAdapter extends BaseAdapter {

    /**
     * Rows come from here; the owning screen assigns it, and null counts as zero rows.
     */
    public List<DefectIssueModel> mList;

    private Context mContext;

    public DefectIssueAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null both for a missing list and for a position equal to the size; every other position
        // is passed to List.get.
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
        final DefectIssueModel msg = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is inflated and its five views looked up only when there is no row to
            // recycle.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.defect_issue_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.item_0_value = convertView.findViewById(R.id.item_0_value);
            holder.item_1_value = convertView.findViewById(R.id.item_1_value);
            holder.item_2_value = convertView.findViewById(R.id.item_2_value);
            holder.item_3_value = convertView.findViewById(R.id.item_3_value);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder it was given when first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is reset on each bind, so a recycled row never shows the previous defect's
        // data.
        holder.title.setText(msg.stationName);
        holder.item_0_value.setText(msg.deviceCode);
        holder.item_1_value.setText(msg.realName);
        holder.item_2_value.setText(msg.discoveryTimeStr);
        holder.item_3_value.setText(msg.rectifyFinishTimeStr);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView item_0_value;
        TextView item_1_value;
        TextView item_2_value;
        TextView item_3_value;
    }
}
