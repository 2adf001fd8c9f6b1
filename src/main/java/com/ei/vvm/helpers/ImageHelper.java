package com.ei.vvm.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ei.vvm.core.ApplicationLogic;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a downscaled private copy of the avatar chosen in the drawer.
 */
public class ImageHelper {

    private static final String AVATAR_CACHE_FILENAME = "cache.bmp";

    /**
     * Longest side, in pixels, of the cached avatar.
     */
    private static final int AVATAR_MAX_SIZE = 256;

    /**
     * Returns true when the private cache holds the given avatar. The cache is rebuilt when it was
     * made from another image or its file is gone; false means the image could not be read.
     */
    public static boolean checkImageCacheForAvatar(Context context, Uri avatar) {
        ApplicationLogic applicationLogic = ApplicationLogic.getInstance(context);

        if (avatar.equals(applicationLogic.getAvatarUriCached()) && FileHelper.checkIfFileExistsInPrivate(context, AVATAR_CACHE_FILENAME)) {
            return true;
        }

        try {
            // A first pass reads only the size, so the sample size can keep the bitmap small.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
            // returned.
            decode(context, avatar, options);

            options.inSampleSize = 1;
            // Doubles while the next doubling still leaves at least 256 px. For 1000 px this gives
            // 2 (500 px), since 1000 / 4 = 250.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= AVATAR_MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, avatar, options);

            if (bitmap != null && FileHelper.writeBitmapToPrivate(context, AVATAR_CACHE_FILENAME, bitmap)) {
                // Recorded only after the file is written, so a failed write keeps the previous
                // cache key.
                applicationLogic.setAvatarUriCached(avatar);
                return true;
            }
        } catch (IOException | SecurityException e) {
        }
        return false;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // Closed even when decoding throws.
            if (is != null)
                is.close();
        }
    }
}
