package com.ei.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class which fetches a file from a remote URI in background. Setting a
 * listener is mandatory as it will allow you to get the path to the downloaded
 * file.
 *
 */
@Deprecated
public class EIFileFetcher extends AsyncTask<URL, Integer, Integer> {

    public interface FileFetcherListener {
        /**
         * Method called once the file is fetched
         */
        void onFileFetched(String path);

        /**
         * Method called if an exception occurs
         */
        void onFileFetchError();
    }

    private String outputFileName;
    private boolean error = false;
    private final Context context;
    protected String fileName = null;
    private FileFetcherListener listener = null;
    public URL urlToFetch = null;

    /**
     * Default constructor
     *
     * @param context  the calling context
     * @param listener the listener
     */
    public EIFileFetcher(Context context, FileFetcherListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Method setting the uri to fetch and calculates the future local file name
     *
     * @param url
     * @return the URL to fetch
     * @throws MalformedURLException
     */
    public URL setUriToFetch(String url) throws MalformedURLException {
        urlToFetch = new URL(url);
        // The last path segment becomes the local file name; it may be null for a URL with no
        // path.
        fileName = Uri.parse(url).getLastPathSegment();
        return urlToFetch;
    }

    /**
     * Performs the fetching
     */
    @Override
    protected Integer doInBackground(URL... params) {
        // Only the first URL passed to execute is fetched.
        URL url = params[0];
        try {
            // Open connection
            URLConnection conexion = url.openConnection();
            conexion.connect();

            // Prepare files
            InputStream input = new BufferedInputStream(url.openStream());

            OutputStream output = null;

            // Check external storage state
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // If external storage is mounted, use the public downloads
                // directory
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File outputFile = new File(downloadsDir, fileName);
                // Canonical paths are compared so names with ".." cannot resolve outside the
                // downloads directory.
                if (!isInsideDirectory(downloadsDir, outputFile)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                outputFileName = outputFile.getAbsolutePath();
                output = new FileOutputStream(outputFileName);
            } else {
                // ELSE write on application internal memory
                if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                outputFileName = context.getFilesDir() + "/" + fileName;
            }

            // Read and write data while reading
            byte data[] = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // Close files
            output.flush();
            output.close();
            input.close();

        } catch (FileNotFoundException e) {
            Log.e(e.toString());
            error = true;
            // The error listener is called from onPostExecute, on the UI thread, like
            // onFileFetched.
        } catch (IOException e) {
            Log.e(e.toString());
            error = true;
        }
        return null;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // A separator is appended to the base so that a sibling such as "Download2" does not pass
        // the prefix test.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // onFileFetched is only called when no exception was caught.
        if (!error) {
            listener.onFileFetched(outputFileName);
        } else {
            listener.onFileFetchError();
        }
    }

}
