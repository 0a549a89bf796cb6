/*
 * Callback that receives the address the user picked.
 */
package common.util;

import com.evritro.bean.PC_Address;

public interface AddressCallback {
	void onAddressSelected(PC_Address address);
}
