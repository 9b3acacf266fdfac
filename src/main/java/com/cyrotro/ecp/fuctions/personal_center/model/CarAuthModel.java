/*
 * Holds one car plate code with its check status and photo fields, all as strings.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class CarAuthModel {
    public String carPlateCode;
    public String chkStatus;
    public String ceilingLamp;
    public String photo;
    public String imageurl;
}
