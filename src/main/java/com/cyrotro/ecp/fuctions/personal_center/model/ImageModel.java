/*
 * Describes one image by title, id, url, size fields and a local path with an isLocalImage flag.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class ImageModel {

    public String imgTitle;
    public String imgId;
    public String imageurl;
    public String imagewidth;
    public String imageheight;
    public int imagesize;
    public String localPath;
    public boolean isLocalImage;

    public ImageModel() {}

    /**
     * Sets only title and url; the rest keep their defaults, so isLocalImage is false and
     * imagesize 0.
     */
    public ImageModel(String imgTitle, String imageurl) {
        this.imageurl = imageurl;
        this.imgTitle = imgTitle;
    }
}
