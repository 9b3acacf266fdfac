/*
 * Checkable option with a numeric id and a name; the constructor always starts it unchecked.
 */
package com.cyrotro.ecp.fuctions.charge.model;

public class PortModel {
    public String name;
    public int id;
    public boolean isChecked;

    public PortModel(int id, String name) {
        this.id = id;
        this.name = name;
        this.isChecked = false;
    }
}
