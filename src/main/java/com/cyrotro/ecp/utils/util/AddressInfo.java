/*
 * Serializable holder pairing a latitude and longitude with a free-text description, all public
 * mutable fields set by the one constructor.
 */
package com.cyrotro.ecp.utils.util;

import java.io.Serializable;

/**
 * 地址信息
 */

public class AddressInfo implements Serializable {

    public double lat;
    public double longitude;
    public String content;

    public AddressInfo(double lat,double longitude,String content){
        this.lat=lat;
        this.longitude=longitude;
        this.content=content;
    }

}
