/*
 * Binds inspection records to rows of the inspect_issue_item layout. The station name becomes the
 * title, the real name and patrol time text fill the two left values, and the isAbnormal field
 * goes into the right-hand value. The owning screen supplies mList; a null list counts as empty in
 * getCount and getItem. Recycled rows keep their view lookups in a ViewHolder held in the tag.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectIssueModel;

import java.util.List;

/**
 * 巡检管理Adapter
 * */
public class InspectIssueAdapter extends BaseAdapter {

    /**
     * Set by the owning screen; null counts as zero rows.
     */
    public List<InspectIssueModel> mList;

    private Context mContext;

    public InspectIssueAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a missing list and for a position equal to the size; any other position is read
        // directly.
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
        final InspectIssueModel msg = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Views are looked up once per inflated row and reused through the tag afterwards.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.inspect_issue_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.item_0_value = convertView.findViewById(R.id.item_0_value);
            holder.item_1_value = convertView.findViewById(R.id.item_1_value);
            holder.item_0_right_value = convertView.findViewById(R.id.item_0_right_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four texts are reset on every bind, so recycled rows carry nothing over from the
        // previous record.
        holder.title.setText(msg.stationName);
        holder.item_0_value.setText(msg.realName);
        holder.item_1_value.setText(msg.patrolTimeStr);
        holder.item_0_right_value.setText(msg.isAbnormal);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView item_0_value;
        TextView item_1_value;
        TextView item_0_right_value;
    }
}
