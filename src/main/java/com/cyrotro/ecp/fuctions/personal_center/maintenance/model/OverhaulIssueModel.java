/*
 * Carries one repair record as public strings, with repair time only in its Str form and replaced
 * components as a single string; it is Serializable.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.io.Serializable;

public class OverhaulIssueModel implements Serializable {
    public String deviceId;
    public String deviceCode;
    public String repairId;
    public String repairUser;
    public String realName;
    public String stationId;
    public String stationName;
    public String repairTimeStr;
    public String remark;
    public String replaceComponents;
}
