/*
 * Unchecked exception for event bus failures, built from a message, a cause, or both.
 */
package com.velmetia;

public class EventBusException extends RuntimeException {
    
    /**
     * Fixed id for serialization.
     */
    protected static final long serialVersionUID = -2912559384646531479L;

    public EventBusException(String message) {
        super(message);
    }
    
    public EventBusException(Throwable cause) {
    	super(cause);
    }
    
    public EventBusException(String message, Throwable cause) {
    	super(message, cause);
    }

}
