/*
 * Handles app-private file I/O for raw bytes, PNG bitmaps and Java-serialized objects, copies
 * private files either into a shared documents folder or into a second private file, and answers a
 * few storage-state questions. Most writers and readers catch their own I/O errors and signal
 * failure with a false or null return instead of throwing, so callers must check that result.
 * Private files are named by bare filename relative to the context's files directory, which is why
 * the existence check, path lookup and delete all build a File from getFilesDir() plus that name.
 * Public copies and public deletes both go through getPublicFolder, so they always agree on the
 * same folder.
 */
package com.ei.vvm.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Helper used to read, write and delete files in private memory
 */
public class FileHelper {

    /**
     * Creates a new file (with given filename), overwriting existing file if it already exists
     * <p/>
     * Stores data inside
     *
     * @param context
     * @param filename
     * @param data
     */
    public static boolean writeBytesToPrivate(Context context, String filename, byte[] data) {
        // result only becomes true after write returns, so any exception thrown before that leaves
        // the method returning false.
        boolean     result              =   false;
        FileOutputStream fs = null;

        try {
            // MODE_PRIVATE replaces the contents of an existing file with the same name rather
            // than appending, which is what gives the overwrite behaviour.
            fs = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fs.write(data);
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Closing sits in finally so the stream is released on both success and failure; an
            // error while closing is swallowed and does not change result.
            try {
                if (fs != null)
                    fs.close();
            } catch (IOException e) {} catch (NullPointerException ne) {
            }
        }
        return result;
    }

