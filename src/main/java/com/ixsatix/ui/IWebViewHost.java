/*
 * Operations a host provides: a toolbar refresh, title and URL setters, and its Activity.
 */
package com.ixsatix.ui;

import android.app.Activity;

public interface IWebViewHost
{
	int FlushToolBar();
	int SetTitle(String strTitle);
	int SetURL(String strURL);
	Activity GetHostActivity();
}
