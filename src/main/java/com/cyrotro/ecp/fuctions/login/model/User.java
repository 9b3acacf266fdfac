/*
 * Plain holder for a user's id, sex, phone, car status, token, status and name. Being
 * Serializable, it can be put into an Intent or Bundle as an extra; the empty constructor leaves
 * every field at its default.
 */
package com.cyrotro.ecp.fuctions.login.model;

import java.io.Serializable;

public class User implements Serializable {
    public int id;

    public String sex;
    public String phone;
    public String carStatus;
    public String userToken;
    public String status;
    public String name;

    public User() {
    }

    public User(int id, String sex, String phone, String carStatus, String userToken, String status, String name) {
        this.id = id;
        this.sex = sex;
        this.phone = phone;
        this.carStatus = carStatus;
        this.userToken = userToken;
        this.status = status;
        this.name = name;
    }
}
