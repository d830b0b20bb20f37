/*
 * Starts uploads to Alibaba Cloud OSS, one object per upload. UploadPPanFile loads the slot file
 * by ID, builds a client whose credentials come from PPanCredentialProvider, and picks a single
 * put or a resumable upload by file size. UploadWebPage does one put with credentials fetched from
 * a token URL. In both cases the SDK gets one callback object for progress and completion, and the
 * returned task handle goes into m_Task.
 */
package com.p2p.upload;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.hs.util.file.FileManager;
import com.p2p.db.PPanSlotFile;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSObject;

import java.io.File;
import java.io.IOException;

public class HSOSSAsyncTask extends HSObject{
	
	/**
	 * Handle of the most recent upload this object started; each Upload call overwrites it.
	 */
	public OSSAsyncTask m_Task;
	/**
	 * Read once when the object is constructed, so every client this object builds uses that
	 * value.
	 */
	String endpoint = m_app.GetUM().GetEndpoint();
	public PSOUDataManager m_dm = m_app.GetDM();
	public HSOSSAsyncTask()
	{

	}
	
	/**
	 * 上传Web页面到阿里云OSS
	 */
	public int UploadWebPage(String strLocalFile, String strBucketName, String strOSSPath, String strTokenURL, String strContentType, HSOSSWebPageUploadCallBack callBack)
	{
		PSouWebPageCredentialProvider provider = new PSouWebPageCredentialProvider();
		provider.Init(strOSSPath, strTokenURL);
		OSS oss = new OSSClient(m_app, endpoint, provider);
		PutObjectRequest put = new PutObjectRequest(strBucketName, strOSSPath, strLocalFile);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType(strContentType);
		put.setMetadata(metadata);
		put.setProgressCallback(callBack);
		m_Task = oss.asyncPutObject(put, callBack);
		return 0;
	}
	
	/**
	 * 开始上传文件; 大于10MB时使用断点续传
	 */
	public int UploadPPanFile(String strFID)
	{
		PPanSlotFile psf = m_dm.GetPPanSlotFile(strFID);
		// A failed local check shows an alert and returns 1 before any OSS client is created.
		if(!psf.CheckLoaclFile())
		{
			m_app.Alert("本地文件错误");
			return 1;
		}
		PPanCredentialProvider provider = new PPanCredentialProvider();
		provider.Init(strFID);
		OSS oss = new OSSClient(m_app, endpoint, provider);
		ObjectMetadata metadata = new ObjectMetadata();

		File file = new File(psf.m_strLocalPath);
		// The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. A 12 MB file goes resumable, while
		// a file of exactly 10 MB still uses a single put.
		if(file.length() > 10 * 1024 * 1024)
		{
			// Record directory the SDK uses to resume an interrupted multipart upload.
			File dir = FileManager.getPath("upload/");
			ResumableUploadRequest request = new ResumableUploadRequest(psf.m_strOSSUploadBucketName, 
					psf.m_strOSSUploadPath, psf.m_strLocalPath, dir.getAbsolutePath());
			HSOSSResumableUploadCallback callback = new HSOSSResumableUploadCallback(psf);
			request.setProgressCallback(callback);
			m_Task = oss.asyncResumableUpload(request, callback);
			m_app.Alert("文件过大，开始断点续传");
		}
		else
		{
			try {
				// If hashing fails, the error is only printed and the put goes ahead without
				// Content-MD5.
				metadata.setContentMD5(BinaryUtil.calculateBase64Md5(psf.m_strLocalPath));
			} catch (IOException e) {
				e.printStackTrace();
			}	
			metadata.setContentType("application/octet-stream");
			PutObjectRequest request = new PutObjectRequest(psf.m_strOSSUploadBucketName, psf.m_strOSSUploadPath, psf.m_strLocalPath);
			request.setMetadata(metadata);
			HSOSSPPanUploadCallback callback = new HSOSSPPanUploadCallback(psf);
			request.setProgressCallback(callback);
			m_Task = oss.asyncPutObject(request, callback);
		}
		// 0 means the upload was started, not that it finished; the outcome arrives through the
		// callback.
		return 0;
	}
}
