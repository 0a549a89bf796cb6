/*
 * Holds a latitude and longitude as doubles, plus an address and a city.
 */
package com.evritro.bean;

public class LocationAddress {
	public double myLatitude, myLongitude;
	public String address, city;
}
