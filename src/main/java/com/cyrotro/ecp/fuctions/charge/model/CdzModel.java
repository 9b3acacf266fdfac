/*
 * Serializable record for one device: numeric id, state and station id beside string fields for
 * type, power, voltage, status, port and charge types and pictures, with no behaviour.
 */
package com.cyrotro.ecp.fuctions.charge.model;

import java.io.Serializable;

public class CdzModel implements Serializable {
    public int deviceId;
    public String deviceName;
    public String deviceCode;
    public int cdzState;
    public int stationId;
    public String cdzType;
    public String power;
    public String voltage;
    public String currentStatus;
    public String cdzNumber;
    public String cdzPower;
    public String cdzImg;
    public String currentStatusStr;
    public String devicePortTypeStr;
    public String chargeType;
    public String chargeTypeStr;
    public String chargePortType;
    public String devicePortType;
    public String devicePic;
}
