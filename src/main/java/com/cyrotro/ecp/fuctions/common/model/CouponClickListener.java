package com.cyrotro.ecp.fuctions.common.model;

/**
 * Told by the coupon center list when a coupon cannot be claimed: the reason and the user's
 * real-name status (0 = not authenticated).
 */
public interface CouponClickListener {
    void showAlert(String alertString, int authStatus);
}
