package com.cyrotro.ecp.fuctions.common.model;

/**
 * Told by the coupon list of the payment window which row is now selected (0 = no coupon).
 */
public interface MyCoupListClickListener {
    void update(int position);
}
