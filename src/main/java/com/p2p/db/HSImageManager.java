/*
 * Shows avatar and content icons in image views through Universal Image Loader, preferring a
 * per-ID local PNG cache and falling back to a URL registered for that ID. UpdateAvatar and
 * UpdateCIDIcon fill the ID-to-URL maps, DisplayAvatar and DisplayContentIcon read them, and the
 * loader listeners write each downloaded bitmap back into the cache folder under its ID. Init must
 * run first, since it sets the cache folders, the XML builder, the loader and the display options
 * the other methods use.
 */
package com.p2p.db;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.hs.util.time.HSTimestamp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.main.HSObject;
import com.psou.R;
import com.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HSImageManager extends HSObject {
	/**
	 * Member ID to avatar download URL, consulted only when the cached file is missing or a
	 * refresh is forced.
	 */
	protected HashMap<String, String> m_mapAvatar = new HashMap<String, String>();
	/**
	 * Content ID to icon download URL, used the same way as the avatar map.
	 */
	protected HashMap<String, String> m_mapCIDIcon = new HashMap<String, String>();
	
	protected Document m_docAvatar;											//结构
	protected File m_fileAvatar;												//目录结构
	protected File m_fileCID;
	
	protected DocumentBuilderFactory m_factory;							//顶层工厂
	protected DocumentBuilder m_builder;									//儿子
	
	protected ImageLoader m_imageLoader;
	protected DisplayImageOptions m_options;
	
	public int Init(){
		m_fileAvatar = FileManager.getPath("image/avatar");
		m_fileCID = FileManager.getPath("image/cid");
		
		m_factory = DocumentBuilderFactory.newInstance();
		try {
			m_builder = m_factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		m_imageLoader = ImageLoader.getInstance();
		// Every display call shares these options: the default app drawable while loading, for
		// empty URIs and on failure, 4-bit-per-channel bitmaps, corners rounded by 20 pixels and
		// in-memory caching.
		m_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_default)
				.showImageForEmptyUri(R.drawable.app_default)
				.showImageOnFail(R.drawable.app_default)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.displayer(new RoundedBitmapDisplayer(20))
				.cacheInMemory(true)
		        .build();
		
		return 0;
	}
	
	/**
	 * The cache file is named by the raw ID, so ID 42 maps to the file 42 inside the avatar
	 * folder.
	 */
	protected File GetAvatarLocalPath(String strMID){
		return new File(m_fileAvatar, strMID);
	}
	
	protected File GetCIDLocalPath(String strCID){
		return new File(m_fileCID, strCID);
	}
	
	/**
	 * No-op listener used when showing a cached file, so nothing is written back.
	 */
	class HSDefaultLoader implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}		
	};
	
	class HSCIDLoader extends HSDefaultLoader {
		protected String m_strCID;
		public HSCIDLoader(String strCID){
			super();
			m_strCID = strCID;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
			// Replaces any cached file for this ID with the freshly loaded bitmap as lossless PNG;
			// the quality value is ignored for PNG.
			File f = GetCIDLocalPath(m_strCID);
			if (f.exists()){
				f.delete();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
				loadedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			    fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}		
	};

	class HSAvatarLoader extends HSDefaultLoader {
		protected String m_strMID;
		public HSAvatarLoader(String strMID){
			super();
			m_strMID = strMID;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
			File f = GetAvatarLocalPath(m_strMID);
			if (f.exists()){
				f.delete();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
				loadedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			    fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	};
	
	/**
	 * 显示CID
	 * @param strCID
	 * @param bForce 强制重新在线获取
	 * @return
	 */
	public int DisplayContentIcon(String strCID, ImageView iv, boolean bForce){
		//先检测本地缓存是否存在
		File f = GetCIDLocalPath(strCID);
		// The cache is used only when the file exists and no refresh is forced; otherwise a
		// registered URL is needed, and without one nothing is displayed and the view keeps its
		// current image.
		if (f.exists() && bForce == false){
			//存在则直接显示
			m_imageLoader.displayImage("file://"+f.getAbsolutePath(),iv,m_options, new HSDefaultLoader());
		}else{
			//不存在则尝试通过http获取
			String strURL = m_mapCIDIcon.get(strCID);
			if (strURL != null){
				// The CID listener saves the download, so the next non-forced call for this ID is
				// served from the cache.
				m_imageLoader.displayImage(strURL,iv,m_options, new HSCIDLoader(strCID));			
			}		
		}
		
		return 0;
	}
	
	/**
	 * 显示头像
	 * @param strMID
	 * @param bForce 强制重新在线获取
	 * @return
	 */
	public int DisplayAvatar(String strMID, ImageView iv, boolean bForce){
		//先检测本地缓存是否存在
		File f = GetAvatarLocalPath(strMID);
		if (f.exists() && bForce == false){
			//存在则直接显示
			m_imageLoader.displayImage("file://"+f.getAbsolutePath(),iv, m_options, new HSDefaultLoader());
		}else{
			//不存在则尝试通过http获取
			String strURL = m_mapAvatar.get(strMID);
			if (strURL != null){
				// The avatar listener stores the download under this member ID in the avatar
				// folder.
				m_imageLoader.displayImage(strURL,iv, m_options, new HSAvatarLoader(strMID));
			}		
		}
		
		return 0;
	}
	
	public String GetImagePathFromMID(String strMID){
		return "";
	}
	
	public int LoadAvatar(){
		FileManager.getFile("avatar.xml");
		return 0;
	}
	
	public int WriteAvatar(){
		// Locks on m_app while rebuilding the avatar document: it deletes the old avatar.xml and
		// builds a new in-memory document whose root main element records version, build code and
		// update time.
		synchronized(m_app){
			//创建xml文档
			File f = FileManager.getFile("avatar.xml");
			if (f.exists()) {
				f.delete();
			}
			// m_builder stays null if parser setup in Init failed, so this needs a successful
			// Init.
			m_docAvatar = m_builder.newDocument();
			
			Element eXML = m_docAvatar.createElement("main");
			eXML.setAttribute("ver", "1.0");
			eXML.setAttribute("buildcode", String.valueOf(m_app.GetHSFrame().GetBuildCode()));
			eXML.setAttribute("last_update", new HSTimestamp().formatStart());
			m_docAvatar.appendChild(eXML);		
		}
		return 0;
	}
	
	public int LoadFromDB(){
		LoadAvatar();
		return 0;
	}
	
	public int FlushToDB(){
		WriteAvatar();
		return 0;
	}
	
	/**
	 * A later call for the same ID replaces the URL; the cached file stays, so pass bForce to
	 * download it again.
	 */
	public int UpdateAvatar(String strMID, String strURL){
		m_mapAvatar.put(strMID, strURL);
		return 0;
	}
	
	public int UpdateCIDIcon(String strCID, String strURL){
		m_mapCIDIcon.put(strCID, strURL);
		return 0;
	}
	
}
