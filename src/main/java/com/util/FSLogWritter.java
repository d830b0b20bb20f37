/*
 * Writes leveled log messages to the console and, when a root directory was set, appends them to a
 * file. The severity methods each check the level first, then print to stdout or stderr, then call
 * WriteLog. WriteLog adds the thread id and timestamp, writes the line and flushes. SetLoggerInfo
 * opens the file and must run before anything reaches the file.
 */
package com.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FSLogWritter {
	String m_strIP;
	int m_nLocalPort;

	protected FileWriter m_oFW = null;
	protected String m_strRootPath = "";
	protected File m_fLoggerFile = null;
	/**
	 * Severity threshold: a message is written only when this value is at most its severity.
	 */
	protected int m_nLevel = FSLog.INFO;
	
	FSLogWritter(String strRootPath)
	{
		m_strRootPath = strRootPath;
	}
	
	/**
	 * The root path is null here, so SetLoggerInfo must not be called on this writer, because it
	 * reads the root path's length.
	 */
	FSLogWritter()
	{
		m_strRootPath = null;
		m_oFW = null;
	}

	
	public int SetLocalAddress(String strIP, int port)
	{
		m_strIP = strIP;
		m_nLocalPort = port;
		return 0;
	}

	/**
	 * An existing file is appended to, and a missing one is created. If opening fails, m_oFW stays
	 * null and later writes only reach the console.
	 */
	int SetLoggerInfo(String strFileName, int nLevel)
	{
		if(m_strRootPath.length() ==0 )
		{
			m_fLoggerFile = null;
			
		}
		else
		{
			m_fLoggerFile = new File(m_strRootPath, strFileName);
			
		}
		
		m_nLevel = nLevel;

		// Without a root path there is no log file to open
		if (m_fLoggerFile == null)
			return 0;

		try {
			if (m_fLoggerFile.exists())
				m_oFW = new FileWriter(m_fLoggerFile, true);
			else
				m_oFW = new FileWriter(m_fLoggerFile);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns 1 when no file is open. Each line has the form [threadId][yyyy-MM-dd HH:mm:ss
	 * SSS]text followed by CRLF. Locking on the writer keeps lines from different threads whole,
	 * and the flush puts each line on disk at once.
	 */
	public int WriteLog(String strInfo) {
		if(m_oFW == null)
			return  1;
		
		try {
			SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");


			synchronized(m_oFW)
			{
				m_oFW.write("[" + Thread.currentThread().getId() + "]");
				m_oFW.write("[" + sformat.format(new Date()) + "]");
				m_oFW.write(strInfo);
				m_oFW.write("\r\n");
				m_oFW.flush();
			}

		} catch (IOException e) {
			System.err.println("Write Logger Error: " + strInfo);
			e.printStackTrace();
		}

		return 0;
	}
	
	public int Debug(String strInfo)
	{
		// At level INFO (10), Debug returns 1 and writes nothing, while Info, Warning and Error
		// all pass. A level above 30 silences every method.
		if(m_nLevel > FSLog.DEBUG)
			return 1;

		// The console copy is printed even when no file is open.
		WriteNormal(strInfo);
		WriteLog("[Debug]" + strInfo);

		return 0;
	}
	
	public int Info(String strInfo)
	{
		if(m_nLevel > FSLog.INFO)
			return 1;

		WriteNormal(strInfo);
		WriteLog("[Info]" + strInfo);

		return 0;
	}
	
	public int Warning(String strInfo)
	{
		if(m_nLevel > FSLog.WARNING)
			return 1;
		
		// Warning and Error go to stderr, while Debug and Info go to stdout.
		WriteError(strInfo);
		WriteLog("[Warning]" + strInfo);
		
		return 0;
	}
	
	public int Error(String strInfo)
	{
		if(m_nLevel > FSLog.ERROR)
			return 1;

		WriteError(strInfo);
		WriteLog("\n\n************************\n[Error]" + strInfo + "\n***********************\n\n");	

		return 0;
	}

	protected int WriteNormal(String strInfo) {
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		// Locks on the file object when there is one, otherwise on the writer itself. The console
		// line puts the time before the thread id, the reverse of the file line.
		synchronized(m_fLoggerFile != null ? m_fLoggerFile : this)
		{
			System.out.println("[" + sformat.format(new Date())
			+ "][" + Thread.currentThread().getId() + "]" + strInfo);

		}

		return 0;
	}
	
	protected int WriteError(String strInfo) {
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		synchronized(m_fLoggerFile != null ? m_fLoggerFile : this)
		{
			System.err.println("[" + sformat.format(new Date())
			+ "][" + Thread.currentThread().getId() + "]" + strInfo);

		}

		return 0;
	}
}
