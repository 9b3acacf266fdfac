package com.cyrotro.ecp.utils.citypicker.model;

/**
 * A city shown in the picker's hot-city block.
 */
public class HotCity extends City {

    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
