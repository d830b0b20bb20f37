package com.velmetia.eventbus;

/**
 * Optional interface to set execution scope for an event (class).
 */
public interface HasExecutionScope {
	/**
	 * Type and meaning of the scope object are left to the implementer.
	 */
	public Object getExecutionScope();
	public void setExecutionScope(Object executionScope);
}
