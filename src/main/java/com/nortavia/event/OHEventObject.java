/*
 * Declares the empty base class that EventGoNext and EventQuit extend.
 */
package com.nortavia.event;

public class OHEventObject
{
}
