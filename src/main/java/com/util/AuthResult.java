package com.util;

import android.text.TextUtils;

import java.util.Map;

public class AuthResult {
	private String resultStatus;
	private String result;
	private String resultCode;
	private String authCode;

	/**
	 * A null map leaves every field null. An empty or missing result leaves both codes null.
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null)
			return;
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		if (TextUtils.isEmpty(result))
			return;
		// Pairs are split on '&'. If a key occurs twice, its last pair wins.
		for (String value : result.split("&")) {
			if (value.startsWith("result_code"))
				resultCode = GetValue("result_code=", value, removeBrackets);
			else if (value.startsWith("auth_code"))
				authCode = GetValue("auth_code=", value, removeBrackets);
		}
	}

	private String GetValue(String header, String data, boolean removeBrackets) {
		String value = data.substring(header.length());
		// One pair of surrounding double quotes is dropped, so "200" in quotes gives 200. A lone
		// quote is kept because of the length check.
		if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1)
			value = value.substring(1, value.length() - 1);
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
