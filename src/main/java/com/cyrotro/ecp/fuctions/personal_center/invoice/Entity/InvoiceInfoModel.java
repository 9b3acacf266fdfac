/*
 * Holds one invoice header with its tax number and email, plus a selected flag that
 * InvoiceInfoListAdapter reads to highlight the chosen header.
 */
package com.cyrotro.ecp.fuctions.personal_center.invoice.Entity;

public class InvoiceInfoModel {
    public String invoiceHead; //抬頭
    public String invoiceHeadId;

    public String taxNumber;
    public String email;
    public boolean selected;

    /**
     * Only the header text is set; the id, tax number and email stay null and selected stays
     * false.
     */
    public InvoiceInfoModel(String invoiceHead) {
        this.invoiceHead = invoiceHead;
    }

    public InvoiceInfoModel() {

    }
}
