/*
 * Address record with upper-case public string fields, coordinates included as strings.
 */
package com.evritro.bean;

public class UserAddress {
	public String USERNAME;
	public String USERID;
	public String MOBILE;
	public String USERADDR;
	public String AREAINFO;
	public String LNG;
	public String LAT;
	public String ADDRESSID;
}
