/*
 * Empty base class with no fields or methods.
 */
package com.hs.main;

public class HSObject {

}
