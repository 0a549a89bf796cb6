/*
 * Serializable address with area and city codes, coordinates, contact details and flags, all as
 * strings.
 */
package com.evritro.bean;

import java.io.Serializable;

public class PC_Address implements Serializable {


	public String areaInfo, areaCode, lat, addressId;
	public String userName, lng, cityCode, proCode, userAddr,mobile,isCheck,radius;

}
