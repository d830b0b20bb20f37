/*
 * Copies a JSON array's elements out as strings.
 */
package com.hs.serialization;

import java.util.ArrayList;

import org.json.JSONArray;

public class HSJSONUtil {
	/**
	 * A null array gives an empty array; otherwise each element becomes its string form.
	 */
	public static String[] JSONArrayToString(JSONArray jsonval)
	{
		if (jsonval == null)
			return new String[0];
		String[] arr = new String[jsonval.length()];
		for (int i = 0; i < jsonval.length(); ++i)
		{
			arr[i] = jsonval.optString(i, "");
		}
		return arr;
		
	}
	/**
	 * Appends to the caller's list without clearing it. Returns 1 for a null array and 0
	 * otherwise.
	 */
	public static int JSONArrayToString(JSONArray jsonval, ArrayList<String> list)
	{
		if (jsonval == null)
			return  1;
		for (int i = 0; i < jsonval.length(); ++i)
		{
			list.add(jsonval.optString(i, ""));
		}
		return 0;
		
	}
}
