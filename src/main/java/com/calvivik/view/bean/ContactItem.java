/*
 * Carries one contact person's directory data as public string fields, all null until a caller
 * fills them. It is Serializable, so a contact can be handed between screens whole.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class ContactItem  implements Serializable{

	private static final long serialVersionUID = 1L;

	public String id;
	
	public String status;
	
	public String jobtitle;
 
	public String deptId;
	  
	public String lastname;
 
	public String mobile;
	  
	public String sex;
	
	public String subcom;
	  
	public String dept;
 
	public String manager;
	  
	public String telephone;
	
	public String pyName;

 
	public String mobilecall;
	  
	public String email;
	  
	public String custominfo;
	
	  
	public String zhusername;
	
	
	public String msgerurl;
	
	//公司地址
	public String location;
	
	public String masterId;
	
	public String loginid;
}
