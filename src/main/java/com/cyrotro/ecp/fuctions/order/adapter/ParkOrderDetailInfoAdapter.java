/*
 * Binds each DetailModel into a row of three text views: title, value and unit, each set as the
 * plain string.
 */
package com.cyrotro.ecp.fuctions.order.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.order.model.DetailModel;

import java.util.List;

public class ParkOrderDetailInfoAdapter extends BaseQuickAdapter<DetailModel,BaseViewHolder> {

    public ParkOrderDetailInfoAdapter(int layoutResId, List<DetailModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailModel item) {
        helper.setText(R.id.title_tv,item.title)
                .setText(R.id.value_tv,item.value)
                .setText(R.id.unit_tv,item.unit);
    }
}
