/*
 * Plays the same role as HSOSSPPanUploadCallback, but for the resumable multipart upload used on
 * files over 10 MB. Progress updates and saves the shared slot file and posts a FlushAdapter
 * event. Success hands the slot file to HTTPPPan.CompleteUpload. Failure alerts on the main thread
 * and saves the slot file once more.
 */
package com.p2p.upload;

import android.os.Handler;
import android.os.Looper;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.hs.util.file.CustomLog;
import com.p2p.db.PPanSlotFile;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSObject;

public class HSOSSResumableUploadCallback extends HSObject implements OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>,
				OSSProgressCallback<ResumableUploadRequest> {
	
	protected PPanSlotFile m_psf;
	protected PSOUDataManager m_dm;
	protected HTTPPPan m_httpPan;
	
	public HSOSSResumableUploadCallback(PPanSlotFile psf)
	{
		m_psf = psf;
		m_dm = m_app.GetDM();
		m_httpPan = m_app.GetHttpPPan();
	}
	
	@Override
	public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
		// Sizes and state are set before the save, so the stored row and the posted event describe
		// the same moment.
		m_psf.m_nFileSize = totalSize;
		m_psf.SetCurrentSize(currentSize);
		m_psf.m_enumExistence = PPanSlotFile.enumExistence.uploading;
		m_dm.UpdateSlotFile(m_psf);
		EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_FlushAdapter));
	}

	@Override
	public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
		CustomLog.v("OSS", "HSOSSResumableUploadCallback::onSuccess");
		// Completion with the server is left to HTTPPPan; this method changes nothing on the slot
		// file.
		m_httpPan.CompleteUpload(m_psf);
	}

	@Override
	public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
		// The OSS SDK calls back on its own thread; the toast needs the main one.
		new Handler(Looper.getMainLooper()).post(() -> m_app.Alert(String.format("上传失败：\n%s", m_psf.m_strFileName)));
		// Stores the slot file as the last progress report left it.
		m_dm.UpdateSlotFile(m_psf);
	}

}
