/*
 * Downloads an image off the UI thread and shows it in an ImageView. The URL is given either
 * directly or as a string that is turned into a URL in the background. A failed or empty decode
 * leaves the view unchanged.
 */
package com.ei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

/**
 * Class retrieving an Image from an URL.
 *
 */
@Deprecated
public class EIImageFetcher extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;
    private String urlStringToDecode;
    /**
     * Only one of these two fields is set by each constructor; doInBackground builds this one from
     * the string when it is null.
     */
    private URL urlToDecode;

    public EIImageFetcher(ImageView iv, URL urlToDecode) {
        this.imageView = iv;
        this.urlToDecode = urlToDecode;
    }

    /**
     * Constructor.
     *
     * @param iv
     * @param urlToDecode
     */
    public EIImageFetcher(ImageView iv, String urlToDecode) {
        this.imageView = iv;
        this.urlStringToDecode = urlToDecode;
    }

    /**
     * Executes the {@link AsyncTask} to decode the image.
     */
    public void execute() {
        // doInBackground ignores its arguments, so this value has no effect.
        execute("");
    }

    @Override
    protected Bitmap doInBackground(String... arg0) {
        Bitmap bitmap = null;
        try {
            if (urlToDecode == null) {
                urlToDecode = new URL(urlStringToDecode);
            }
            bitmap = BitmapFactory.decodeStream(urlToDecode.openConnection().getInputStream());
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null or zero-height bitmap is ignored, so the ImageView keeps its previous image.
        if (result != null && result.getHeight() > 0) {
            imageView.setImageBitmap(result);
        }
    }
}
