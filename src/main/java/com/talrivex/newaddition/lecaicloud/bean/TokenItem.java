/*
 * Serializable token result carrying the token string and the user's name fields.
 */
package com.talrivex.newaddition.lecaicloud.bean;

import java.io.Serializable;

/**
 * @description 乐才云接口返回Token
 */
public class TokenItem implements Serializable {

    public String fullName;
    public String token;
    public String userName;
}
