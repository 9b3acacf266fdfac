/*
 * Callback for the two order actions: cancelling, and paying for a given order.
 */
package com.cyrotro.ecp.fuctions.order.model;

public interface OrderClickListener {
    /**
     * Takes no argument, so the implementer must already know which order is meant.
     */
    void cancelOrder();

    void payNow(OrderChargeModel item);
}
