/*
 * Shows each list entry's string as the text of one grid cell. ParkPopView supplies eight entries,
 * each one character or an empty string, so unentered positions appear as blank cells.
 */
package com.cyrotro.ecp.fuctions.park.parkpopview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrotro.ecp.R;

import java.util.List;

public class ParkPopViewAdapter extends BaseQuickAdapter {
    public ParkPopViewAdapter(int layoutResId,  List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        helper.setText(R.id.tv, item.toString());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder((BaseViewHolder) holder, position);

    }
}
