/*
 * Binds each CarModel's plate code into one list row. ParkPopView supplies the cars and handles
 * row taps by indexing into that same list.
 */
package com.cyrotro.ecp.fuctions.park.parkpopview.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.CarModel;

import java.util.List;

public class ParkPopViewPlateListAdapter extends BaseQuickAdapter<CarModel, BaseViewHolder> {
    public ParkPopViewPlateListAdapter(int layoutResId, List<CarModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CarModel item) {
        helper.setText(R.id.tv, item.carPlateCode);

    }

}
