/*
 * Pairs a device id with its device code, both as strings.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public class DeviceCodeEntity {
    public String deviceId;
    public String deviceCode;
}
