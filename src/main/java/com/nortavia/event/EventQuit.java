/*
 * Declares a subclass of OHEventObject that adds no fields or methods.
 */
package com.nortavia.event;

public class EventQuit
extends OHEventObject
{
}
