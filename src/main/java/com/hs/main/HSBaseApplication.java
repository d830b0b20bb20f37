/*
 * Application base that creates the asset and activity managers at startup and shows short toasts
 * for messages, either directly, posted to a view's thread, or from JSON replies that carry a
 * nonzero "ret". It also sets up image loading. initImageLoader must run before any image is
 * displayed. It first initialises the Universal Image Loader singleton with a memory-only cache
 * and the timed downloader. It then configures GalleryFinal to draw its pictures through
 * UILImageLoader, which calls that same singleton.
 */
package com.hs.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.hs.ui.HSActivityMgr;
import com.hs.util.file.HSAssetsMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HSBaseApplication extends Application {
	protected HSAssetsMgr m_assets;
	protected HSActivityMgr m_MgrActivity;
	@Override
	public void onCreate() {
		super.onCreate();
		// Both managers are built here, so GetAssets returns null if it is called before onCreate.
		m_assets = new HSAssetsMgr(this);
		m_MgrActivity = HSActivityMgr.CoCreateInstance(this);
	}

	public HSAssetsMgr GetAssets() {
		return m_assets;
	}

	/**
	 * Scans the running app processes for the given pid and returns that process's name. Returns
	 * null when the system gives no list or when no entry matches.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List l = am.getRunningAppProcesses();
		if (l == null)
			return null;
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			if (info.pid == pid)
				return info.processName;
		}
		return null;
	}

	/**
	 * Queues the toast on the view's message queue so it runs on that view's thread, which lets
	 * background threads call this. Returns 0 at once, before the toast appears.
	 */
	public int PostAlert(android.view.View activityView, final String strMSG) {
		activityView.post(new Runnable() {
			@Override
			public void run() {
				Alert(strMSG);
			}
		});
		return 0;
	}

	public int Alert(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
		return 0;
	}

	public boolean isAppDebug() {
		int flags = getApplicationInfo().flags;
		return (flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 ? false : true;
	}

	/**
	 * A missing "ret" counts as 0, so no toast is shown. Any nonzero value shows "msg", which is
	 * empty text if absent. The result is 0 in every case.
	 */
	public int ProcessMsg(JSONObject jsonContent) {
		int nRet = jsonContent.optInt("ret", 0);
		if (nRet != 0) {
			String strMsg = jsonContent.optString("msg");
			Alert(strMsg);
		}
		return 0;
	}

	/**
	 * nDef is the drawable resource shown while loading, for an empty URI and on failure.
	 */
	protected int initImageLoader(int nDef) {

		int nMM = 1024 * 1024;
		int nMemoryCacheSize = 2 * 1024 * 1024;
		// The memory cache gets a quarter of the per-app heap class, so a 64 MB class gives 16 *
		// 1024 * 1024 bytes. Below API 5 it stays at 2 MB.
		if (Build.VERSION.SDK_INT >= 5) {
			final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			int nMemClass = activityManager.getMemoryClass() / 4;
			nMemoryCacheSize = nMemClass * nMM;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(nDef)
				.cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(nDef)
				.showImageOnFail(nDef)
				.cacheInMemory(true).cacheOnDisk(false).build();
		// Decoded images are held at most 200x200 in memory, one size per URI, and are fetched by
		// four FIFO worker threads.
		ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(
				this).threadPriority(5)
				.memoryCacheExtraOptions(200, 200)
				.memoryCacheSize(nMemoryCacheSize)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO).threadPoolSize(4)
				.imageDownloader(new P2PImageDownLoader(getApplicationContext()))
				.defaultDisplayImageOptions(options).build();
		// Must come before GalleryFinal is used, because UILImageLoader.displayImage calls this
		// same singleton.
		ImageLoader.getInstance().init(cfg);

		ThemeConfig theme = new ThemeConfig.Builder()
				// 标题栏背景色
				.setTitleBarBgColor(Color.rgb(0, 0, 0))
				// 标题栏文本颜色
				.setTitleBarTextColor(Color.WHITE)
				// 标题栏icon色
				.setTitleBarIconColor(Color.WHITE)
				.setFabNornalColor(Color.BLACK)    //fab没有选中的颜色
				.setFabPressedColor(0xFF33EFFF)    //fab选中的颜色
				.setCheckNornalColor(Color.BLACK)  //复选框没有选中的颜色
				.setCheckSelectedColor(Color.BLUE) //复选框选中的颜色
				.build();
		// The gallery picks one image with editing, rotation and preview, has no camera, and
		// forces a square 400x400 crop.
		FunctionConfig functionConfig = new FunctionConfig.Builder()
				.setMutiSelectMaxSize(1)
				.setEnableEdit(true)
				.setEnableCrop(true)
				.setEnableRotate(true)
				.setEnableCamera(false)
				.setEnablePreview(true)

				// 裁剪宽度
				.setCropWidth(400)
				// 裁剪高度
				.setCropHeight(400)
				// 裁剪是否响应按宽度按比例显示
				.setCropSquare(true)

				// 强制裁剪
				.setForceCrop(true)

				// 强制裁剪编辑
				.setForceCropEdit(true)
				.build();
		CoreConfig coreConfig = new CoreConfig.Builder(this, new UILImageLoader(), theme)
				.setFunctionConfig(functionConfig)
				.build();
		cn.finalteam.galleryfinal.GalleryFinal.init(coreConfig);
		return 0;
	}

	/**
	 * Adapter that lets GalleryFinal draw local files through Universal Image Loader, using
	 * RGB_565 bitmaps by default.
	 */
	public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

		private Bitmap.Config mImageConfig;

		public UILImageLoader() {
			this(Bitmap.Config.RGB_565);
		}

		public UILImageLoader(Bitmap.Config config) {
			mImageConfig = config;
		}

		@Override
		public void displayImage(Activity activity, String path, cn.finalteam.galleryfinal.widget.GFImageView imageView, Drawable defaultDrawable,
								 int width, int height) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.cacheOnDisk(false)
					.cacheInMemory(false)
					.bitmapConfig(mImageConfig);
			DisplayImageOptions options = builder.build();
			ImageSize size = new ImageSize(width, height);
			ImageViewAware iva = new ImageViewAware(imageView);
			ImageLoader.getInstance().displayImage("file://" + path, iva, options, size, null, null);
		}

		@Override
		public void clearMemoryCache() {
			//do nothing
		}
	}

	/**
	 * Standard downloader with an 8000 ms connect timeout and a 10000 ms read timeout.
	 */
	public class P2PImageDownLoader extends BaseImageDownloader {

		public P2PImageDownLoader(Context context) {
			super(context, 8 * 1000, 10 * 1000);
		}

	}
}
