/*
 * Callback with preview, remove and pop-up actions, each given a list position.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface OpinionImgClickListener {
    void preView(int position);
    void removeImg(int position);
    void openPopUp(int position);
}
