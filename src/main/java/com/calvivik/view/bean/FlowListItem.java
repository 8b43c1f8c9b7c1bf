/*
 * Carries one row of a workflow list as public fields filled by the caller: ids, link, creator,
 * time, name and per-row flags such as urgency or batch submission.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * Serializable without a declared version id, so the id depends on the current field set.
 */
public class FlowListItem implements Serializable {
    public String itemid;// 类型ID或分组ID
    public String wftype;// 类型ID
    public String url;
    public String creater;
    public String creatorid;
    public String createtime;
    public String name;
    public String scopeid;// flag,TAB表示目录
    
    public String f_weaver_belongto_usertype;// 所属对方类型，值为0或1
    public boolean isCheckSubmit; //提交检查
    public boolean showweb; //网页显示
    public boolean urgent; //特急流程
    public String isnew; //是否是未读
    public String moduleid; //模块id
    public boolean canmultisubmit; //是否可以批量提交
    public String formsignaturemd5; //表单签名md5
    public String accoutType; //账号类型
}
