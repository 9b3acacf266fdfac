/*
 * Pairs a station id with its name, both as strings.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public class StationEntity {
    public String stationId;
    public String stationName;
}
