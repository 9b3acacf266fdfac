package com.cyrotro.ecp.fuctions.order.model;

/**
 * One row of an order's detail list: a title, its value and the value's unit (empty when none).
 */
public class DetailModel {
    public String title;
    public String value;
    public String unit;

    public DetailModel(String title, String value, String unit) {
        this.title = title;
        this.value = value;
        this.unit = unit;
    }

    public DetailModel(String title, String value) {
        this(title, value, "");
    }
}
