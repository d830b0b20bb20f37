package com.util;

import com.p2p.main.HSApplication;

public class ResourceUtil {

	public int getId(String strName) {
		HSApplication app = HSApplication.getApplication();
		// getIdentifier gives 0 when the package has no id of that name.
		return app.getResources().getIdentifier(strName, "id", app.getPackageName());
	}
}
