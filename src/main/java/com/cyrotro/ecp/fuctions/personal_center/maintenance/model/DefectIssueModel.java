/*
 * Carries one defect record as public string fields, with discovery and rectify-finish times each
 * kept in two string forms; being Serializable, it can be written with Java serialization.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.io.Serializable;

public class DefectIssueModel implements Serializable {
    public String deviceId;
    public String deviceCode;
    public String repairUser;
    public String creatorId;
    public String realName;
    public String stationId;
    public String stationName;
    public String discoveryTime;
    public String discoveryTimeStr;
    public String defectId;
    public String rectifyFinishTime;
    public String rectifyFinishTimeStr;
    public String remark;
    public String isDelete;
    public String isDeletes;
}
