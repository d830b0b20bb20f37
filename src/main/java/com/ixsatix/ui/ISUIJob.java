package com.ixsatix.ui;

import com.p2p.main.PSOUObject;

public class ISUIJob extends PSOUObject
{

	/**
	 * The base job does nothing and returns 0.
	 */
	public int Do()
	{
		return 0;
	}
	
}
