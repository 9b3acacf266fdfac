/*
 * Maps one row of the pp_user table through xUtils database annotations. The integer id is the
 * table key, and the user's server-side id is kept separately in user_id. Alongside the names,
 * project and user type, it stores four boolean account-status flags and a last-login time held as
 * a long.
 */
package com.cyrotro.ecp.fuctions.login.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "pp_user")
public class UserBean {
    //主键
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "user_id")
    public String userId;
    @Column(name = "username")
    public String username;
    //用户全名
    @Column(name = "full_name")
    public String fullName;
    @Column(name = "customId")
    public String customId;
    @Column(name = "project_id")
    public String projectId;
    //用户类型
    @Column(name = "userType")
    public String userType;
    @Column(name = "enabled")
    public boolean enabled;
    @Column(name = "account_non_expired")
    public boolean accountNonExpired;
    @Column(name = "credentials_non_expired")
    public boolean credentialsNonExpired;
    @Column(name = "account_non_locked")
    public boolean accountNonLocked;
    @Column(name = "last_login_time")
    public long lastLoginTime;
}
