/*
 * Unit of work run by the ISUIMgr worker; this Do just returns 0.
 */
package com.ixsatix.ui;

import com.p2p.main.HSObject;

public class ISUIJob extends HSObject
{

	public int Do()
	{
		return 0;
	}
	
}
