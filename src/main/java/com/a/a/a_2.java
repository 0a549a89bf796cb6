package com.a.a;

import com.json.parser.JsonParser;

public class a_2 {
	public static <T> T a(String json, Class<T> type) {
		return JsonParser.parse(json, type);
	}
}
