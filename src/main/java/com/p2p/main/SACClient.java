package com.p2p.main;

/**
 * The device as the server knows it: its ids, sent when a machine id is requested.
 */
public class SACClient extends HSObject
{
	protected String m_strNickName = "";

	/**
	 * Takes the user's nickname from the data manager, which keeps it in psou.xml.
	 */
	public int LoadFromDB()
	{
		m_strNickName = m_app.GetDM().GetNickName();
		return 0;
	}

	public String GetNickName()
	{
		return m_strNickName;
	}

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
