/*
 * Describes one image by title, id, url, width, height and size, plus a local path and an
 * isLocalImage flag; width and height are strings while size is an int, and it is Serializable.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.io.Serializable;

public class InspectImgModel implements Serializable {
    public String imgTitle;
    public String imgId;
    public String imageurl;
    public String imagewidth;
    public String imageheight;
    public int imagesize;
    public String localPath;
    public boolean isLocalImage;
}
