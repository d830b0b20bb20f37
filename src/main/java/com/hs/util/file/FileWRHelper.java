/*
 * Reads and writes files, bitmaps and assets, with the base path taken from FileManager's base
 * directory. The bitmap readers decode with ARGB_8888. Given a positive width and height, they
 * replace the decoded image with a scaled copy and recycle the original. On failure the text
 * readers return an empty string, an empty or partial array, or null. The writers return 0 for
 * success or 1 after an IOException, and exceptions are printed rather than thrown.
 */
package com.hs.util.file;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.finalteam.toolsfinal.BitmapUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileWRHelper {

	public static final String ROOT_FOLDER_NAME = "ouhe";

	public static String getSdCardPath() {
		return FileManager.getBasepath().getAbsolutePath();
	}

	/**
	 * Returns true whenever the resolved base path string is non-empty.
	 */
	public static boolean checkSdCard() {
		String str = getSdCardPath();
		if (str.length() > 0)
			return true;
		return false;
	}

	/**
	 * Does nothing when the source is missing; an existing target is overwritten, and errors are
	 * only printed.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			File oFile = new File(oldPath);
			if (oFile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				int byteread;
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends the content as given; no line separator is added, so callers must include their own.
	 */
	public static int writelineFile(File file, String content) {
		try {
			FileWriter fw = new FileWriter(file , true);
			BufferedWriter out = new BufferedWriter(fw);
			out.append(content);
			out.flush();
			fw.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * Opening the FileWriter without the append flag truncates any existing content.
	 */
	public static int writeFile(File file, String content) {
		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fw);
			out.write(content);
			out.flush();
			fw.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	public static int writeFile(String file, String content) {
		return  writeFile(new File(file) , content);
	}

	public static Bitmap readSDCardBMP(File file){
		if(file == null) return null;
		return readSDCardBMP(file.getAbsolutePath());
	}

	public static Bitmap readSDCardBMP(File file , int w , int h){
		if(file == null) return null;
		return readSDCardBMP(file.getAbsolutePath() , w , h);
	}
	/**
	 * If w or h is zero or below, or the decode fails, the decoded result (possibly null) is
	 * returned unscaled.
	 */
	public static Bitmap readSDCardBMP(String path, int w, int h) {
		Bitmap bm;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bm = BitmapFactory.decodeFile(path, opt);
		if ((w > 0) && (h > 0) && (bm != null)) {
			Bitmap bo = BitmapUtils.scaleImageTo(bm, w, h);
			// After scaling, the original is recycled, so the caller receives only the scaled
			// copy.
			bm.recycle();
			return bo;
		}
		return bm;
	}

	public static Bitmap readSDCardBMP(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * buf must be non-null because its length is read directly.
	 */
	public static Bitmap readStreamBMP(byte[] buf) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
	}
	public static Bitmap readStreamBMP(byte[] buf , int w , int h) {
		Bitmap bmp = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
		if ((w > 0) && (h > 0) && (bmp != null)) {
			Bitmap bo = BitmapUtils.scaleImageTo(bmp, w, h);
			bmp.recycle();
			return bo;
		}
		return bmp;
	}

	/**
	 * The file's path, as given, is used as the asset name.
	 */
	public static Bitmap readAssetBMP(Application app, File file) {
		return readAssetBMP(app, file.getPath());
	}

	/**
	 * Decodes with dithering requested and ARGB_8888, and returns null if the asset cannot be
	 * opened.
	 */
	public static Bitmap readAssetBMP(Application app, String filename) {
		Bitmap bitmap = null;
		AssetManager am = app.getResources().getAssets();
		InputStream is;
		try {
			is = am.open(filename);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = true;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String readAssetFile(Application app, String filename) {
		AssetManager am = app.getAssets();
		try {
			InputStream is = am.open(filename);
			// The buffer is sized from available() and filled by one read, then decoded as UTF-8.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String readFile(File file) {
		return readFile(file.getAbsolutePath());
	}

	public static JSONArray readFileJSONArray(File file) {
		return readFileJSONArray(file.getAbsolutePath());
	}

	// one JSON object per line
	public static JSONArray readFileJSONArray(String fileName) {
		FileReader fr = null;
		BufferedReader bre = null;
		JSONArray array = new JSONArray();
		try {
			File file = new File(fileName);
			fr = new FileReader(file);
			bre = new BufferedReader(fr);
			String tmp = "";
			// Each line must hold one complete JSON object. A blank or malformed line stops
			// reading and leaves only the objects parsed before it, and a missing file yields an
			// empty array.
			while ((tmp = bre.readLine()) != null) {
				JSONObject obj = new JSONObject(tmp);
				array.put(obj);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			try {
				if (fr != null) {
					fr.close();
				}
				if (bre!= null) {
					bre.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return array;
	}

	public static String readFile(String fileName) {
		StringBuilder sb = new StringBuilder();
		FileReader fr = null;
		BufferedReader bre = null;
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				return "";
			}
			fr = new FileReader(file);
			bre = new BufferedReader(fr);
			String tmp = "";
			// readLine drops line separators, so a file holding "a", newline, "b" comes back as
			// "ab".
			while ((tmp = bre.readLine()) != null) {
				sb.append(tmp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if (fr != null) {
					fr.close();
				}
				if (bre!= null) {
					bre.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Any existing file is deleted first, and 0 is returned even when writing fails. The quality
	 * value of 100 has no effect on PNG output.
	 */
	public static int savePNG(Bitmap b, File file) {
		if(file.exists()){
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
