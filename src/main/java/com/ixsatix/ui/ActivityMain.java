/*
 * Hosts one button that, when tapped, works out which app is in the foreground and records it in a
 * TopActivityInfo. From Lollipop on it reads the running process list and keeps only a process
 * name. On earlier versions it reads the top running task and keeps both the package and the
 * activity class name. Any exception on either path is printed and the tap ends.
 */
package com.ixsatix.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.p2p.ui.SACActivitySingleTask;
import com.psou.R;

import java.util.List;

public class ActivityMain extends SACActivitySingleTask
{

	class UI
	{
		TextView	m_tvStart;
	}

	protected UI	m_ui	= new UI();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webhost);
		m_ui.m_tvStart = (TextView) findViewById(R.id.bt_openurl);
		m_ui.m_tvStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

					TopActivityInfo topActivityInfo = new TopActivityInfo();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						List<RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
						// Only the first entry is checked; an empty list throws
						// IndexOutOfBoundsException, which the catch below prints.
						RunningAppProcessInfo currentInfo = pids.get(0);
						if (currentInfo != null)
						{
							if (currentInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
							{
								topActivityInfo.packageName = currentInfo.processName;
								// This path has no activity name, so the field stays empty.
								topActivityInfo.topActivityName = "";
							}
						}
					}
					else
					{
						// Asks for at most one task, the one at the top.
						List<RunningTaskInfo> rti = activityManager.getRunningTasks(1);
						topActivityInfo.packageName = rti.get(0).topActivity.getPackageName();
						topActivityInfo.topActivityName = rti.get(0).topActivity.getClassName();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	class TopActivityInfo
	{
		public String	packageName			= "";
		public String	topActivityName	= "";
	}

}
