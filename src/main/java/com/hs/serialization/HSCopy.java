/*
 * Empty generic class with one type parameter and no members.
 */
package com.hs.serialization;

public class HSCopy<T> {
}
