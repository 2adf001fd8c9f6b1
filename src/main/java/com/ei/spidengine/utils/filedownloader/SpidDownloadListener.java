package com.ei.spidengine.utils.filedownloader;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * Interface to listen to download states.
 * Event might be received several time but error or finish events is definitive.
 */
public interface SpidDownloadListener
{
	/**
	 * Called when the download is started.
	 * @param fileSize the file size, can be used to setup progress bar
	 */
	void onDownloadStart(int fileSize);

	/**
	 * Called when the download progresses.
	 * @param currentByteRead number of bytes already downloaded
	 * @param fileSize the file size
	 */
	void onDownloadProgress(@NonNull long currentByteRead, @NonNull long fileSize);

	/**
	 * Called if the download is finished and the file is complete.
	 * @param file the file that has been downloaded
	 */
	void onDownloadFinished(@NonNull File file);

	/**
	 * Called if the download is interrupted.
	 */
	void onDownloadInterrupted();

	/**
	 * Called if the download encounter an error and is aborted.
	 * @param exception the error
	 */
	void onDownloadError(Throwable exception);
}
