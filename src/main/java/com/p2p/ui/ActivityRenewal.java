/*
 * Declares an empty class with no fields or methods.
 */
package com.p2p.ui;

public class ActivityRenewal
{
}
