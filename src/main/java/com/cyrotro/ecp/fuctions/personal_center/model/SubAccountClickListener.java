/*
 * Callback taking a phone number, or a custom id with its selection state.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface SubAccountClickListener {
    void cellphoneCall(String phone);
    void notifyCheckBoxUpdate(String customId, boolean isSelected);
}
