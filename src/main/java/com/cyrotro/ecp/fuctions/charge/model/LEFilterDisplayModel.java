/*
 * One selectable filter entry: a station id and name plus a selected flag.
 */
package com.cyrotro.ecp.fuctions.charge.model;

public class LEFilterDisplayModel {
    public String stationId;
    public String stationName;
    public boolean isSelected;
}
