/*
 * A resource type with no members of its own beyond HSObject.
 */
package com.ixsatix.db;

import com.p2p.main.HSObject;

public class ISText extends HSObject
{

}
