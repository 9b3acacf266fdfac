/*
 * Binds each invoice header to the title text view of its row. A row whose item has selected set
 * gets the blue text and the selected background, and any other row gets dark grey text and the
 * normal background.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.invoice.Entity.InvoiceInfoModel;

import java.util.List;

public class InvoiceInfoListAdapter extends BaseQuickAdapter<InvoiceInfoModel, BaseViewHolder> {

    public InvoiceInfoListAdapter(int layoutResId, List<InvoiceInfoModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, InvoiceInfoModel item) {
        TextView tv = holder.getView(R.id.title_tv);
        holder.setText(R.id.title_tv, item.invoiceHead);
        // Both branches set the colour and the background, so a recycled row never keeps the look
        // of the item it showed before.
        if (item.selected) {
            tv.setTextColor(Color.parseColor("#2472E6"));
            tv.setBackgroundResource(R.drawable.bg_invoice_info_sel);
        } else {
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setBackgroundResource(R.drawable.bg_invoice_info_nor);
        }
    }
}
