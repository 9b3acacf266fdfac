/*
 * Holds four counts, one per record kind, all kept as strings.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public class MaintenanceModel {
    public String defectNum;
    public String patrolcheckNum;
    public String repairNum;
    public String recordNum;
}
