/*
 * Callback that reports a coupon id and its new selection state.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface MyCouponClickListener {
    void notifyCheckBoxUpdate(String id, boolean isSelected);
}
