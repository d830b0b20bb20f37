/*
 * Resolves the app's working folders and does small file chores. Every folder getter builds its
 * path afresh from BASE_PATH through getBasepath, which picks external storage when it is mounted
 * and a fixed app folder otherwise. getPath then adds a named subfolder, and both create missing
 * folders, so callers get an existing directory back. The only state is the static path strings,
 * so SetBasePath affects only paths resolved after it. Other helpers copy, rename, size and split
 * file names, list mounted volumes, hand a file to another app, and delete a folder in the
 * background.
 */
package com.hs.util.file;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import de.greenrobot.event.EventBus;
import com.hs.main.HSFramework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class HSFileManager {
	/**
	 * Folder name under the external storage root; SetBasePath replaces it.
	 */
	protected static String BASE_PATH ="p2psearch";//设置默认路径
	/**
	 * Used as the base folder only when external storage is not mounted.
	 */
	protected static String APP_CACHE_DIR = "/data/data/com.solnovel/p2psearch";
	protected static String IMAGE = "image";
	protected static String TEMP_FILE = "temp_file";
	protected static String LOG = "log";
	protected static String DEBUG = "debug";
	
	/**
	 * 设置目录
	 * @param strPath
	 * @return
	 */
	public static int SetBasePath(String strPath)
	{
		BASE_PATH = strPath; 
		return 0;
	}
	
	/**
	 * 返回图片路径
	 * @return
	 */
	public static File getImagePath(){
		return getPath(IMAGE);
	}
	
	/**
	 * 返回临时文件路径
	 * @return
	 */
	public static File getTempFilePath(){
		return getPath(TEMP_FILE);
	}

	/**
	 * 返回日志文件路径
	 * @return
	 */
	public static File getLogPath(){
		return getPath(LOG);
	}	
	
	/**
	 * 返回调试文件路径
	 * @return
	 */
	public static File getDebugPath(){
		return getPath(DEBUG);
	}	
	
	/**
	 * 得到特定路径
	 * @param strPath
	 * @return
	 */
	public static File getPath(String strPath){
		// mkdirs also creates missing parents, so a nested name such as "a/b" yields both folders.
		File file = new File(getBasepath(), strPath);
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * 得到基本目录下的一个文件
	 * @param strPath
	 * @return
	 */
	public static File getFile(String strPath){
		// Only builds the path; unlike the two-argument form, nothing is created on disk.
		return new File(getBasepath(), strPath);
	}
	
	/**
	 * 得到子目录的一个文件
	 * @param subdir
	 * @param strPath
	 * @return
	 */
	public static File getFile(String subdir, String strPath)
	{
		// The subfolder is created through getPath, but the file itself is not.
		return new File(getPath(subdir), strPath);
	}
	
	/**
	 * 判断SD是否存在
	 * @return
	 */
	public static boolean isSDCardAvailable(){
		// Only the MEDIA_MOUNTED state counts, so a read-only mount gives false and getBasepath
		// falls back to the app folder.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 得到基本目录
	 * @return
	 */
	public static File getBasepath(){
		File file = null;
		if (isSDCardAvailable()) {//如果SD卡存在
			file = new File(Environment.getExternalStorageDirectory(), BASE_PATH);
		}
		if (file == null) {
			file = new File(APP_CACHE_DIR);
		}
		if(!file.exists()){
			file.mkdirs();
		}
		
		return file;
	}
	
    /**
     * 复制单个文件
     * @param SourceFile 原文件
     * @param TargetFile 复制后文件
     * @throws IOException 
     */
    public static void copyFile(File SourceFile, File TargetFile) throws IOException   {
	   // Copies with FileChannel.transferTo from offset 0 for the source's full size;
	   // FileOutputStream creates or truncates the target.
	   FileInputStream fis = new FileInputStream(SourceFile);
	   FileOutputStream fos = new FileOutputStream(TargetFile);
	   FileChannel inChannel = fis.getChannel();
	   FileChannel outChannel = fos.getChannel();   
	   
	   inChannel.transferTo(0, inChannel.size(), outChannel);
	      
	   fis.close();
	   fos.close();
   }
    
   /**
    * 重命名文件
    * 路径包括了文件名
    * @return
    */
    public static int Rename(String strPath, String strNewName){
        File Path = new File(strPath);
        // The new name keeps the old parent folder, so only the last path element changes; for
        // example "/x/a.txt" with "b.txt" becomes "/x/b.txt". The method returns 0 whatever
        // renameTo reports.
        File FinalPath = new File(Path.getParent(), strNewName);
        Path.renameTo(FinalPath);
        return 0;
    }
    
    /**
     * 得到文件的长度值
     * @return
     */
    public static String GetFileSize(String strFileName)
    {
        File f= new File(strFileName);
        // File.length gives 0 for a missing file, so the result is "0.00K".
        return GetFileSize(f.length());
    }
    
    /**
     * Formats with decimal units (1000, not 1024) and two decimals: 1,500,000 gives "1.50M",
     * 2,500,000,000 gives "2.50G", and anything under 1,000,000, even 0, is shown in K.
     */
    public static String GetFileSize(long nFileSize)
    {
        String strSize = "";
        
        if (nFileSize >= 1000000000)
        {
        	strSize = String.format("%.2fG", (float)nFileSize/1000.0f/1000.0f/1000.0f);
        }else if(nFileSize >= 1000000){
        	strSize = String.format("%.2fM", (float)nFileSize/1000.0f/1000.0f);
        }else{
        	strSize = String.format("%.2fK", (float)nFileSize/1000.0f);
        }
        
        return strSize;
    }
    
    /**
     * 文件不存在时返回-1
     */
    private static long getFileSize(File f) throws Exception   
    {    
    	// Returns -1 for a missing file; otherwise the size comes from FileInputStream.available.
    	long size = -1;    
    	if (f.exists())   
    	{    
    		FileInputStream fis = null;    
    		fis = new FileInputStream(f);      
    		size = fis.available();   
    	}
    	return size;   
    }
    
    /**
     * 得到文件名和扩展名
     * 0是文件名，1是扩展名
     * @param strFileName
     * @return
     */
    public static String[] GetFileNamePart(String strFileName)
    {
    	String [] gszRet = new String[2];
    	// split takes a regex, so the dot is escaped. The name is the part before the first dot
    	// and the extension the part after the last dot: "a.tar.gz" gives "a" and "gz", "readme"
    	// gives "readme" and "", and ".bashrc" gives "" and "bashrc".
    	String [] gszStr =strFileName.split("\\.");
    	
    	if(gszStr.length <2)
    	{
    		gszRet[0] = strFileName;
    		gszRet[1] = "";
    	}
    	else
    	{
    		gszRet[0] = gszStr[0];
    		gszRet[1] = gszStr[gszStr.length-1]; 
    	}
    	return gszRet;
    }
    
    /**
	 * 通过反射调用获取内置存储和外置sd卡根路径(通用) 
	 * 
	 * No Permission
	 * @param oApp 
	 * @return 
	 */  
	public static String[] getVolumePaths(Application oApp) {  
	      String[] paths;
	      try{
	          StorageManager storageManager = (StorageManager)oApp.getSystemService(Application.STORAGE_SERVICE);  
	          // getVolumePaths is not part of StorageManager's public API, so it is looked up by
	          // reflection. Any failure leaves paths null, and the method then returns an empty
	          // array rather than null.
	          Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");  
	          paths = (String[]) getVolumePaths.invoke(storageManager);  
	      }catch (Exception e) {  
	          e.printStackTrace();  
	          paths = null;
	      }  
	    
	      ArrayList<String> pathList = new ArrayList<String>();  
	      if (paths != null) {
	          for(String path : paths){  
	              // Only volumes whose state is reported as mounted are kept.
	              if(checkMounted(oApp, path)){  
	                  pathList.add(path);  
	              }  
	          }  
	      }
	    
	      String tempPaths[] = new String[pathList.size()];  
	      pathList.toArray(tempPaths);  
	    
	      return tempPaths;  
	  } 
	
	/**   
	* 检查存储卷是否已挂载   
	*   
	* @param path   
	* @return   
	*/  
	public static boolean checkMounted(Application oApp, String path){  
	    if(path == null)  
	        return false;  
	    StorageManager storageManager = (StorageManager) oApp.getSystemService(Application.STORAGE_SERVICE);  
	    String state = null;  
	    try {  
	        // Also reflective; if the lookup or the call fails, state stays null and the volume
	        // counts as not mounted.
	        Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);  
	        state = (String) getVolumeState.invoke(storageManager, path);  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    return Environment.MEDIA_MOUNTED.equals(state);  
	}
	
	/**
	 * 打开系统的菜单
	 * @param strFileName
	 * @return
	 */
	public static int OpenSystemMenu(Activity oActivity, String strFileName)
	{	
		// From Android 8.0 the user must allow this app to install packages before an APK can be
		// opened for install. The request is asynchronous, so the intent below is fired without
		// waiting for the answer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if (!oActivity.getPackageManager().canRequestPackageInstalls()) {
				ActivityCompat.requestPermissions(oActivity, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 6666);
			}
		}
		Uri uri= Uri.fromFile(new File(strFileName));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(oActivity, "com.psou.fileprovider", new File(strFileName));
		}
		
		Intent oIntent =  new Intent(Intent.ACTION_VIEW, uri);
		// Lets the receiving app read the content Uri.
		oIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The wildcard type leaves the choice of handler to the system; setDataAndType also sets
		// the data again to the same Uri.
		oIntent.setDataAndType(uri, "*/*");
		try{
			// If no activity can handle the intent, the failure is only shown through DebugAlert,
			// and the method still returns 0.
			oActivity.startActivity(oIntent);
		}
		catch(Exception e)
		{
			HSFramework.DebugAlert("打开系统菜单错误");
		}
		return 0;
	}

   /**
    * 删除整个文件夹
    * @param strPath
    * @return
    */
    public static int DelDir(final String strPath)
    {
    	// oDone and bDone let the watcher t1 wait until the deleter t has started. The flag covers
    	// the case where t signals before t1 begins waiting, so that notify is not lost.
    	final Object oDone = new Object();
    	final boolean[] bDone = new boolean[1];
    	
    	final Thread t = new Thread(new Runnable() {  
   		    @Override  
   		    public void run() {
   		    	//完成
   		    	synchronized (oDone) {
   		    		bDone[0] = true;
   		    		oDone.notify();
   		    	}
   		    	// The signal is sent before deleting, so t1 starts polling while deletion is in
   		    	// progress.
   		    	FileUtil.deleteFile(strPath);
   		    }  
   		}); 
    	
        Thread t1 = new Thread(new Runnable() {  
   		    @Override  
   		    public void run() {
   		    	HSEventFile oEvent = null;
   		    	try {
   		    		synchronized (oDone) {
   		    			while (!bDone[0]) {
   		    				oDone.wait();
   		    			}
   		    		}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
   		    	//删除期间每秒刷新目录
   		    	do {
					try {
						Thread.sleep(1000);
	   		    		oEvent = new HSEventFile(HSEventFile.enumEvent.FlushFoder);
	   		    		// Posts a FlushFoder event on the default EventBus once a second, at least
	   		    		// once, until t ends; the posting happens on this background thread.
	   		    		EventBus.getDefault().post(oEvent);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (t.isAlive());
   		    }  
   		});
    	
    	// t1 is started first, but the bDone flag makes the start order irrelevant; the method
    	// returns 0 at once, before deletion finishes.
    	t1.start();
    	t.start();
    	return 0;
    }
}
