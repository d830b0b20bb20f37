package com.util;

import com.p2p.main.HSApplication;

/**
 * Encrypts the P盘 login credentials for header token_6_2: DES-CBC hex (HSDes), keyed with the
 * first 8 characters of the device MID, as the other DES headers of the app.
 */
public class SignUtils {

	public static String Encrypt(String strContent) {
		HSApplication app = HSApplication.getApplication();
		// substring throws StringIndexOutOfBoundsException when the MID has fewer than 8
		// characters.
		return app.GetHSFrame().GetDES().encode(strContent, app.GetDM().GetMID().substring(0, 8));
	}
}
