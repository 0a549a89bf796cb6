/*
 * Serializable holder of type, area and city strings.
 */
package com.evritro.bean;

import java.io.Serializable;

public class Exit_Address implements Serializable {


	public String type, area, city;
}
