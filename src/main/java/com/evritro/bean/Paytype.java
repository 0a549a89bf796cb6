/*
 * Plain holder of a pay type, its display name and a shipping type, all strings; not Serializable.
 */
package com.evritro.bean;

public class Paytype {
public String payType;
public String payTypeName;
public String shippingType;
}
