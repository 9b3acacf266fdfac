/*
 * Wraps one inspection record under patrolCheck, its image list and a patrol id.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.util.List;

public class InspectDetailModel {
    public InspectIssueModel patrolCheck;
    public List<ImgEntity> fileList;
    public String patrolId;
}
