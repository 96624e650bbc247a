/*
 * Wraps one shared Gson for both directions. The class's type parameter fixes what parse(String,
 * Class) returns, so one instance serves one target type.
 */
package com.peldetro.ideallecturer.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与对象互转，按字段名读写，null 字段不写出。
 */
public class JsonUtils<T> {
	private static final Gson sGson = new Gson();

	public String parse(Object obj) {
		return sGson.toJson(obj);
	}

	/**
	 * 内容不是合法 JSON 或与类型不符时返回 null。
	 */
	public T parse(String json, Class<T> cls) {
		try {
			return sGson.fromJson(json, cls);
		} catch (JsonParseException | IllegalStateException | NumberFormatException e) {
			JLogUtils.d("json parse failed: " + json);
			// A failure is logged with the raw text and returned as null, the same value Gson
			// gives for null or empty input.
			return null;
		}
	}
}
