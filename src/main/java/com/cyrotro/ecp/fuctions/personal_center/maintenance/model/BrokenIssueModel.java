/*
 * Holds one fault record as public string fields, with each time such as happenTime kept in two
 * string forms and a list of attached image entries; being Serializable, a record can be written
 * with Java serialization.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

import java.io.Serializable;
import java.util.List;

public class BrokenIssueModel implements Serializable {
    public String creatorId;
    public String realName;
    public String stationId;
    public String stationName;
    public String stationType;
    public String faulTmgr;
    public String deviceId;
    public String deviceCode;
    public String happenTime;
    public String happenTimeStr;
    public String faultId;
    public String faultCode;
    public String isDelete;
    public String faultInfo;
    public String noticeTime;
    public String noticeTimeStr;
    public String dealTime;
    public String dealTimeStr;
    public String dealUser;
    public String faultStatus;
    public List<ImgEntity> fileList;
}
