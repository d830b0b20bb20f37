/*
 * Application singleton: GetInstatnce creates it on the first call and runs Init, which builds and
 * initialises the engine returned by GetFEM.
 */
package com.fenvelix.main;

import com.fenvelix.engine.FalloutEngineMain;

public class FalloutApplication {
	
	protected static FalloutApplication s_this;
	protected FalloutEngineMain m_fem;
	
	public static FalloutApplication GetInstatnce()
	{
		if(s_this == null)
		{
			s_this = new FalloutApplication();
			s_this.Init();
		}
		
		return s_this;
	}
	
	public FalloutApplication()
	{
		// Constructing it directly also replaces s_this, leaving m_fem null until Init runs.
		s_this = this;
	}
	
	public int Init()
	{
		m_fem = new FalloutEngineMain();
		GetFEM().Init();
		
		return 0;
	}
	
	public FalloutEngineMain GetFEM()
	{
		return m_fem;
	}

}
