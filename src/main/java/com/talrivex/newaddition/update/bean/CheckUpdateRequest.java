/*
 * Update-check input: the integer current version and the user id.
 */
package com.talrivex.newaddition.update.bean;

import java.io.Serializable;

/**
 * @description 检查更新入参
 */
public class CheckUpdateRequest implements Serializable {

    public Integer version;       //当前版本号
    public String empId;          //用户id
}
