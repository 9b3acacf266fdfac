/*
 * Maps one row of the pp_token table through xUtils database annotations, holding the access and
 * refresh tokens with their type, expiry and scope under a generated integer id.
 */
package com.cyrotro.ecp.fuctions.login.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "pp_token")
public class TokenBean {
    //ID
    @Column(name = "id", isId = true)
    public int id;
    //启动accessToken
    @Column(name = "access_token")
    public String access_token;
    //启动refreshToken
    @Column(name = "refresh_token")
    public String refresh_token;
    @Column(name = "token_type")
    public String token_type;
    @Column(name = "expires_in")
    public int expires_in;
    @Column(name = "scope")
    public String scope;
}
