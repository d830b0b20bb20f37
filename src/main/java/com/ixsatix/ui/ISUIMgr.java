/*
 * Runs queued ISUIJob items on a background thread. StartUIWoker starts an endless loop that
 * blocks on the queue until a job arrives, runs it, then pauses 100 ms.
 */
package com.ixsatix.ui;

import com.p2p.main.HSObject;

import java.util.concurrent.LinkedBlockingQueue;

public class ISUIMgr extends HSObject
{
	
	LinkedBlockingQueue<ISUIJob> m_listJobs = new LinkedBlockingQueue<ISUIJob>();
	
	protected int Do() throws InterruptedException 
	{
		ISUIJob job = m_listJobs.take();
		job.Do();
		return 0;
	}
	
	public int StartUIWoker()
	{
		Thread threadWorker = new Thread(new Runnable() {

			@Override
			public void run() 
			{
				while(true)
				{
					try {
						Do();
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		});
		threadWorker.start();
		
		return 0;
	}	

}
