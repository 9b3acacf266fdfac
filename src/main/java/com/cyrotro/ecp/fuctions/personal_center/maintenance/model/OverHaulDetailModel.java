/*
 * Wraps one repair record, its image list under listT, and a repair id.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.util.List;

public class OverHaulDetailModel {
    public OverhaulIssueModel repairInfo;
    public List<ImgEntity> listT;
    public String repairId;
}
