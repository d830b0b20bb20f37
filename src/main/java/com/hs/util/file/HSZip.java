/*
 * Decompresses data in two ways: a GZIP byte array into a string, and a ZIP archive, optionally
 * password-protected, onto disk through zip4j. The single-path UnZipFile extracts next to the
 * archive by passing the archive's parent folder to the three-argument form.
 */
package com.hs.util.file;

import android.text.TextUtils;

import com.hs.main.HSObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 压缩和解压缩相关
 */
public class HSZip  extends HSObject{
	/**
	 * 将gzip格式的字节流数据解压缩为String
	 * @param zipBytes
	 * @param encoding
	 * @return
	 */
	public static String uncompressToString(byte[] zipBytes,String encoding){  
		// Null or empty input gives null, and so does any IOException.
		if (zipBytes==null || zipBytes.length==0) {  
			return null;  
		}  
		String unzipString = "";  
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		ByteArrayInputStream in = new ByteArrayInputStream(zipBytes);  

		try {  
			GZIPInputStream ungzip = new GZIPInputStream(in);  
			byte[] buffer = new byte[256];  
			int n;  
			// Reads in 256-byte chunks until read returns -1 at the end of the stream.
			while ((n = ungzip.read(buffer)) >= 0) {  
				out.write(buffer, 0, n);  
			}
			// An unknown encoding name raises UnsupportedEncodingException, which is an
			// IOException, so it also yields null.
			unzipString = out.toString(encoding);
		} catch (IOException e) {  
			e.printStackTrace(); 
			return null;
		}   

		return unzipString;  
	}  
	
	/**
	 * 解压缩当前文件
	 * @param strFileName
	 * @return
	 */
	public static int UnZipFile(String strFileName, String strPwd)
	{
		String strParentPath = new File(strFileName).getParent();
		// For "/x/a.zip" the target is "/x"; a bare file name with no folder gives a null parent.
		return UnZipFile(strFileName, strParentPath, strPwd);
	}
	
	/**
	 * 解压文件到指定目录
	 * @param strFileName ZIP文件名 (*.zip)
	 * @param strPath 解压文件到的目录
	 * @return 0 成功 1 失败
	 */
	public static int UnZipFile(String strFileName, String strPath, String strPwd)
	{
		if (TextUtils.isEmpty(strFileName)) {
			CustomLog.w("ZIP", "FileName is Empty.");
			return 1;
		}
		
		if (false == new File(strFileName).exists()) {
			CustomLog.w("ZIP", "File Not Exist: %s", strFileName);
			return 1;
		}
		
		try {
			ZipFile oZip = new ZipFile(strFileName);
			// A null or empty password opens the archive without one.
			if (!TextUtils.isEmpty(strPwd)) {
				oZip.setPassword(strPwd);
			}
			// Any zip4j error returns 1; 0 means success.
			oZip.extractAll(strPath);
		}
		catch(ZipException e)
		{
			e.printStackTrace();
			return 1;
		}
		
		return 0;
	}
}
