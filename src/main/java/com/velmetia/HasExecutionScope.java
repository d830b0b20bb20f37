/*
 * Lets an object store and return an untyped execution scope value.
 */
package com.velmetia;

public interface HasExecutionScope
{
	void setExecutionScope(Object executionScope);
	Object getExecutionScope();
}
