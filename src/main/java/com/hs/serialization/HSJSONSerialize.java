/*
 * Base for objects copied by JSON round trip. Dump yields an empty object and Parse does nothing,
 * so subclasses override both.
 */
package com.hs.serialization;

import org.json.JSONObject;

public class HSJSONSerialize<T> implements IJSONSerialize<T> {

	public int Assign(IJSONSerialize<T> other)
	{
		return this.ParseFromJSONObject(other.DumpToJSONObject());
	}
	/**
	 * Builds a new instance through the class's accessible no-arg constructor, then copies into it
	 * with Assign. Returns null if reflection fails.
	 */
	@SuppressWarnings("unchecked")
	public T Clone() {
		HSJSONSerialize<T> copy = null;
		try{
			copy = (HSJSONSerialize<T>) (this.getClass().newInstance());
			copy.Assign(this);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return (T) copy;
	}
	@Override
	public JSONObject DumpToJSONObject() {
		return new JSONObject();
	}

	@Override
	public int ParseFromJSONObject(JSONObject jsonContent) {

		return 0;
	}
}
