/*
 * Reads the build code, version and channel from the app's manifest meta-data. A static flag picks
 * between two key sets. Any exception is caught, and an empty string is returned.
 */
package com.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class VersionUtils {

	/**
	 * When true, every lookup uses the "_eclipse" or "_ECLIPSE" key variants instead of the plain
	 * keys.
	 */
	public static boolean m_bIsEclipse = true;

	// 获取Manifest文件中填写的编译号
	public static String getVersionBuildCode(Context context) {
		try {
			String strBuildCode = "";
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// 首先以字符串的方式读取编译号
			if (m_bIsEclipse) {
				strBuildCode = metaData.getString("buildCode_eclipse");
			} else {
				strBuildCode = metaData.getString("buildCode");
			}
			// A numeric manifest value is not returned by getString, so an empty result is retried
			// with getInt.
			if (TextUtils.isEmpty(strBuildCode)) {
				strBuildCode = "";
				// 以整数形式读取编译号
				int buildCode = 0;
				if (m_bIsEclipse) {
					buildCode = metaData.getInt("buildCode_eclipse");
				} else {
					buildCode = metaData.getInt("buildCode");
				}
				// getInt gives 0 for a missing key, so a zero is treated as absent and the result
				// stays "". A three-digit code is padded to four, for example 123 becomes "0123".
				if (buildCode != 0) {					
					strBuildCode = String.valueOf(buildCode);					
					if(strBuildCode.length() == 3) {
						strBuildCode = "0" + strBuildCode;
					}
				}				
			}
			return strBuildCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	// 获取Manifest文件中填写的版本号
	public static String getVersion(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			return metaData.getString("version");
		} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
	}

	// 获取Manifest文件中填写的渠道号
	public static String getMarket(Context context) {
		try {
			String strMarket = "";
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// 首先以字符串的方式读取渠道号
			if (m_bIsEclipse) {
				strMarket = metaData.getString("UMENG_CHANNEL_ECLIPSE");
			} else {
				strMarket = metaData.getString("UMENG_CHANNEL");
			}
			if (TextUtils.isEmpty(strMarket)) {
				strMarket = "";
				// 以整数形式读取渠道号
				int market = 0;
				if (m_bIsEclipse) {
					market = metaData.getInt("UMENG_CHANNEL_ECLIPSE");
				} else {
					market = metaData.getInt("UMENG_CHANNEL");
				}
				// Unlike the build code, a numeric channel is not padded, so 5 stays "5".
				if (market != 0) {
					strMarket = String.valueOf(market);
				}
			}
			return strMarket;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
