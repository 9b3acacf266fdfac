package com.cyrotro.ecp.utils.view.photoview.listener;

import com.cyrotro.ecp.utils.view.photoview.LEPhotoView;

/**
 * Told by LEPhotoView when the "+" cell is tapped, before the add-photo choices are shown.
 */
public interface LEPhotoViewListener {
    void photoViewDidAddPhoto(LEPhotoView photoView);
}
