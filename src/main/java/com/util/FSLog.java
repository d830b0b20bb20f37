/*
 * Owns a set of log writers rooted at one directory. Init must run first: it builds the null
 * writer and three file writers, each at the given level, and writes a start banner to each. The
 * getters fall back to the null writer while a file writer is still unset, so callers before Init
 * get a writer that has no file.
 */
package com.util;

import java.io.File;
import java.io.IOException;

public class FSLog {
public static final int DEBUG = 0;
public static final int INFO = 10;
public static final int WARNING = 20;
public static final int ERROR = 30;
	protected FSLogWritter m_oSvrLog = null;
	protected FSLogWritter m_oSessionLog = null;
	protected FSLogWritter m_oAnonymouseLog = null;
	protected FSLogWritter m_oWebRTCLog = null;
	public FSLogWritter m_oNULLLog = null;

	protected String m_strRootPath = "";

	/**
	 * The null writer is created first so the getters have a fallback. Each banner is preceded by
	 * a run of newlines so a new run stands apart in an appended file.
	 */
	public int Init(int nLevel)
	{


		m_oNULLLog = CreateNULLWritter();

		m_oSessionLog = CreateLogWritter("log_session.log", nLevel);
		m_oSvrLog = CreateLogWritter("log_svr.log", nLevel);
		m_oAnonymouseLog = CreateLogWritter("log_Anonymouse.log", nLevel);

		m_oSvrLog.Info("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" +
				"svr log Start");
		m_oSessionLog.Info("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" +
				"Session log Start");
		m_oAnonymouseLog.Info("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" +
				"Anonymouse log Start");

		return 0;
	}

	public FSLogWritter GetSessionLogger()
	{
		// Before Init, both fields are null, so this returns null.
		return m_oSessionLog == null ? m_oNULLLog : m_oSessionLog;
	}
	
	public FSLogWritter GetSvrLogger()
	{
		return m_oSvrLog == null ? m_oNULLLog : m_oSvrLog;
	}

	public FSLogWritter GetAnonymouseLogger()
	{
		return m_oAnonymouseLog == null ? m_oNULLLog : m_oAnonymouseLog;
	}
	
	public FSLogWritter GetNULLLogger()
	{
		return m_oNULLLog;
	}
	

	/**
	 * The root is the canonical current working directory, so the log files land where the process
	 * was started.
	 */
	public FSLog() throws IOException
	{		
		m_strRootPath = (new File("")).getCanonicalPath();
	}


	/**
	 * The path is kept as given, not made canonical. An empty string leaves the writers without a
	 * file, so they only print to the console.
	 */
	public FSLog(String strRootPath) throws IOException
	{		
		File fRoot = new File(strRootPath);
		m_strRootPath = fRoot.getPath();
	}
	
	FSLogWritter CreateLogWritter(String strFileName, int level)
	{
		FSLogWritter logWritter = new FSLogWritter(m_strRootPath);
		logWritter.SetLoggerInfo(strFileName, level);
		return logWritter;
	
	}
	
	public FSLogWritter CreateNULLWritter()
	{
		return new FSLogWritter();
	}

}
