/*
 * Callback keyed by car id: one reports a selection change, one sets a default.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface CarClickListener {
    void notifyCheckBoxUpdate(String carId, boolean isSelected);
    void setDefault(String carId);
}
