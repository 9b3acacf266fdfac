/*
 * Shows charging ports as radio-button rows, with a single selection held in checkIndex. Tapping a
 * button records its position and calls notifyDataSetChanged. Every row is then rebound and
 * checked only if its position equals checkIndex. The result is copied into each bound PortModel's
 * isChecked flag, where the caller can read it.
 */
package com.cyrotro.ecp.fuctions.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.model.PortModel;

import java.util.List;

public class PortViewAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first port is selected before any tap. Single selection across rows is
     * kept by this index and the rebind that follows each change.
     */
    private int checkIndex = 0;
    private Context mContext;
    public List<PortModel> mList = null;

    public PortViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final PortModel pm = (PortModel) getItem(position);
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.charge_book_confirm_gridview_item, null);

            viewHolder = new ViewHolder();
            viewHolder.radio_btn = view.findViewById(R.id.radio_btn);
            viewHolder.port_name = view.findViewById(R.id.port_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        // The listener is attached before setChecked below, so a programmatic check also fires it.
        // In that case position already equals checkIndex, and the extra notifyDataSetChanged only
        // repeats the redraw.
        viewHolder.radio_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //存储该Check的值position
                    checkIndex = position;
                    notifyDataSetChanged();
                }
            }
        });

        if (checkIndex == position) { //判断选中的是哪个
            viewHolder.radio_btn.setChecked(true);
            // isChecked is written only when a row is bound, so a port that has not been redrawn
            // since the last change keeps its old flag.
            pm.isChecked = true;
        } else {
            viewHolder.radio_btn.setChecked(false);
            pm.isChecked = false;
        }

        viewHolder.port_name.setText(pm.name);

        return view;

    }

    class ViewHolder {
        RadioButton radio_btn;
        TextView port_name;
    }
}
