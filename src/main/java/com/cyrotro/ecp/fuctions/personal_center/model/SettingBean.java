/*
 * Maps one row of the pp_setting table through xUtils annotations: an int id column marked as key
 * and two boolean setting columns; the two-argument constructor sets both flags and leaves id at
 * 0.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 设置数据表
 */
@Table(name = "pp_setting")
public class SettingBean {

    @Column(name = "id", isId = true)
    public int id;

    @Column(name = "isShowImgUse2G3G4G")
    public boolean isShowImgUse2G3G4G;

    @Column(name = "isApplyMsgNotify")
    public boolean isApplyMsgNotify;

    public SettingBean() {
    }

    public SettingBean(boolean isShowImgUse2G3G4G, boolean isApplyMsgNotify) {
        this.isShowImgUse2G3G4G = isShowImgUse2G3G4G;
        this.isApplyMsgNotify = isApplyMsgNotify;
    }
}
