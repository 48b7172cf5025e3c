/*
 * Wraps org.json reads so that manifest parsing passes a fallback instead of catching exceptions.
 * Every key reader goes through opt, which treats a null object or a null key as a missing value.
 * parseObject gives the fallback when the text is null or is not a valid JSON object.
 */
package com.fentavik.seamless.instream.backbone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers. None of them throws: a null input, a missing key, a JSON null or a value
 * of the wrong type gives the fallback.
 */
public class JSONUtilities {

	public static JSONObject parseObject(String json, JSONObject fallback) {
		if (json == null) {
			return fallback;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return fallback;
		}
	}

	public static JSONObject getObjectObject(JSONObject json, String key, JSONObject fallback) {
		Object value = opt(json, key);
		// instanceof is false both for null and for JSONObject.NULL, so a missing key and a JSON
		// null both give the fallback.
		return value instanceof JSONObject ? (JSONObject) value : fallback;
	}

	public static JSONArray getObjectArray(JSONObject json, String key, JSONArray fallback) {
		Object value = opt(json, key);
		return value instanceof JSONArray ? (JSONArray) value : fallback;
	}

	/**
	 * Numbers and booleans are given as their text, e.g. 123 becomes "123".
	 */
	public static String getObjectString(JSONObject json, String key, String fallback) {
		Object value = opt(json, key);
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			// JSONObject.NULL is none of these types, so a JSON null gives the fallback, not the
			// text "null".
			return String.valueOf(value);
		}
		return fallback;
	}

	/**
	 * Accepts JSON booleans and the strings "true" and "false" in any case.
	 */
	public static boolean getObjectBoolean(JSONObject json, String key, boolean fallback) {
		Object value = opt(json, key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			// Other strings, such as "yes" or "1", give the fallback.
			if ("true".equalsIgnoreCase((String) value)) {
				return true;
			}
			if ("false".equalsIgnoreCase((String) value)) {
				return false;
			}
		}
		return fallback;
	}

	/**
	 * Accepts JSON numbers and numeric strings; fractions are cut.
	 */
	public static int getObjectInt(JSONObject json, String key, int fallback) {
		Object value = opt(json, key);
		if (value instanceof Number) {
			// The conversion truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Example: " 12.7 " gives 12, while "abc" gives the fallback.
				return (int) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	public static JSONObject getArrayObject(JSONArray array, int index, JSONObject fallback) {
		if (array == null) {
			return fallback;
		}
		// opt returns null for an index out of range, so a short array gives the fallback.
		Object value = array.opt(index);
		return value instanceof JSONObject ? (JSONObject) value : fallback;
	}

	private static Object opt(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		// org.json's opt returns null for a missing key instead of throwing.
		return json.opt(key);
	}
}
