/*
 * Serializable holder for the parsed AMS config: a global gray rollout percentage and a whitelist
 * of user names that are enabled regardless of that percentage.
 */
package com.talrivex.ams;

import java.io.Serializable;
import java.util.List;

public class AMSConfigBean implements Serializable {
    public int percent;     // 全局灰度范围
    public List<String> users;  // 开启灰度的白名单

    @Override
    public String toString() {
        return "AMSConfigBean{" +
                "percent=" + percent +
                ", users=" + users +
                '}';
    }
}
