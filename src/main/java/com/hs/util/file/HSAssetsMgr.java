package com.hs.util.file;

import android.app.Application;
import android.content.res.AssetManager;

public class HSAssetsMgr {
	protected AssetManager m_assets;

	/**
	 * Keeps the application's asset manager for reading bundled assets.
	 */
	public HSAssetsMgr(Application app) {
		m_assets = app.getAssets();
	}
}
