/*
 * Fetches a job and reports job completion to the server. Get and Complete publish their outcome
 * on EventBus. CompleteSync blocks the calling thread until a callback fires and returns the HTTP
 * status instead.
 */
package com.p2p.httpapi;

import de.greenrobot.event.EventBus;
import com.hs.event.HSEventHttp;
import com.hs.http.HttpError;
import com.hs.http.MsgHttpEvent;
import com.hs.util.file.CustomLog;

public class HTTPJob extends HTTPAPIBase
{
	public static final String CMD_Job_Get      = "job.py/get";
	public static final String CMD_Job_Complete = "post/job.py/complete";

	public int Get()
	{
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_Job_Get){		
			@Override
			public int OnSuccess(String strResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Job_Get, strResult));
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Job_Get, error));
				return 0;
			}		
		};

		m.AddParam("cookie", m_dm.GetCookie());

		m_http.Get(m);

		return 0;		
	}

	public int CompleteSync(String strJobName, String strJobRresult)
	{
		// A one-element array gives the anonymous callback a mutable flag it can set.
		final boolean[] done = new boolean[1];
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_Job_Complete){		
			@Override
			public int OnSuccess(String strResult)
			{
				m_nHttpRespCode = 200;    //这是HTTP包的错误码
				// Inside the anonymous class, this is m itself, so the callback locks and notifies
				// the same monitor the caller waits on below.
				synchronized (this)
				{
					done[0] = true;
					notify();
				}
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				m_nHttpRespCode = error.m_nHttpCode;
				CustomLog.e(error.m_strMsg);
				synchronized (this)
				{
					done[0] = true;
					notify();
				}
				return 0;
			}		
		};

		m.AddParam("cookie", m_dm.GetCookie());
		m.AddParam("name", strJobName);
		m.SetData(strJobRresult);
		m_http.Post(m);

		try
		{
			synchronized (m)
			{
				// The loop rechecks the flag, so a callback that fires before wait() or a spurious
				// wakeup cannot leave the caller blocked or return early.
				while (!done[0])
				{
					m.wait();
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// Returns 200 on success or the error's HTTP code. After an interrupt it returns
		// m_nHttpRespCode as it stands.
		return m.m_nHttpRespCode;
	}

	public int Complete(String strJobName, String strJobRresult)
	{
		MsgHttpEvent m = new MsgHttpEvent(m_config.GetHost(), m_config.GetIP(), m_config.GetPort(), CMD_Job_Complete){		
			@Override
			public int OnSuccess(String strResult)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Job_Complete, strResult));
				return 0;
			}
						
			@Override
			public int OnError(HttpError  error)
			{
				EventBus.getDefault().post(new HSEventHttp(CMD_Job_Complete, error));
				return 0;
			}		
		};

		m.AddParam("cookie", m_dm.GetCookie());
		m.AddParam("name", strJobName);
		m.SetData(strJobRresult);

		m_http.Post(m);
		return 0;		
	}
}
