/*
 * Shows one group of LEFilterDisplayModel options as text buttons. After any click, exactly one of
 * them is selected. The adapter itself is each button's click listener: getView stores the
 * position in the button's tag, and onClick reads it back. onClick then clears every model's
 * isSelected flag, sets the clicked one and calls notifyDataSetChanged, so getView repaints
 * colours and backgrounds from those flags.
 */
package com.cyrotro.ecp.fuctions.charge.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.model.LEFilterDisplayModel;

import java.util.List;

public class FilterDisplayAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Held by reference as passed to the constructor, so selection flags written here are visible
     * to whoever built the list.
     */
    public List<LEFilterDisplayModel> mList = null;



    public FilterDisplayAdapter(Context context, List<LEFilterDisplayModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        if (mList != null) return mList.size();
        else return 0;

    }

    @Override
    public Object getItem(int i) {
        if (mList != null) return mList.get(i);
        else return null;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_house_grid_item, null);
            viewHolder.name_tv = convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag is reset on every bind because a recycled button would otherwise report the
        // position of the item it showed before.
        viewHolder.name_tv.setTag(i);
        viewHolder.name_tv.setOnClickListener(this);

        if (null != mList) {
            LEFilterDisplayModel model = mList.get(i);
            Resources resources = mContext.getResources();
            // Both branches set the text colour and the background, so no style leaks from a
            // recycled row.
            if (model.isSelected) {
                viewHolder.name_tv.setTextColor(resources.getColor(R.color.blue_1));
                viewHolder.name_tv.setBackground(resources.getDrawable(R.drawable.bg_filter_button_selected));
            } else {
                viewHolder.name_tv.setTextColor(resources.getColor(R.color.colorNormalText));
                viewHolder.name_tv.setBackground(resources.getDrawable(R.drawable.bg_filter_button_normal));
            }

            viewHolder.name_tv.setText(model.stationName);
        }


        return convertView;

    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        LEFilterDisplayModel model = mList.get(position);
        // Clearing every flag before setting the clicked one keeps the selection single. Clicking
        // the already selected item leaves it selected.
        for(LEFilterDisplayModel ite: mList){
            ite.isSelected = false;

        }

        model.isSelected = true;
        notifyDataSetChanged();

    }


    private class ViewHolder {


        TextView name_tv;

    }
}
