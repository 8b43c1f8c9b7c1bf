/*
 * Content of the update reply: the CheckUpdateItem decision and a timestamp.
 */
package com.talrivex.newaddition.update.bean;

import java.io.Serializable;

public class CheckUpdateResponse implements Serializable {

    public CheckUpdateItem version;
    public Long timestamp;
}
