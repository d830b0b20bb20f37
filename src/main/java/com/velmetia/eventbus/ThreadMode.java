package com.velmetia.eventbus;

/**
 * Each event handler method has a thread mode, which determines in which thread the method is to be called by Event Bus. Event Bus takes care of threading independently from the posting thread.
 * 
 * <ul>
 * <li>{@link #PostThread}<br>
 * Event handler methods are called in the same thread as the publisher.</li>
 * <li>{@link #MainThread}<br>
 * Event handler methods are called in the Android UI thread.</li>
 * <li>{@link #BackgroundThread}<br>
 * Event handler methods are called in a background thread. If posting thread is not the main thread, event handler methods will be called in the same thread. If posting thread is the main thread, event handlers are called in a single background thread used by all event handler methods of this mode. Event handlers shall not heavily block the background thread.</li>
 * <li>{@link #Async}<br>
 * Event handler methods are called in a separate thread like {@link #BackgroundThread}. This is always independent from the posting and main thread. Event handlers using this mode should try to return quickly to avoid overloading the application. Normally a new thread is instantiated for each event, but threads from a {@link java.util.concurrent.Executors#newCachedThreadPool()} may be used internally for performance reasons.</li>
 * </ul>
 * 
 */
public enum ThreadMode {
	/**
	 * Declaration order sets the ordinals; code that stores or compares ordinals depends on it.
	 */
	PostThread, MainThread, BackgroundThread, Async
}
