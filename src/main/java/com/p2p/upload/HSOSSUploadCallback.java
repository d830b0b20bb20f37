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
import com.velmetia.HSEventPPan;
import de.greenrobot.event.EventBus;
import com.p2p.db.HSDataManager;
import com.p2p.db.PPanSlotFile;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSObject;
import com.util.CustomLog;

//aliyun OSS callback

public class HSOSSUploadCallback extends HSObject implements
        OSSCompletedCallback,
        OSSProgressCallback<PutObjectRequest> {
    protected HTTPPPan m_httpPan;
    protected PPanSlotFile m_psf;
    protected HSDataManager m_dm;

    public HSOSSUploadCallback(PPanSlotFile psf){
        m_psf = psf;
        m_dm = m_app.GetDM();
        m_httpPan = m_app.GetHttpPPan();
    }

    /**
     * The server is told the upload is complete only after OSS reports success.
     */
    @Override
    public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
        CustomLog.v("OSS", "HSOSSUploadCallback::onSuccess");
        m_httpPan.CompleteUpload(m_psf);
    }

    @Override
    public void onFailure(OSSRequest ossRequest, ClientException clientException, ServiceException serviceException) {
        // The OSS SDK calls back on its own thread; the toast needs the main one.
        new Handler(Looper.getMainLooper()).post(() -> m_app.Alert(String.format("上传失败：\n%s", m_psf.m_strFileName)));
        CustomLog.v("OSS", "HSOSSUploadCallback::onFailure");
    }

    @Override
    public void onProgress(final PutObjectRequest request, long nCurrentSize, final long nTotalSize) {
        // The total size reported by OSS replaces the stored file size. Every progress tick also
        // writes to the data store and posts a refresh event, so the list redraws with each tick.
        m_psf.m_nFileSize = nTotalSize;
        m_psf.SetCurrentSize(nCurrentSize);
        m_psf.m_enumExistence = PPanSlotFile.enumExistence.uploading;
        m_dm.UpdateSlotFile(m_psf);
        EventBus.getDefault().post(new HSEventPPan(HSEventPPan.enumEvent.Event_FlushAdapter));
    }
}
