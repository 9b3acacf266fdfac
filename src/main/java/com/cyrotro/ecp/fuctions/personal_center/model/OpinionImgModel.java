/*
 * Describes one feedback image by id, title, url, size fields and a local path with an
 * isLocalImage flag; it is Serializable.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

import java.io.Serializable;

public class OpinionImgModel implements Serializable {

    public String imgId;
    public String imgTitle;
    public String imageurl;
    public String imagewidth;
    public String imageheight;
    public int imagesize;
    public String localPath;
    public boolean isLocalImage;
}
