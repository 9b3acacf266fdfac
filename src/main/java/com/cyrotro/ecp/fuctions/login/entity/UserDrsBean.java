/*
 * Maps one row of the pp_user_drs table through xUtils database annotations, linking a user id to
 * a department, a role and a user type.
 */
package com.cyrotro.ecp.fuctions.login.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "pp_user_drs")
public class UserDrsBean {
    /**
     * autoGen is false, so xUtils does not generate this key: the caller must set userId before
     * saving, and rows with the same user id share one key.
     */
    @Column(name = "user_id", isId = true, autoGen = false)
    public String userId;
    @Column(name = "department_id")
    public String departmentId;
    @Column(name = "department_name")
    public String departmentName;
    @Column(name = "role_id")
    public String roleId;
    @Column(name = "role_name")
    public String roleName;
    @Column(name = "user_type")
    public String userType;
}
