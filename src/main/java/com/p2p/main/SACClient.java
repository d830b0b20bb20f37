package com.p2p.main;

/**
 * The device as the server knows it: its ids, sent when a machine id is requested.
 */
public class SACClient extends HSObject
{
	public String GetAID()
	{
		return m_app.GetHSFrame().GetAndroidID();
	}

	public String GetSerial()
	{
		return m_app.GetHSFrame().GetSerial();
	}

	public String GetDeviceName()
	{
		return m_app.GetHSFrame().GetDeviceName();
	}
}
