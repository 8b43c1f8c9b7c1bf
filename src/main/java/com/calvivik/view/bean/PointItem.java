/*
 * Serializable holder for a named place with an address, string coordinates and an owning
 * organization.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class PointItem implements Serializable {

	public String id;
	public String name;
	public String addr;
	public String longitude;
	public String latitude;
	public String orgId;
	public String orgName;
	
}
