/*
 * Callback with a single method that receives a list position to preview.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public interface ImageListClickListener {
    void preView(int position);
}
