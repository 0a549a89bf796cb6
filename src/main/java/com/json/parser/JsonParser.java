package com.json.parser;

import com.alibaba.fastjson.JSON;

/**
 * JSON转对象：按公有字段名映射，忽略未知字段
 */
public class JsonParser {
	public static <T> T parse(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return parse(json, type);
	}

	public static <T> T parseObject(String json, Class<T> type) {
		return parse(json, type);
	}
}
