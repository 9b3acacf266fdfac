/*
 * Holds one car; the one-argument constructor sets only the plate code, leaving isDefault 0 and
 * isSelected false.
 */
package com.cyrotro.ecp.fuctions.personal_center.model;

public class CarModel {
    public String carId;
    public String carPlateCode;
    public int isDefault;
    public boolean isSelected;

    public CarModel() {}

    public CarModel(String carPlateCode) {
        this.carPlateCode = carPlateCode;
    }
}
