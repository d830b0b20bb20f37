/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.nortavia.db;

public class OHFling
{
}
