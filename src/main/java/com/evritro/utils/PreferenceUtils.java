/*
 * Saves and reads string settings in a private preferences file named config. The file is opened
 * on first use and cached in a static field that both methods share.
 */
package com.evritro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	private static SharedPreferences preferences;

	public static void saveConfig(Context ctx, String key, String value) {
		if (preferences == null) {
			preferences = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		// commit writes synchronously, so the calling thread waits until the value is saved.
		preferences.edit().putString(key, value).commit();
	}

	public static String getConfig(Context ctx, String key, String defValue) {
		if (preferences == null) {
			preferences = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String value = preferences.getString(key, defValue);
		return value;
	}
}
