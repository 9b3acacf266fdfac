/*
 * Groups one month's InvoiceModel entries into two separate lists whose fields are assigned
 * directly.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice.Entity;

import com.cyrotro.ecp.fuctions.personal_center.model.InvoiceModel;

import java.util.List;

public class MonthInvoiceEntity {
    public List<InvoiceModel> chargeList; //電費
    public List<InvoiceModel> parkList; //停車費
}
