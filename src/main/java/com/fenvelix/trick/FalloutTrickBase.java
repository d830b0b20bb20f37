/*
 * Generic base for tricks, adding only a no-argument constructor over HSJSONSerialize.
 */
package com.fenvelix.trick;

import com.hs.serialization.HSJSONSerialize;

public class FalloutTrickBase<T> extends HSJSONSerialize<T> {
	public FalloutTrickBase() {
		super();
	}

}
