/*
 * Callback that gets the list position of a checked payment way.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface PayWayClickListener {
    void notifyChecked(int position);
}
