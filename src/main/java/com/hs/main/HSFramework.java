/*
 * Process-wide singleton that holds the application, the DES helper and the two HTTP frames, and
 * answers device, network and version queries through the application's system services.
 * CoCreateInstance must run before GetInstance returns anything but null. Later calls return the
 * first instance and ignore their arguments. Static helpers build per-call identifiers from a
 * timestamp hash and a shared counter.
 */
package com.hs.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.hs.encrypt.HSDes;
import com.hs.http.HSHttpFrame;
import com.hs.http.VolleyHttpFrame;
import com.hs.util.encode.OHMD5;
import com.hs.util.time.HSTimestamp;

public class HSFramework
{
	protected HSBaseApplication m_app = null;
	protected static HSFramework g_this = null;
	protected boolean m_bDebug = false;
	protected HSHttpFrame	m_httpFrame;
	protected VolleyHttpFrame	m_volleyFrame;
	protected HSDes			m_des;
	public static HSFramework GetInstance()
	{
		return g_this;
	}
	static protected int			m_sClock=0;
	static public HSFramework CoCreateInstance(HSBaseApplication app, boolean bDebug)
	{
		if  (g_this == null)
		{
			g_this = new HSFramework(app, bDebug);
		}
		return g_this;
	}
	
	/**
	 * Order matters here: m_app must be set before GetBuildCode runs, and the DES helper must
	 * exist before the HTTP frame is given it.
	 */
	protected HSFramework(HSBaseApplication app, boolean bDebug)
	{
		m_des = new HSDes();
		m_bDebug = bDebug;
		m_app = app;
		m_httpFrame = new HSHttpFrame(GetBuildCode(), bDebug);
		m_httpFrame.Init(m_des);
		m_volleyFrame = new VolleyHttpFrame();
		m_volleyFrame.Init(m_app);
	}
	public HSHttpFrame GetHTTPFrame()
	{
		return m_httpFrame;
	}
	public VolleyHttpFrame GetVolleyFrame()
	{
		return m_volleyFrame;
	}
	/**
	 * False when there is no active network, or when the active one reports that it is
	 * unavailable.
	 */
	public boolean isNetWorkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isAvailable());
	}
	/**
	 * 获取MAC 地址
	 */
	public String GetMAC(){
		WifiManager wifiMan = (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getMacAddress();
	}
	public String GetAndroidID() {
		return Settings.Secure.getString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	public  String GetSerial()
	{
		return Build.SERIAL;		
	}
	public String GetDeviceName() {
		return Build.MODEL;
	}
	
	/**
	 * Reads this package's versionCode and returns 0 if the package lookup fails.
	 */
	public int GetBuildCode(){
		PackageManager pm = m_app.getPackageManager();
		PackageInfo packageinfo=null;
		try {
			packageinfo = pm.getPackageInfo(m_app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		return packageinfo.versionCode;
	}
	/**
	 * Same lookup as GetBuildCode, but returns versionName, or an empty string on failure.
	 */
	public String GetVer(){
		PackageManager pm = m_app.getPackageManager();
		PackageInfo packageinfo=null;
		try {
			packageinfo = pm.getPackageInfo(m_app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return packageinfo.versionName;
	}
	
	/**
	 * Returns the current count and then advances it, so successive calls give 0, 1, 2 and so on.
	 */
	public static int GetClock()
	{
		return m_sClock++;
	}
	/**
	 * Joins an MD5 of the timestamp's start-date text with the clock value, so the first call
	 * gives the hash followed by _0.
	 */
	public static String GetDynamicUID()
	{
		HSTimestamp stamp = new HSTimestamp();
		return String.format("%s_%s", OHMD5.MD5(stamp.m_dateStart.toString()), GetClock());
	}
	public HSDes GetDES() {
		return m_des;
	}
	public boolean IsDebug()
	{
		return m_bDebug;
	}
	
	/**
	 * Does nothing until CoCreateInstance has built the framework.
	 */
	public static int DebugAlert(final String strMsg) {
		if (GetInstance() != null)
			GetInstance().GetApp().Alert(strMsg);
		return 0;
	}
	public HSBaseApplication GetApp() {
		return m_app;
	}
	
}
