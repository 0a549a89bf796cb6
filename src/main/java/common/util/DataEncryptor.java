/*
 * Encrypts a UTF-8 string with 3DES, keyed by the UTF-8 bytes of M_LoginActivity.combinedKey, and
 * returns the cipher bytes as Base64 text. The combined key must be set before any call.
 */
package common.util;

import com.evritro.view.M_LoginActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class DataEncryptor {
	public static String encrypt(String str) throws UnsupportedEncodingException, Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		byte[] strDatas = DesUtils.encrypt3DES(str.getBytes("UTF-8"), M_LoginActivity.combinedKey.getBytes("UTF-8"));

		String data = Base64Util.encode(strDatas);
		return data;
	}
}
