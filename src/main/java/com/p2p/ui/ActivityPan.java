/*
 * Declares an activity with no members of its own, so it behaves exactly like
 * SACActivitySingleTask.
 */
package com.p2p.ui;

public class ActivityPan extends SACActivitySingleTask {
}
