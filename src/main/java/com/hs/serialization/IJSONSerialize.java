/*
 * Contract for objects that dump to, parse from, copy and clone via JSON.
 */
package com.hs.serialization;

import org.json.JSONObject;

public interface IJSONSerialize<T> {
	int Assign(IJSONSerialize<T> obj);
	JSONObject DumpToJSONObject(); 
	int ParseFromJSONObject(JSONObject jsonContent);
	T Clone();
}
