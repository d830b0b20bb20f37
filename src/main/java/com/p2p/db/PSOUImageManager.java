/*
 * Shows member avatars and content icons in ImageViews through Universal Image Loader. It keeps a
 * map from member ID to avatar URL and a map from content ID to icon URL. Where a PNG for the ID
 * is already saved under image/avatar or image/cid, that file is shown; otherwise the registered
 * URL is loaded, and a listener saves the decoded bitmap under the ID so later calls read it from
 * disk. Init must run before any display or write call, because it sets the directories, XML
 * builder, loader and display options those calls use.
 */
package com.p2p.db;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.hs.util.file.FileManager;
import com.hs.util.time.HSTimestamp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.main.HSObject;
import com.psou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PSOUImageManager extends HSObject {
	protected DisplayImageOptions  m_options;
	protected DocumentBuilderFactory  m_factory;
	protected DocumentBuilder m_builder;
	/**
	 * Replaced by a fresh document on each WriteAvatar call.
	 */
	protected Document m_docAvatar;
	protected File m_fileAvatar;
	protected File m_fileCID;
	
	protected ImageLoader m_imageLoader;
	/**
	 * Member ID to remote avatar URL, filled by UpdateAvatar; a second put for the same ID
	 * replaces the earlier URL.
	 */
	protected HashMap<String, String> m_mapAvatar;
	/**
	 * Content ID to remote icon URL, filled by UpdateCIDIcon.
	 */
	protected HashMap<String, String> m_mapCIDIcon;
	public PSOUImageManager() {
		super();
		m_mapAvatar = new HashMap<String, String>();
		m_mapCIDIcon = new HashMap<String, String>();
		
	}
	/**
	 * A parser configuration failure is only printed; setup carries on and the method still
	 * returns 0.
	 */
	public int Init() {
		m_fileAvatar = FileManager.getPath("image/avatar");
		m_fileCID = FileManager.getPath("image/cid");
		m_factory = DocumentBuilderFactory.newInstance();
		try {
			m_builder = m_factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		m_imageLoader = ImageLoader.getInstance();
		// One shared option set for every display call here: the default app drawable while
		// loading, for an empty URI and on failure. ARGB_4444 uses 2 bytes per pixel instead of 4
		// for ARGB_8888. Corners are rounded with radius 20, and results are cached in memory.
		m_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_default) // 在载入过程中显示
		.showImageForEmptyUri(R.drawable.app_default) // 图片 URI 为空时显示
		.showImageOnFail(R.drawable.app_default) // 设置下载或解码失败显示
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.displayer(new RoundedBitmapDisplayer(20))
		.cacheInMemory(true).build();
		return 0;
	}
	/**
	 * The file name is the ID itself, with no extension; the same path is read for display and
	 * written by HSAvatarLoader.
	 */
	protected File GetAvatarLocalPath(String strMID) {
		return new File(m_fileAvatar, strMID);
	}
	protected File GetCIDLocalPath(String strCID) {
		return new File(m_fileCID, strCID);
	}
	/**
	 * Loads from the network when no local file exists or bOverwrite is true, and from disk
	 * otherwise. If the remote branch is chosen but no URL was registered for the ID, no display
	 * call is made and the view keeps its current image. Returns 0 in every case.
	 */
	public int DisplayContentIcon(String strCID, ImageView imageView, boolean bOverwrite) {
		String strURL;
		File fileLocal = GetCIDLocalPath(strCID);
		if(fileLocal.exists() == false || bOverwrite == true) {
			strURL = m_mapCIDIcon.get(strCID);
			if(strURL != null) {
				m_imageLoader.displayImage(strURL, imageView, m_options, new HSCIDLoader(strCID));
			}
		} else {
			m_imageLoader.displayImage("file://" + fileLocal.getAbsolutePath(), imageView, m_options, new HSDefaultLoader());
		}
		return 0;
	}
	/**
	 * Same flow as DisplayContentIcon, using the avatar map and the avatar directory.
	 */
	public int DisplayAvatar(String strMID, ImageView imageView, boolean bOverwrite) {
		String strURL;
		File fileLocal = GetAvatarLocalPath(strMID);
		if(fileLocal.exists() == false || bOverwrite == true) {
			strURL = m_mapAvatar.get(strMID);
			if(strURL != null) {
				m_imageLoader.displayImage(strURL, imageView, m_options, new HSAvatarLoader(strMID));
			}
		} else {
			m_imageLoader.displayImage("file://" + fileLocal.getAbsolutePath(), imageView, m_options, new HSDefaultLoader());
		}
		return 0;
	}
	public int LoadAvatar() {
		FileManager.getFile("avatar.xml");
		
		return 0;
	}
	/**
	 * Holds the lock on m_app while it deletes any existing avatar.xml and builds a new DOM whose
	 * root "main" carries a format version, the app build code and the current timestamp.
	 */
	public int WriteAvatar() {
		synchronized(m_app) {
			File file = FileManager.getFile("avatar.xml");
			if(file.exists()) {
				file.delete();
			}
			m_docAvatar = m_builder.newDocument();
			Element elemMain = m_docAvatar.createElement("main");
			elemMain.setAttribute("ver", "1.0");
			elemMain.setAttribute("buildcode", String.valueOf(m_app.GetHSFrame().GetBuildCode()));
			elemMain.setAttribute("last_update", new HSTimestamp().formatStart());
			m_docAvatar.appendChild(elemMain);
			
			
			return 0;
		}
	}
	public int LoadFromDB() {
		LoadAvatar();
		return 0;
	}
	public int FlushToDB() {
		WriteAvatar();
		return 0;
	}
	/**
	 * The cached file is left in place, so a new URL is only fetched once the file is missing or a
	 * display call passes bOverwrite true.
	 */
	public int UpdateAvatar(String strMID, String strURL) {
		m_mapAvatar.put(strMID, strURL);
		return 0;
	}
	public int UpdateCIDIcon(String strCID, String strURL) {
		m_mapCIDIcon.put(strCID, strURL);
		return 0;
	}
	public String GetImagePathFromMID(String strMID) {
		String strResult = "";
		
		return strResult;
	}
	
	
	
	/**
	 * Listener with empty callbacks, used for disk loads and as the base of the two saving
	 * listeners.
	 */
	class HSDefaultLoader implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String strUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String strUri, View view, FailReason reason) {
			
		}

		@Override
		public void onLoadingComplete(String strUri, View view, Bitmap bitmap) {
			
		}

		@Override
		public void onLoadingCancelled(String strUri, View view) {
			
		}
	}
	class HSAvatarLoader extends HSDefaultLoader {
		protected String m_strMID;
		
		public HSAvatarLoader(String strMID) {
			super();
			m_strMID = strMID;
		}

		/**
		 * Deletes the old file, then writes the bitmap as PNG; the quality value 100 has no effect
		 * on lossless PNG. Any exception is printed and swallowed, so the image stays on screen
		 * even if nothing is saved.
		 */
		@Override
		public void onLoadingComplete(String strUri, View view, Bitmap bitmap) {
			File fileAvatar = GetAvatarLocalPath(m_strMID);
			if(fileAvatar.exists()) {
				fileAvatar.delete();
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(fileAvatar);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same saving behaviour as HSAvatarLoader, keyed by content ID and written to the icon
	 * directory.
	 */
	class HSCIDLoader extends HSDefaultLoader {
		protected String m_strCID;
		
		public HSCIDLoader(String strCID) {
			super();
			m_strCID = strCID;
		}

		@Override
		public void onLoadingComplete(String strUri, View view, Bitmap bitmap) {
			File fileCID = GetCIDLocalPath(m_strCID);
			if(fileCID.exists()) {
				fileCID.delete();
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(fileCID);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
