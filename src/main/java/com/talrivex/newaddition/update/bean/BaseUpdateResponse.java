/*
 * Outer envelope of the update-check reply: status fields, message and the CheckUpdateResponse
 * held in content.
 */
package com.talrivex.newaddition.update.bean;

import java.io.Serializable;

public class BaseUpdateResponse implements Serializable {

    public int code;
    public String status;
    public String busiCode;
    public String uid;
    public String version;
    public CheckUpdateResponse content;
    public String msg;
}
