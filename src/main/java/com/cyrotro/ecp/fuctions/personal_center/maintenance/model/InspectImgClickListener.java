/*
 * Callback with three image actions, each given the item's list position.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public interface InspectImgClickListener {
    void preView(int position);
    void removeImg(int position);
    void openPopUp(int position);
}
