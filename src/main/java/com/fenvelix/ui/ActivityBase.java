/*
 * Base activity that, on creation, takes the engine and database from the application singleton.
 * It registers a pulse listener with the engine and removes it in onDestroy. Subclasses override
 * OnShow, which runs once after creation, and OnPulse, which receives the engine's pulses.
 */
package com.fenvelix.ui;

import android.os.Bundle;
import android.os.Handler;

import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.main.FalloutApplication;
import com.p2p.ui.SACActivitySingleTask;

public class ActivityBase extends SACActivitySingleTask {
	protected PulseEvent m_eventFEM = new PulseEvent();
	// 主线程Handler
	protected Handler m_hMain = new Handler();
	protected FalloutApplication m_appFallout;
	protected FalloutEngineMain m_FEM;
	protected FalloutDBMain m_db;

	protected boolean m_bDebug = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_appFallout = FalloutApplication.GetInstatnce();
		m_FEM = m_appFallout.GetFEM();
		m_FEM.Advise(m_eventFEM);
		m_db = m_FEM.GetDBMain();

		// Posted rather than called, so that a subclass onCreate, which calls super first,
		// finishes its setup before OnShow runs.
		m_hMain.post(new Runnable() {
			@Override
			public void run() {
				// 首开事件
				ActivityBase.this.OnShow();
			}
		});
	}

	protected int OnShow() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the Advise call in onCreate, so a destroyed activity stops receiving pulses.
		m_FEM.UnAdvise(m_eventFEM);
		super.onDestroy();
	}

	protected int OnPulse(int nTimerValue) {
		return 0;
	}

	/**
	 * Forwards each engine pulse to the activity's OnPulse and ignores its result.
	 */
	class PulseEvent extends com.hs.main.HSEvent {
		@Override
		public int OnPulse(int nTimerValue) {
			ActivityBase.this.OnPulse(nTimerValue);

			return 0;
		}
	}

}
