/*
 * Callback with preview and pop-up actions, each given a list position.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface ImgUploadClickListener {
    void preView(int position);
    void openPopUp(int position);
}
