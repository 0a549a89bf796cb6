/*
 * Holds one static three-level list of strings shared across the app; it is null until something
 * assigns it.
 */
package com.evritro.bean;

import java.util.List;

public class AddressData {

	public static List<List<List<String>>> json_list;

}
