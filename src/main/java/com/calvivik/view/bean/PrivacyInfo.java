/*
 * Serializable holder of the privacy-agreement settings for the login and about screens: display
 * texts, tips, color and link strings, plus several string-valued switches. Both switches and
 * links start with defaults, so a new instance is usable before any values are assigned.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class PrivacyInfo implements Serializable{
	private static final long serialVersionUID = -6155658920610871711L;

	/**
	 * 
	* 登录协议文字
	 */
	public String login_txt;
	
	/**
	 * 
	* 登录协议url
	 */
	public String login_link = "https://privacy.example/policy.html";
	/**
	 * 
	* 登录协议开关
	 */
	public String enable_login = "1";
	/**
	 * 
	* 关于协议开关
	 */
	public String enable_about = "1";
	/**
	 * 
	* 登录按钮变灰提示语
	 */
	public String login_tips;
	/**
	 * 
	* 登录按钮颜色
	 */
	public String login_color;
	public String login_default;
	/**
	 * 
	* 关于app 链接
	 */
	public String about_link = "https://privacy.example/policy.html";
	/**
	 * 
	* 关于app表述
	 */
	public String about_txt;
	/**
	 * 
	* 跳登录控制开关
	 */
	public String login_check = "1";

}
