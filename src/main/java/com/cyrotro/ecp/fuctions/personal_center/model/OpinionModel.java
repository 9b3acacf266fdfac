/*
 * Holds one feedback entry with its status code, type, content, times, reply, customer and images;
 * it is Serializable.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

import java.io.Serializable;
import java.util.List;

public class OpinionModel implements Serializable {
    public String opinionId;
    public int feedbackStatus;//反馈状态，0待回复，1已回复，2已关闭
    public String opinionTypeStr;//意见反馈类型
    public String opinionContent;//意见内容
    public String feedbackTimeStr;//提交时间
    public String replyContent;//回复内容
    public String customId;//客户id
    public String customName;//客户名称
    public List<OpinionImgModel> imageList;

    public OpinionModel() {}

    /**
     * Sets the text fields and image list only; opinionId and the customer fields stay null and
     * feedbackStatus stays 0, which the field note reads as awaiting reply. The list is stored by
     * reference as passed.
     */
    public OpinionModel(String opinionTypeStr, String opinionContent, String feedbackTimeStr, String replyContent, List<OpinionImgModel> imageList) {
        this.opinionTypeStr = opinionTypeStr;
        this.opinionContent = opinionContent;
        this.feedbackTimeStr = feedbackTimeStr;
        this.replyContent = replyContent;
        this.imageList = imageList;
    }
}
