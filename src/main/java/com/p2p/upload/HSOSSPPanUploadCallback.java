/*
 * Listens to the single-put upload of one pan slot file. Each progress report copies the sizes
 * into the shared PPanSlotFile, marks it uploading, saves it through the data manager and posts a
 * FlushAdapter event. Success passes the same object to HTTPPPan.CompleteUpload, and failure only
 * shows an alert.
 */
package com.p2p.upload;

import android.os.Handler;
import android.os.Looper;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.hs.util.file.CustomLog;
import com.p2p.db.PPanSlotFile;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSObject;

public class HSOSSPPanUploadCallback extends HSObject implements OSSCompletedCallback, OSSProgressCallback<PutObjectRequest> {
	
	protected PPanSlotFile m_psf;
	protected PSOUDataManager m_dm;
	protected HTTPPPan m_httpPan;
	
	public HSOSSPPanUploadCallback(PPanSlotFile psf)
	{
		m_psf = psf;
		m_dm = m_app.GetDM();
		m_httpPan = m_app.GetHttpPPan();
	}
	
	@Override
	public void onSuccess(OSSRequest request, OSSResult result) {
		CustomLog.v("OSS", "HSOSSPPanUploadCallback::onSuccess");
		
		m_httpPan.CompleteUpload(m_psf);
	}

	@Override
	public void onFailure(OSSRequest request, ClientException clientException,
			ServiceException serviceException) {
		// Only alerts and logs; the slot file row keeps whatever state the last progress update
		// stored.
		// The OSS SDK calls back on its own thread; the toast needs the main one.
		new Handler(Looper.getMainLooper()).post(() -> m_app.Alert(String.format("上传失败：\n%s", m_psf.m_strFileName)));
		CustomLog.v("OSS", "HSOSSPPanUploadCallback::onFailure");
	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
		// totalSize arrives with every report, so the stored file size follows what is actually
		// being sent.
		m_psf.m_nFileSize = totalSize;
		m_psf.SetCurrentSize(currentSize);
		m_psf.m_enumExistence = PPanSlotFile.enumExistence.uploading;
		// Saved on every progress tick, so the stored row reflects the latest byte count.
		m_dm.UpdateSlotFile(m_psf);
		// Asks subscribers to redraw the file list with the new progress.
		EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_FlushAdapter));
	}

}
