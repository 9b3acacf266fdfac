/*
 * Binds invoice history entries to rows showing the invoice amount, the invoice header, the apply
 * time and the creation time. Each getView call overwrites the im, viewHolder and view fields with
 * the current row's model and views before filling them.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.invoice.Entity.InvoiceHistoryModel;

import java.text.DecimalFormat;
import java.util.List;

public class InvoiceHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ViewHolder viewHolder;
    private InvoiceHistoryModel im;
    private View view;
    public List<InvoiceHistoryModel> mList;

    public InvoiceHistoryAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        // A null list yields zero rows.
        return mList != null ? mList.size() : 0;
    }

    public Object getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        im = (InvoiceHistoryModel) getItem(position);
        final DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留2位小数
        if (view == null) {
            this.view = LayoutInflater.from(mContext).inflate(R.layout.layout_invoice_history_item, null);
            viewHolder = new ViewHolder();
            viewHolder.amount_value =  this.view.findViewById(R.id.amount_value);
            viewHolder.type_value =  this.view.findViewById(R.id.type_value);
            viewHolder.date_value =  this.view.findViewById(R.id.date_value);
            viewHolder.make_value =  this.view.findViewById(R.id.make_value);
            this.view.setTag(viewHolder);
        } else {
            this.view = view;
            viewHolder = (ViewHolder) this.view.getTag();
        }
        // Two decimals are always kept, so an invoicePrice of 8 shows as 8.00 followed by the yuan
        // unit.
        String amount = decimalFormat.format(im.invoicePrice)+"元";
         viewHolder.amount_value.setText(amount);
        // make_value carries the creation time, while date_value below carries the apply time.
        viewHolder.make_value.setText(im.createdAtStr);
        viewHolder.type_value.setText(im.invoiceHead);
        viewHolder.date_value.setText(im.applyTimeStr);

        return this.view;
    }

    class ViewHolder {
        TextView amount_value,type_value,date_value,make_value;
    }
}
