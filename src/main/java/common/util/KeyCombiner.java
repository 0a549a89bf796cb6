package common.util;

public class KeyCombiner {
	public static String getKeySuffix(String randCode) {
		String tmpStr = randCode.substring(randCode.length() - 8, randCode.length());
		return tmpStr;
	}

	public static String combineKey(String token, String randCode) {
		String returnStr = token + getKeySuffix(randCode);
		return returnStr;
	}
}
