/*
 * Wraps a JSONObject response and reads fields from it without throwing: a missing key or a failed
 * read gives an empty string or an empty object.
 */
package com.ZallaVio.ISGameSDK;

import org.json.JSONException;
import org.json.JSONObject;

class JsonValid {

	private static JSONObject RespData;

	public JsonValid(JSONObject response) {

		RespData = response;

		try {

			RespData.toString();

		} catch (Exception e) {

			try {
				RespData = new JSONObject("{}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			IsLog.d("json 無法解析");
		}
	}

	/**
	 * Returns true only when the valid field reads as the string true. A missing field makes
	 * getString throw, which leaves the result false.
	 */
	public boolean isValid() {
		boolean _ret_valid = false;

		if (RespData.toString() != null) {

			try {

				_ret_valid = "true".equals(RespData.getString("valid"));

			} catch (JSONException ex) {

			}

		}

		return _ret_valid;
	}

	/**
	 * Returns null when the response is not valid, but returns an empty string when it is valid
	 * and has no code field.
	 */
	public String Code() {

		String code = null;

		if (isValid()) {
			code = parseString("code");
		}

		return code;
	}

	public String getValue(String key) {

		IsLog.d(parseString(key));

		return parseString(key);
	}

	private String parseString(String key) {

		String field = "";

		if (RespData.has(key))
			try {
				field = RespData.getString(key);
			} catch (JSONException ex) {
				field = "";
			}
		return field;
	}

	public JSONObject getObject(String key) {

		JSONObject object = new JSONObject();

		if (RespData.has(key))
			try {
				object = RespData.getJSONObject(key);
			} catch (JSONException ex) {
				object = new JSONObject();
			}
		return object;
	}

}
