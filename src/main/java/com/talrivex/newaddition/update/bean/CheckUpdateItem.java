/*
 * Update decision: whether to upgrade, download address, new version number, force flag and
 * message.
 */
package com.talrivex.newaddition.update.bean;

import java.io.Serializable;

public class CheckUpdateItem implements Serializable {                //检查更新
    public boolean upgrade;
    public String address;
    public int newver;
    public boolean force;
    public String msg;
}
