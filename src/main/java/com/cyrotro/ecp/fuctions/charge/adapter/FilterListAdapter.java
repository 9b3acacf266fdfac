/*
 * Lists filter groups, with each row showing a title and a GridView of that group's options. The
 * caller assigns the public mList and then refreshes. Every bind gives the row's grid a
 * FilterDisplayAdapter over the group's own items list. That inner adapter handles selection
 * within its group, independently of the other groups.
 */
package com.cyrotro.ecp.fuctions.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.model.LEFilterListModel;

import java.util.List;

public class FilterListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Left null by the constructor; getCount returns zero and getItem returns null until the
     * caller assigns it.
     */
    public List<LEFilterListModel> mList;

    public FilterListAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public int getCount() {
        if (mList == null) return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        if (mList == null) return null;
        else {
            return mList.get(i);
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_house_list_item, null);
            viewHolder.gridView = convertView.findViewById(R.id.room_grid_view);
            viewHolder.title_tv = convertView.findViewById(R.id.title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // When the layout has no room_grid_view, this block is skipped, and the row keeps whatever
        // title and grid state it had before.
        if (null != mList && null != viewHolder.gridView) {
            LEFilterListModel group = mList.get(i);

            // A new adapter is made on each bind, but it wraps group.items itself.
            // Selections written into those models survive when the row is rebound.
            FilterDisplayAdapter adapter = new FilterDisplayAdapter(mContext, group.items);
            viewHolder.gridView.setAdapter(adapter);
            viewHolder.title_tv.setText(group.title);

        }

        return convertView;
    }


    /**
     * Caches the grid and title views for recycled rows.
     */
    private class ViewHolder {

        private GridView gridView;
        TextView title_tv;
    }
}
