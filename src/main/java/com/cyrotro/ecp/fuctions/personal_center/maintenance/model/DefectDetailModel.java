/*
 * Wraps one defect record, its image list and a separate defect id.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.util.List;

public class DefectDetailModel {
    public DefectIssueModel defect;
    public List<ImgEntity> fileList;
    public String defectId;
}
