package com.ei.spidengine.utils.filedownloader;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ei.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class used to download a file with okhttp.
 * The download is started by the newDownload static function. Remove any instance yourself once you no longer need it
 * (but you can't restart it once it (or its thread) is stopped).
 */
public class SpidFileDownloader
{
	/**
	 * State of the downloaded (used internally to check status and get information).
	 */
	private enum State
	{
		NOT_STARTED,
		STARTED,
		ERROR,
		INTERRUPTED,
		FINISHED,
	}

	/**
	 * Static field to have every file currently in download.
	 */
	private static final SparseArray<SpidFileDownloader> downloadList = new SparseArray<>();

	/**
	 * HTTP client used for the download.
	 */
	private final OkHttpClient client = new OkHttpClient();

	/**
	 * Field for last used key (mainly used to give a unique key for downloaded file).
	 */
	public static int lastUsedKey = 0;

	/**
	 * Thread used to run the download.
	 */
	private Thread thread;

	/**
	 * URL of the resource to download.
	 */
	private String url;

	/**
	 * File to put the resource in download.
	 */
	private File file;

	/**
	 * Current state of the file.
	 */
	private State state = State.NOT_STARTED;

	/**
	 * Size of the file to download (-1 by default and if not known, else set with the value given by the http server).
	 */
	private int maxSize = -1;

	/**
	 * Listener which receive download information.
	 */
	private SpidDownloadListener listener;
	/**
	 * Size of already downloaded data.
	 */
	private int currentProgress = 0;
	/**
	 * Error if there is one.
	 */
	private Throwable error = null;

	/**
	 * Ctor, should be called using newDownload static function.
	 */
	private SpidFileDownloader(String url, File file, SpidDownloadListener listener)
	{
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	/**
	 * Create a new download and start it. Return download key if you want to
	 * cancel or retrieve it.
	 * @param url URL of the resource to download
	 * @param file file to put the downloaded resource in (create the file if not exist and erase existing data)
	 * @param listener listener for event during download
	 * @return the download id to cancel, free or listen to the download
	 */
	public static synchronized int newDownload(@NonNull String url, @NonNull File file, @NonNull SpidDownloadListener listener)
	{
		SpidFileDownloader downloader = new SpidFileDownloader(url, file, listener);
		// Math.max keeps keys at 1 or above even if lastUsedKey is public and was set negative, so
		// 0 is never handed out as a key.
		int key = Math.max(1, lastUsedKey + 1);
		lastUsedKey = key;
		downloadList.put(key, downloader);
		// The download thread starts while the class lock is still held, but the key is returned
		// only after the downloader is registered, so freeDownloader and setListener can find it
		// at once.
		downloader.start();
		return key;
	}

	/**
	 * Retrieve the downloader associated to given key.
	 * @param key downloader key
	 * @return the downloader, or null if not found
	 */
	private static SpidFileDownloader retrieveDownloader(int key)
	{
		return downloadList.get(key);
	}

	/**
	 * Cancel and free the given downloader.
	 * @param key the resource key
	 */
	public static void freeDownloader(int key)
	{
		SpidFileDownloader downloader = downloadList.get(key);
		if (downloader != null)
		{
			// The thread is interrupted before the entry is dropped; after removal no static call
			// can reach this downloader.
			SpidFileDownloader.cancel(key);
			downloadList.delete(key);
		}
	}

	/**
	 * Start the download in a new thread.
	 */
	private void start()
	{
		// A downloader can run only once; a stopped download needs a new newDownload call and a
		// new key.
		if (state != State.NOT_STARTED)
		{
			throw new IllegalStateException("Download is already started");
		}
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				startDownload();
			}
		});
		thread.start();
	}

	/**
	 * Put a listener to given downloader.
	 * @param key key of the download to put a listener.
	 * @param listener listener to use
	 */
	public static void setListener(int key, SpidDownloadListener listener)
	{
		SpidFileDownloader downloader = retrieveDownloader(key);
		if (downloader != null)
		{
			downloader.listener = listener;
			if (listener == null)
			{
				return;
			}

			switch (downloader.state)
			{
			case STARTED:
				// A listener attached late is replayed the current state: progress if the size is
				// known, otherwise a start event carrying -1.
				if (downloader.maxSize > 0)
				{
					listener.onDownloadProgress(downloader.currentProgress, downloader.maxSize);
				}
				else
				{
					listener.onDownloadStart(downloader.maxSize);
				}
				break;
			case ERROR:
				listener.onDownloadError(downloader.error);
				break;
			case INTERRUPTED:
				listener.onDownloadInterrupted();
				break;
			case FINISHED:
				listener.onDownloadFinished(downloader.file);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancel the given download.
	 * The download will be interrupted and onDownloadInterrupted will be sent to the listener (if any).
	 * @param key key of the download to cancel.
	 */
	public static void cancel(int key)
	{
		SpidFileDownloader downloader = retrieveDownloader(key);
		if (downloader != null)
		{
			// Interrupting only sets the flag; the copy loop checks it between reads, so a blocked
			// read still waits for data or an exception before stopping.
			downloader.thread.interrupt();
		}
	}

	/**
	 * Inner function called to start download.
	 * This function is launched in a thread (to not block the UI thread).
	 */
	private void startDownload()
	{
		Call call = null;
		BufferedInputStream input = null;
		FileOutputStream out = null;
		byte data[];
		int readCount = 0;
		String contentLengthHeader;

		try
		{
			Request request = new Request.Builder().url(url).build();
			call = client.newCall(request);
			Response response = call.execute();

			/* check if invalid response */
			if (!response.isSuccessful())
			{
				Log.e("[SpidFileDownloader] Connection error: " + response);
				state = State.ERROR;
				// An unsuccessful response is reported as an error and no file is opened, so an
				// existing file is left untouched.
				error = new IOException("http response code is not 200: " + response);
				if (listener != null)
				{
					listener.onDownloadError(error);
				}
				response.close();
				return;
			}
			/* get filesize given by server */
			try
			{
				contentLengthHeader = response.header("content-length");
				// A missing header gives null and a bad value fails to parse; both end in the
				// catch and leave the size unknown as -1.
				maxSize = Integer.valueOf(contentLengthHeader);
				Log.v("[SpidFileDownloader] Filesize given by server: " + maxSize);
			}
			catch (Exception e)
			{
				Log.v("[SpidFileDownloader] Unable to retrieve filesize from server");
				maxSize = -1;
			}

			/* open streams */
			input = new BufferedInputStream(response.body().byteStream());
			// FileOutputStream truncates an existing file, so earlier content is lost even when
			// the download fails later.
			out = new FileOutputStream(file);

			/* copy file through connection, check if we reached end */
			currentProgress = 0;
			data = new byte[1024];
			// Interruption is checked before each read, so readCount still holds the last positive
			// count when the loop stops early; -1 therefore means the end of the body was reached.
			while (!Thread.interrupted() && (readCount = input.read(data)) != -1)
			{
				currentProgress += readCount;
				out.write(data, 0, readCount);
				// Progress is sent only when the server gave a positive size, so listeners never
				// get a size of -1 or 0 here.
				if (maxSize > 0 && listener != null)
				{
					listener.onDownloadProgress(currentProgress, maxSize);
				}
			}
			/* if did not reach end, abort
			 * else, use listener if any and set downloaded flag
			 */
			if (readCount != -1)
			{
				Log.i("[SpidFileDownloader] Download interrupted");
				state = State.INTERRUPTED;
				if (listener != null)
				{
					listener.onDownloadInterrupted();
				}
			}
			else
			{
				Log.i("[SpidFileDownloader] Download complete");
				state = State.FINISHED;
				if (listener != null)
				{
					listener.onDownloadFinished(file);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("[SpidFileDownloader] Exception occured: " + e.getMessage());
			error = e;
			state = State.ERROR;
			if (listener != null)
			{
				listener.onDownloadError(e);
			}
		} finally {
			if (input != null)
			{
				try
				{
					input.close();
				} catch (IOException e)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e)
					{
				}
			}
			if (call != null)
			{
				// Cancelling the call after the streams are closed releases the connection
				// whatever way the download ended.
				call.cancel();
			}
		}
	}
}
