/*
 * Delivers events on a worker from the bus's shared executor. enqueue queues a pending post and
 * starts a runner if none is active. run invokes subscribers until a timed poll and a locked
 * recheck both find nothing.
 */
package com.velmetia;

import android.util.Log;

final class BackgroundPoster implements Runnable {

	protected final PendingPostQueue queue;

	protected final EventBus eventBus;

	protected volatile boolean executorRunning;

	BackgroundPoster(final EventBus eventBus) {
		this.eventBus = eventBus;
		queue = new PendingPostQueue();
	}

	public void enqueue(final Subscription subscription, final Object event) {
		final PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
		synchronized (this) {
			queue.enqueue(pendingPost);
			// Starts at most one runner at a time, because this flag is set and cleared only under
			// the same lock.
			if (!executorRunning) {
				executorRunning = true;
				EventBus.executorService.execute(this);
			}
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				PendingPost pendingPost = queue.poll(1000);
				if (pendingPost == null) {
					// Holding the lock keeps enqueue out between this empty check and clearing the
					// flag, so no new post is left without a runner.
					synchronized (this) {
						// Check again, this time in synchronized
						pendingPost = queue.poll();
						if (pendingPost == null) {
							executorRunning = false;
							return;
						}
					}
				}
				eventBus.invokeSubscriber(pendingPost);
			}
		} catch (InterruptedException e) {
			Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
		} finally {
			// Also cleared after an interrupt, so the next enqueue starts a fresh runner.
			executorRunning = false;
		}
	}

}
