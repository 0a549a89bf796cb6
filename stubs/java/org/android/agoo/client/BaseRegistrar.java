// Stand-in for the agoo push registrar: the device is never registered, so its id is empty.
package org.android.agoo.client;

import android.content.Context;

public class BaseRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
