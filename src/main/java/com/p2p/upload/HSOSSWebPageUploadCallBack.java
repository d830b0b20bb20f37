/*
 * Callback that UploadWebPage hands the OSS SDK for both progress and completion. Every handler is
 * empty, so nothing acts on a web page upload's progress, success or failure.
 */
package com.p2p.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.p2p.main.HSObject;

public class HSOSSWebPageUploadCallBack extends HSObject implements OSSCompletedCallback, OSSProgressCallback<PutObjectRequest>{

	@Override
	public void onFailure(OSSRequest request, ClientException clientException,
			ServiceException serviceException) {
	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize,
			long totalSize) {
	
	}

	@Override
	public void onSuccess(OSSRequest request, OSSResult result) {
	
	}

}
