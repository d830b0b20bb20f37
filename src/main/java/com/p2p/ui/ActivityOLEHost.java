/*
 * Declares an activity with no members of its own, so it relies entirely on SACActivitySingleTask.
 */
package com.p2p.ui;

public class ActivityOLEHost extends SACActivitySingleTask
{
}
