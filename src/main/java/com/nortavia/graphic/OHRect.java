/*
 * Declares an empty rectangle type with no fields or methods.
 */
package com.nortavia.graphic;

public class OHRect
{

}
