/*
 * Wraps DES in CBC mode with PKCS5 padding. Every call builds its key from the bytes of strKey
 * through DESKeySpec and creates a fresh Cipher. Encrypt methods turn the ciphertext into hex with
 * bytesToHex. Decrypt methods first parse hex with hexToBytes, except b_decode_ouhe_v1, which
 * takes raw ciphertext. encode and decode use one fixed IV and the _ouhe_v1 methods another, so
 * decrypting with the wrong family garbles the first 8-byte block. Null input returns null, and a
 * caught failure is printed and returns the input, an empty string or null, depending on the
 * method.
 */
package com.hs.encrypt;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Des加密算法的封装 </br>PKCS5Padding(填充字符串由一个或多个字节组成，每个字节都是填充的总字节数)
 */
public class HSDes {

	/**
	 * CBC needs the IV passed at init. PKCS5 pads up to a multiple of 8 bytes, so a 5-byte input
	 * becomes one 8-byte block, which is 16 hex characters.
	 */
	public static final String	ALGORITHM_DES	= "DES/CBC/PKCS5Padding";

	/*
	 * 加密数据，返回十六进制字符串
	 */
	public String encode(String data, String strKey) {
		if (data == null)
			return null;
		try {
			// DESKeySpec uses the first 8 key bytes and throws if there are fewer. getBytes uses
			// the platform default charset for both key and data.
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] bytesDataEncoded = cipher.doFinal(data.getBytes());
			return bytesToHex(bytesDataEncoded);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the input string comes back unchanged.
			return data;
		}
	}
	
	/*
	 * DES加密（v1），返回十六进制字符串
	 */
	public String encode_ouhe_v1(byte[] data, String strKey) {
		if (data == null)
			return null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			// This IV differs from the one in encode, so output from this method only decrypts
			// correctly with the _ouhe_v1 decoders.
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] bytesDataEncoded = cipher.doFinal(data);
			return bytesToHex(bytesDataEncoded);
		} catch (Exception e) {
			e.printStackTrace();
			// This byte[] variant returns "" on failure, while the String variant below returns
			// the input.
			return "";
		}
	}
	
	/*
	 * DES加密（v1），返回十六进制字符串
	 */
	public String encode_ouhe_v1(String data, String strKey) {
		if (data == null)
			return null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] bytesDataEncoded = cipher.doFinal(data.getBytes());
			return bytesToHex(bytesDataEncoded);
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}
	
	/*
	 * DES解密（v1）
	 */
	public String decode_ouhe_v1(byte[] data, String strKey) {
		if (data == null)
			return null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			// The bytes are ASCII hex, so 16 hex characters become 8 ciphertext bytes before
			// decryption.
			byte[] bytesDataDecoded = cipher.doFinal(hexToBytes(data));
			return new String(bytesDataDecoded);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Raw ciphertext in, raw plaintext bytes out, with no hex step; returns null on any failure.
	 */
	public byte[] b_decode_ouhe_v1(byte[] data, String strKey) {
		if (data == null)
			return null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte[] bytesDataDecoded = cipher.doFinal(data);
			return bytesDataDecoded;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * DES解密（v1）
	 */
	public String decode_ouhe_v1(String data, String strKey) {
		if (data == null)
			return null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte[] bytesDataDecoded = cipher.doFinal(hexToBytes(data.getBytes()));
			return new String(bytesDataDecoded);
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}
	
	/*
	 * 解密数据
	 */
	public String decode(String data, String strKey) {
		if (data == null)
			return null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			// A hex string of odd length makes hexToBytes throw, and the catch returns the input.
			byte[] bytesDataDecoded = cipher.doFinal(hexToBytes(data.getBytes()));
			return new String(bytesDataDecoded);
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}

	/**
	 * 将二进制转换成16进制
	 */
	private static String bytesToHex(byte[] buf) {
		StringBuilder builder = new StringBuilder();
		// The null check in the loop condition turns a null buffer into "".
		for (int i = 0; buf != null && i < buf.length; i++) {
			// Masking with 0xff maps a negative byte into 0–255, so (byte)-1 gives "ff"; a single
			// digit such as "a" gets a leading zero, giving "0a".
			String temp = Integer.toHexString(0xff & buf[i]);
			if (temp.length() == 1) {
				builder.append('0');
			}
			builder.append(temp);
		}
		// Output is upper case, such as "0AFF"; parsing with radix 16 accepts either case.
		return builder.toString().toUpperCase(Locale.CHINA);
	}

	/**
	 * 16进制字符串转换成二进制
	 */
	private static byte[] hexToBytes(byte[] b) {
		// An odd length throws IllegalArgumentException, which the calling decode methods catch.
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException();
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			// Each two-character pair is one byte: "7F" gives 127, and "FF" parses to 255, which
			// becomes -1 when cast to byte.
			String item = new String(b, n, 2);
			// 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

}
