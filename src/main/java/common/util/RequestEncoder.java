/*
 * Wraps a plaintext payload for the API. The payload is encrypted through DataEncryptor, then
 * placed as data in a map with the login token, client platform, device id, app version and city
 * id, and the map is serialized to JSON. Those static values must be set before calling.
 */
package common.util;

import com.evritro.view.HomesActivity;
import com.evritro.view.M_LoginActivity;

import common.http.SecureApiClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RequestEncoder {
	public static String encodeRequest(String str) throws UnsupportedEncodingException, Exception {
		CommonUtils.logDebug("加密前的数据  str=" + str);
		HashMap<String, String> params = new HashMap<String, String>();
		String data = DataEncryptor.encrypt(str);
		CommonUtils.logDebug("加密后数据  data=" + data);
		SecretKeyDecryptor.decrypt(data);

		params.put("token", M_LoginActivity.token);
		params.put("client", CommonUtils.platform);
		params.put("deviceId", CommonUtils.deviceId);
		params.put("version", CommonUtils.versionName);
		params.put("cityId", HomesActivity.cityId);
		// Only the encrypted payload goes under data. The other fields travel in the JSON as plain
		// values.
		params.put("data", data);
		return SecureApiClient.hashMapToJson(params);

	}
}
