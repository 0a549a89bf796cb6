// Stand-in for the Baidu Map SDK's initializer: there is no engine to load, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Safe to call any number of times. */
	public static void initialize(Context context) {
	}
}
