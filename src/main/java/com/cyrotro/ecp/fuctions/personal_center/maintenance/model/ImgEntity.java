/*
 * Holds a single file path string for one attached image.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public class ImgEntity {
    public String filePath;
}
