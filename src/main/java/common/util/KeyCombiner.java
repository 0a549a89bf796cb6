/*
 * Builds a key by appending the last eight characters of randCode to token. randCode needs at
 * least eight characters.
 */
package common.util;

public class KeyCombiner {
	public static String getKeySuffix(String randCode) {
		return randCode.substring(randCode.length() - 8, randCode.length());
	}

	public static String combineKey(String token, String randCode) {
		return token + getKeySuffix(randCode);
	}
}
