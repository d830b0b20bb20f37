/*
 * Collects debug text and mirrors the latest five lines onto every registered TextView. Write
 * appends only while the application reports debug mode, then rewrites each view with GetConsole's
 * output.
 */
package com.util;

import android.widget.TextView;

import com.p2p.main.HSApplication;

import java.util.ArrayList;
import java.util.List;

public class FSConsole {
	protected ArrayList<TextView> m_listConsoleWindow = new ArrayList<TextView>();
	protected ArrayList<String >m_listInfo= new ArrayList<String>();
	
	public int Write(String strInfo)
	{
		if (HSApplication.getApplication().IsDebug()) {
			m_listInfo.add(strInfo);
			for (TextView oView : m_listConsoleWindow) {
				oView.setText(GetConsole());
			}
		}
		return 0;
	}
	
	public String GetConsole()
	{
		String strRet = "";
		List<String> listInfo;
		synchronized(m_listInfo)
		{
			// With 8 entries this views indices 3 to 7, and with 5 or fewer it views all of them.
			// Each line gets a leading newline, so the text starts with one, and it is empty when
			// nothing was written.
			listInfo = m_listInfo.subList(m_listInfo.size() > 5 ? m_listInfo.size() -5 : 0, m_listInfo.size());
		}
		
		for(String strInfo : listInfo)
		{
			strRet = strRet + "\n";
			strRet = strRet + strInfo;
		}
		return strRet;
	}
	
	public int AddView(TextView oView)
	{
		m_listConsoleWindow.add(oView);
		
		return 0;
	}
	
}
