/*
 * Declares an empty subclass of SACActivitySingleTask that adds no members.
 */
package com.fenvelix.ui;

import com.p2p.ui.SACActivitySingleTask;

public class ActivityItemHost extends SACActivitySingleTask {
}
