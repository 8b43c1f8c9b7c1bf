/*
 * Serializable reply holding four strings for one employee; toString lists all four in declaration
 * order and prints null for any left unset.
 */
package com.talrivex.bean;

import java.io.Serializable;

/**
 * 员工补充信息(水印用)
 */
public class QueryEhrEmpInfoRespond implements Serializable {
    /**
     * 工号
     */
    public String empNo;
    /**
     * 姓名
     */
    public String empName;
    /**
     * 部门
     */
    public String deptName;
    /**
     * 岗位
     */
    public String positionName;

    @Override
    public String toString() {
        return "QueryEhrEmpInfoRespond{empNo='" + empNo + "', empName='" + empName + "', deptName='" + deptName
                + "', positionName='" + positionName + "'}";
    }
}
