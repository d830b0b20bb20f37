package com.minovan.download;

/**
 * Callbacks of one download session.
 */
public interface IDownloadSessionListener {
	void onDownloadStart();

	void onDownloadProgress(int nBytes);

	void onDownloadSuccessed();
}
