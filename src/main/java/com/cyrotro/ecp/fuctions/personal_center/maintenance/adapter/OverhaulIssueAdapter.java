/*
 * Binds repair records to rows of the overhaul_issue_item layout. The station name becomes the
 * title, and four value fields show the device code, the replaced components, the real name and
 * the repair time text. The owning screen assigns mList, and getCount and getItem treat null as an
 * empty list. getView caches view lookups in a ViewHolder stored in the row's tag, so recycled
 * rows skip findViewById.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.OverhaulIssueModel;

import java.util.List;

/**
 * 消缺管理Adapter
 * */
public class OverhaulIssueAdapter extends BaseAdapter {

    /**
     * Rows come from here; the owning screen assigns it, and null counts as zero rows.
     */
    public List<OverhaulIssueModel> mList;

    private Context mContext;

    public OverhaulIssueAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a missing list and for a position equal to the size; every other position is
        // passed to List.get.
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
        final OverhaulIssueModel msg = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is inflated and its five views looked up only when there is no recycled
            // row to reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.overhaul_issue_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.item_0_value = convertView.findViewById(R.id.item_0_value);
            holder.item_1_value = convertView.findViewById(R.id.item_1_value);
            holder.item_2_value = convertView.findViewById(R.id.item_2_value);
            holder.item_3_value = convertView.findViewById(R.id.item_3_value);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder it received when first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, so a recycled row shows nothing of the previous
        // repair record.
        holder.title.setText(msg.stationName);
        holder.item_0_value.setText(msg.deviceCode);
        holder.item_1_value.setText(msg.replaceComponents);
        holder.item_2_value.setText(msg.realName);
        holder.item_3_value.setText(msg.repairTimeStr);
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
