/*
 * Pairs a user id with the user's real name, both strings.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.model;

public class UserEntity {
    public String userId;
    public String realName;
}
