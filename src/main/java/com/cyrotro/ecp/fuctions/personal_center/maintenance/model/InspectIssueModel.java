/*
 * Carries one inspection record as public strings; even isAbnormal is a string, and patrol time is
 * kept in two string forms.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.io.Serializable;

public class InspectIssueModel implements Serializable{

    public String patrolId;
    public String patrolUser;
    public String modifierId;
    public String realName;
    public String stationId;
    public String stationName;
    public String patrolTime;
    public String patrolTimeStr;
    public String isAbnormal;
    public String remark;
}