    /**
     * Creates a new file (with given filename), overwriting existing file if it already exists
     * <p/>
     * Stores data inside
     *
     * @param context
     * @param filename
     * @param data
     */
    public static boolean writeBitmapToPrivate(Context context, String filename, Bitmap data) {
        boolean             result              =   false;
        FileOutputStream fs = null;

        try {
            fs = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect on the output bytes.
            data.compress(Bitmap.CompressFormat.PNG, 100, fs);
            // Only FileNotFoundException needs catching in this method, because compress does not
            // declare IOException.
            result = true;
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (fs != null)
                    fs.close();
            } catch (IOException e) {} catch (NullPointerException ne) {
            }
        }
        return result;
    }

    /**
     * Creates a new file (with given filename), overwriting existing file if it already exists
     * <p/>
     * Stores data inside
     *
     * @param context
     * @param filename
     * @param data
     */
    public static boolean writeObjectToPrivate(Context context, String filename, Object data) {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream os = null;

        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // The ObjectOutputStream constructor writes a stream header at once, and writeObject
            // throws NotSerializableException, an IOException, when data does not implement
            // Serializable, which leaves result false.
            os = new ObjectOutputStream(fos);
            os.writeObject(data);
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Each stream is closed in its own try block, so a failure closing one still lets the
            // other be closed.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            } catch (NullPointerException ne) {
            }

            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            } catch (NullPointerException ne) {
            }
        }
        return result;
    }

    /**
     * Retrieves the object serialized in the private file named <code>filename</code>
     * and deserializes it.
     * <p/>
     * In case something went wrong, null is returned.
     *
     * @param context
     * @param filename
     */
    public static Object readObjectFromPrivate(Context context, String filename) {
        // null serves as the failure marker, so a missing file, a corrupt stream and an unknown
        // class all look to the caller like no stored object.
        Object result = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            // read step
            fileInputStream = context.openFileInput(filename);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // The value comes back as a plain Object; the caller casts it to the type that was
            // passed to writeObjectToPrivate.
            result = objectInputStream.readObject();

        } catch (FileNotFoundException fileNotFound) {
        } catch (IOException ioEx) {
        } catch (ClassNotFoundException classNoFound) {
        } finally {
            try {
                if (objectInputStream != null)
                    objectInputStream.close();
            } catch (IOException ioEx) {
            } catch (NullPointerException nullEx) {
            }

            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ioEx) {
            } catch (NullPointerException nullEx) {
            }
        }
        return result;
    }

    /**
     * Checks if given <code>filename</code> exists in Private Storage
     *
     * @param context
     * @param filename
     * @return
     */
    public static boolean checkIfFileExistsInPrivate(Context context, String filename) {
        // Only tests that an entry with that name exists in the files directory, not that it is
        // readable or non-empty.
        return new File(context.getFilesDir(), filename).exists();
    }

    /**
     * Resolves a content Uri to a filesystem path through a media store lookup, then tests whether
     * a file exists at that path.
     */
    public static boolean checkIfFileExists(Context context, Uri contentUri){
        boolean retval = false;
        String filePath = FileHelper.getRealPathFromURI_API19(context, contentUri);
        File tempFile = new File(filePath);

        if(tempFile.exists())
            retval = true;
        return retval;
    }


    /**
     * The annotation silences lint for DocumentsContract, which the platform provides from API 19
     * onward.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri){
        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon, use second item in the array, or the whole id when there is no colon
        String[] idParts = wholeID.split(":");
        // A document id such as "image:42" splits into "image" and "42", and "42" is used; an id
        // with no colon is used unchanged.
        String id = idParts.length > 1 ? idParts[1] : wholeID;

        String[] column = { MediaStore.Images.Media.DATA };

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // Queries the external images table for the row whose _ID equals the extracted id and asks
        // only for its DATA column, which holds the file path.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // When no row matches, filePath keeps the value it was initialised with.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * A method to get in Private Storage the path to file with given <code>filename</code>
     *
     * @param context
     * @param filename
     * @return
     */
    public static String getFilePathInPrivate(Context context, String filename) {
        // The path is built without checking that the file exists, so it can also name a file
        // about to be created.
        return new File(context.getFilesDir(), filename).getAbsolutePath();
    }

    /**
     * A method to delete, in Private Storage, file with given <code>filename</code>
     *
     * @param context
     * @param filename
     */
    public static void deleteFileInPrivate(Context context, String filename) {
        File f = new File(context.getFilesDir(), filename);

        // A missing file is a no-op, and a delete that returns false is ignored, so callers get no
        // signal either way.
        if (f.exists()) {
            if (!f.delete()) {
                // Should never happen
            }
        }
    }


    /**
     * This relative path is appended under the public Documents directory, not under the app's own
     * external files directory.
     */
    public static String PUBLIC_FOLDER_PATH = "Android/data/com.ei.vvm";

    private static File getPublicFolder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), PUBLIC_FOLDER_PATH);
    }

    /**
     * Copies a private file into the public folder under a new name and returns that File, or null
     * on any failure.
     */
    public static File sendFileToPublicStorage(Context context, String privateFilename, String publicFilename) {
        File result = null;

        if (isExternalStorageWritable() && isExternalStorageReadable()) {
            FileInputStream fileInPrivate = null;
            FileOutputStream fileInPublicOutputStream = null;
            try {
                // The private file is opened first, so a missing source aborts through
                // FileNotFoundException before any folder is created.
                fileInPrivate = context.openFileInput(privateFilename);

                File publicFolder = getPublicFolder(context);

                if (!publicFolder.exists()) {
                    if (!publicFolder.mkdirs()) {
                        // Returning from inside try still runs the finally block, so the already
                        // opened input stream gets closed.
                        return result;
                    }
                }

                File fileInPublic = new File(publicFolder, publicFilename);

                // An existing public file with the same name is deleted first; if that delete
                // fails the method returns null instead of writing over it.
                if (fileInPublic.exists()) {
                    if (!fileInPublic.delete()) {
                        return result;
                    }
                }
                fileInPublicOutputStream = new FileOutputStream(fileInPublic);

                copyFile(fileInPrivate, fileInPublicOutputStream);

                // result is assigned only after the whole copy has finished, so a failure partway
                // through leaves it null.
                result = new File(publicFolder, publicFilename);

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (fileInPrivate != null)
                        fileInPrivate.close();
                } catch (IOException e) {
                }
                try {
                    if (fileInPublicOutputStream != null)
                        fileInPublicOutputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return result;
    }

    /**
     * Copies a private file to a second name in the same private files directory, returning the
     * new File or null on any failure.
     */
    public static File copyFileInPrivateForShare(Context context, String privateFilename, String shareFilename) {
        File result = null;

        FileInputStream fileInPrivate = null;
        FileOutputStream fileInPublicOutputStream = null;

        try {
            fileInPrivate = context.openFileInput(privateFilename);

            // new File(getFilesDir(), "/") resolves to the files directory itself, so this File
            // points to the same place openFileOutput writes to below.
            File shareFilePath = new File(context.getFilesDir(), "/");
            File fileInPublic = new File(shareFilePath, shareFilename);

            if (fileInPublic.exists()) {
                if (!fileInPublic.delete()) {
                    return result;
                }
            }

            fileInPublicOutputStream = context.openFileOutput(shareFilename, Context.MODE_PRIVATE);

            copyFile(fileInPrivate, fileInPublicOutputStream);

            result = new File(shareFilePath, shareFilename);

        } catch (FileNotFoundException e) {
            // Every failure returns null; the finally block still runs and closes whichever
            // streams were opened.
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fileInPrivate != null)
                    fileInPrivate.close();
            } catch (IOException e) {
            }
            try {
                if (fileInPublicOutputStream != null)
                    fileInPublicOutputStream.close();
            } catch (IOException e) {

            }
        }

        return result;
    }

    /**
     * Returns true when there is nothing to delete, so false means only that the file existed and
     * deletion failed.
     */
    public static boolean deleteFileInPublicStorage(Context context, String filename) {

        File target = new File(getPublicFolder(context), filename);
        if (target.exists()) {
            return target.delete();
        }
        return true;
    }


    /**
     * Matches on name suffix alone, so with suffix ".dat" both "a.dat" and "b.dat" are listed, in
     * the order fileList returns them.
     */
    public static ArrayList<String> getFileListOfTypeInPrivate(Context context, String suffix) {
        ArrayList<String> list = new ArrayList<String>();

        for (String s : context.fileList()) {
            if (s.endsWith(suffix)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The caller owns the returned stream and must close it; null is returned when the file does
     * not exist.
     */
    public static FileInputStream getStreamToFile(Context context, String filename) {
        FileInputStream stream = null;
        try {
            stream = context.openFileInput(filename);
        } catch (FileNotFoundException e) {
        }

        return stream;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; neither stream is closed
     * here, since both callers close them in finally.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts both a normal and a read-only mount as readable.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    // Appends a timestamped line to the log file on external storage
    public static void writeLog(String sBody) {
        // The Date's default toString supplies the timestamp at the start of each line.
        String logs = new Date() + " : " + sBody + "\n";

        String root = Environment.getExternalStorageDirectory().toString();
        // The log folder sits at the root of external storage and is created on the first call.
        File myDir = new File(root + "/VVM_LOGS");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        try {
            File file = new File(myDir, "app_logs" + ".txt");
            // Opening with append set to true keeps earlier log lines instead of replacing the
            // file.
            FileOutputStream out = new FileOutputStream(file, true);
            out.write(logs.getBytes());
            out.flush();
            // Any failure while logging is swallowed, so callers never see an exception from this
            // method.
            out.close();
        } catch (Exception e) {
        }
    }


}
