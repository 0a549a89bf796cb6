/*
 * Holds one store's location, logo, address and flags, all as strings.
 */
package com.evritro.bean;

public class MC_Stores {

	public String lat, lng, storeLogo, storeAdress, storeId;
	public String isPickedUp, major, isExpress, isDtu, storeName;
}
