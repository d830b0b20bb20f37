/*
 * Base list adapter holding the host activity, the application and the data manager; Init must set
 * the activity before subclasses inflate views or start activities.
 */
package com.p2p.ui;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;

public abstract class SACAdapter extends BaseAdapter
{
	protected Activity m_avHost = null;
	protected HSApplication m_app = HSApplication.getApplication();
	protected PSOUDataManager m_dm = HSApplication.getApplication().GetDM();

	public int Init(Activity avHost)
	{
		m_avHost = avHost;
		return 0;
	}
}
