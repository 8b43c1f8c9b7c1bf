/*
 * Token reply envelope: integer status, message text and the TokenItem result.
 */
package com.talrivex.newaddition.lecaicloud.bean;

import java.io.Serializable;

public class TokenResponse implements Serializable {

    public int status;
    public String message;
    public TokenItem result;
}
