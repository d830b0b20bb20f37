package com.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String encode(String str) {
		return encode(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The MIME decoder ignores line breaks and other characters outside the alphabet, so wrapped
	 * input still decodes.
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}

	public static String decode_string(String str) {
		return new String(decode(str), StandardCharsets.UTF_8);
	}
}
