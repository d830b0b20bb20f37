/*
 * Thread-safe singly linked FIFO of PendingPost items chained through next, with head and tail
 * guarded by this object's monitor. enqueue appends and wakes any waiters; poll takes from the
 * head or returns null when empty.
 */
package com.velmetia;

final class PendingPostQueue {
    protected PendingPost head;
    protected PendingPost tail;

    synchronized void enqueue(PendingPost pendingPost) {
        if (pendingPost == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else if (head == null) {
            tail = head = pendingPost;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) { tail = null; }
        }
        return pendingPost;
    }

    synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            // Waits only once, so after a timeout or wake-up this still returns null if another
            // thread took the item first.
            wait(maxMillisToWait);
        }
        return poll();
    }
}
