/*
 * Lists invoiceable orders of three kinds (charging for type 0, parking for type 1, monthly card
 * for anything else), each with an amount, a type-specific detail, a date and a billing button.
 * getView stores the current model and ViewHolder in the im and viewHolder fields and then calls
 * setTypeTitle, which reads those fields, so they must be assigned first. When flag is 1 the
 * button is hidden. Otherwise a tap either shows a notice that issuing is in progress or opens
 * BillInvoiceActivity with the order details.
 */
package com.cyrotro.ecp.fuctions.personal_center.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.invoice.BillInvoiceActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.InvoiceModel;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.List;

public class InvoiceAdapter extends BaseAdapter {
    private Context mContext;
    private int resourceId;
    private ViewHolder viewHolder;
    private InvoiceModel im;
    private View view;
    public List<InvoiceModel> mList;
    /**
     * A value of 1 hides the billing button on every row; any other value shows it.
     */
    public int flag;

    public InvoiceAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public Object getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Kept in a field so setTypeTitle reads the same model.
        im = (InvoiceModel) getItem(position);
        final DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留2位小数
        if (view == null) {
            this.view = LayoutInflater.from(mContext).inflate(R.layout.layout_invoice_sub_list_view, null);
            viewHolder = new ViewHolder();
            viewHolder.amount_title = (TextView) this.view.findViewById(R.id.amount_title);
            viewHolder.amount_value = (TextView) this.view.findViewById(R.id.amount_value);
            viewHolder.type_title =  this.view.findViewById(R.id.type_title);
            viewHolder.type_value =  this.view.findViewById(R.id.type_value);
            viewHolder.date_value =  this.view.findViewById(R.id.date_value);
            viewHolder.btn_bill =  this.view.findViewById(R.id.btn_billing);
            this.view.setTag(viewHolder);
        } else {
            this.view = view;
            viewHolder = (ViewHolder) this.view.getTag();
        }
        final int invoiceType = im.type;
        setTypeTitle(invoiceType);
        //设置开票按钮
        if (flag==1){
            // INVISIBLE rather than GONE keeps the button's space in the row.
            viewHolder.btn_bill.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.btn_bill.setVisibility(View.VISIBLE);
            viewHolder.btn_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is re-read from mList by position at tap time, so status reflects
                    // the list contents when tapped rather than when bound.
                    InvoiceModel model = mList.get(position);
                    // A positive status means an invoice is already being issued, so no request
                    // page is opened.
                    if (model.status>0){
                        Toasty.info(mContext, "电子发票开具中，请等待5分钟左右到开票历史中进行查看或通过提交的电子邮箱查收电子发票").show();
                     }else {
                        Intent intent = new Intent(mContext, BillInvoiceActivity.class);
                        Bundle bundle = new Bundle();
                        // Type 2 is passed unchanged together with its month. Other types are
                        // shifted by one, so 0 becomes 1 and 1 becomes 2, and they get an empty
                        // month string.
                        if (invoiceType == 2) {
                            bundle.putInt("invoiceType", 2);
                            bundle.putString("monthStr", model.monthStr);
                        } else {
                            bundle.putInt("invoiceType", invoiceType + 1);
                            bundle.putString("monthStr", "");
                        }
                        //充电订单，停车订单，包月订单
                        bundle.putString("orderNum", model.orderNum);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
            // The label follows the same status rule as the tap handler: a positive status shows
            // the in-progress text.
            if (im.status>0){
                viewHolder.btn_bill.setText("开票中");
            }else {
                viewHolder.btn_bill.setText("开发票");
            }
        }
        // For example, a payMoney of 12.5 is shown as 12.50 followed by the yuan unit.
        viewHolder.amount_value.setText(decimalFormat.format(im.payMoney)+"元");
        return this.view;
    }

    /**
     * Fills the type title, value and date from the im and viewHolder fields. Charge amounts keep
     * two decimals (3 becomes 3.00 kWh) and parking shows whole minutes. Every other type shows
     * orderType, with monthStr as its date.
     */
    private void setTypeTitle(int type) {
        final DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留2位小数
        switch (type) {
            case 0://充电订单
                viewHolder.type_title.setText("充电电量：");
                viewHolder.type_value.setText(decimalFormat.format(im.chargeAmount)+"度");
                viewHolder.date_value.setText(im.payTimeStr);
                 break;
            case 1://停车订单
                viewHolder.type_title.setText("停车时长：");
                viewHolder.type_value.setText(im.stayMins+"分钟");
                viewHolder.date_value.setText(im.payTimeStr);
                break;
            default://月卡订单
                viewHolder.type_title.setText("订单类型：");
                viewHolder.type_value.setText(im.orderType);
                viewHolder.date_value.setText(im.monthStr);
                break;
        }
    }


    class ViewHolder {
        TextView  amount_title,amount_value,type_title,type_value,date_value;
        Button btn_bill;
        RelativeLayout make_layout,url_layout;
    }
}
