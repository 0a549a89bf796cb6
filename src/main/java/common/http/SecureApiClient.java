/*
 * Turns a string map into JSON text with fastjson's toJSONString.
 */
package common.http;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class SecureApiClient {
	public static String hashMapToJson(Map<String, String> map) {
		return JSON.toJSONString(map);
	}
}
