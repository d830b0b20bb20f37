/*
 * Holds what every list adapter shares: a mode that decides how rows react to taps, and the
 * application, engine and database references fetched once in the constructor. Screens pass the
 * mode to each other as an intent extra named "type".
 */
package com.fenvelix.ui;

import android.content.Intent;

import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.main.FalloutApplication;
import com.hs.ui.HSAdapter;
import com.p2p.main.HSApplication;

public abstract class AdapterBase extends HSAdapter
{
	public enum enumType
	{
		Mgr, Select, Display, Sequence
	}

	protected enumType			m_type	= enumType.Mgr;
	protected HSApplication		m_app;
	protected FalloutApplication m_appFallout;
	protected FalloutEngineMain	m_FEM;
	protected FalloutDBMain		m_db;


	public AdapterBase()
	{
		m_app = HSApplication.getApplication();
		m_appFallout = FalloutApplication.GetInstatnce();
		m_FEM = m_appFallout.GetFEM();
		m_db = m_FEM.GetDBMain();
	}

	/**
	 * A missing extra selects Sequence. An unknown name makes valueOf throw, which is caught and
	 * leaves the mode unchanged. The result is 0 in every case.
	 */
	public int SetTypeFromIntent(Intent intent)
	{
		String strType = intent.getStringExtra("type");
		if (strType == null)
		{
			SetType(enumType.Sequence);
			return 0;
		}

		try
		{
			SetType(enumType.valueOf(strType));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public int SetType(enumType type)
	{
		m_type = type;
		return 0;
	}

	public enumType GetType()
	{
		return m_type;
	}

	public int ReloadData()
	{
		this.notifyDataSetChanged();
		return 0;
	}

	public static int SetIntentType(Intent intent, enumType type)
	{
		// An enum's toString gives the constant name, so SetTypeFromIntent can read it back with
		// valueOf.
		intent.putExtra("type", type.toString());
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
}
