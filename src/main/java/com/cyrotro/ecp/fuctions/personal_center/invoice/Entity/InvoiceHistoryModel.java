/*
 * Holds one invoice history entry whose fields are assigned directly; the amount is a double and
 * the dates are kept as strings.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice.Entity;

public class InvoiceHistoryModel {
    public int type;
    public String month; //月份
    public String createdAtStr; //創建日期
    public double invoicePrice; //金額
    public String url; //鏈接
    public String invoiceHead; //抬頭
    public String applyTimeStr;
}
