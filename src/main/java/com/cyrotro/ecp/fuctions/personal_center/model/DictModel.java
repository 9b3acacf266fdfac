/*
 * Pairs a dictionary code with its name; the empty constructor leaves both null.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

/**
 * 数据字典表
 */
public class DictModel {

    public String dictcode;
    public String dictname;

    public DictModel() {}

    public DictModel(String dictcode, String dictname) {
        this.dictcode = dictcode;
        this.dictname = dictname;
    }
}
