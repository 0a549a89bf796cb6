/*
 * Empty type with no fields, held by Cart_Object as its bottom part.
 */
package com.evritro.bean;

public class Cart_Bottom {
}
