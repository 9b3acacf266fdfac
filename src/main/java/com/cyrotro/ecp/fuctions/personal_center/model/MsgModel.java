/*
 * Carries one message, keeping the mixed-case field names as they stand; read state and message
 * type are ints.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

import java.io.Serializable;

public class MsgModel implements Serializable {
    public String title;
    public String pID;
    public String mESSID;
    public String mESSCONTENT;
    public int iSREAD;
    public String uSERFROM;
    public int messType;
    public String createdAt;
    public String createdAtStr;

    public MsgModel() {}

    /**
     * Sets only title and createdAt, leaving createdAtStr and the other strings null.
     */
    public MsgModel(String title, String createdAt) {
        this.title = title;
        this.createdAt = createdAt;
    }
}
