/*
 * Single-task activity that runs only the base setup and sets no layout of its own.
 */
package com.p2p.ui;

import android.os.Bundle;

public class ActivityWebResourceDectect extends SACActivitySingleTask 
{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

}
