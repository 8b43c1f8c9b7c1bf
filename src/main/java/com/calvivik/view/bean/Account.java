package com.calvivik.view.bean;

/**
 * Plain holder for one login account; ismaster is a boolean, while iscur is a string.
 */
public class Account{
	    public String userid;// 用户id
	    public String username;// 用户名
	    public String dept; // 部门id
	    public String subcom; // 分部id
	    public String jobtitle; // 职位
	    public String headerpic; //头像
	    public boolean ismaster; //是否是主帐号
	    public String iscur; //是否已经登录的帐号
	    public String belongtoshow; //是否显示为所属 
}
