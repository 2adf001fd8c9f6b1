/*
 * Lets a form pick one image from a camera app or a content picker, shrinks it to about A4 size at
 * 150 dpi as a JPEG in the app's scans folder, shows it, and reports it as Base64. A click on the
 * pick button either opens the chooser directly or, on API 23+ with CAMERA declared, first asks
 * for the permission through the current activity's event bus and opens the chooser once
 * onEventMainThread receives a success. The chooser result comes back through the form fragment to
 * onActivityResult, which sets selectedImageUri and hands it to processSelectedUri for
 * downsampling, EXIF rotation and re-encoding. selectedImageUri is the state that getObject,
 * isEmpty, saveValue and deleteResult all read, and setBase64Image feeds the same pipeline from a
 * string.
 */
package com.ei.form.item.documents;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.utils.Log;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class EIImagePickerFormItem extends EIGenericFormItem implements EIRequestActivityForResultInterface {
    /**
     * Quality passed to Bitmap.compress on the 0 to 100 JPEG scale.
     */
    private static final int JPEG_COMPRESSION = 75;
    /**
     * Request code that onActivityResult checks to recognise the chooser's result.
     */
    private static final int IMAGE_PICKER_REQUEST_CODE = 7856;
    /**
     * Request code handed to the activity's permission check, not to startActivityForResult.
     */
    private static final int OPEN_CAMERA_INTENT = 5130;

    /**
     * At 150 dpi the A4 target box is 150 * 8.27 = 1240.5 by 150 * 11.69 = 1753.5 pixels, swapped
     * for landscape images.
     */
    private static final int TARGET_DPI = 150;
    private static final float A4_WIDTH_INCHES = 8.27f;
    private static final float A4_HEIGHT_INCHES = 11.69f;

    public static final String SCANS_PATH = "scans/";
    /**
     * True between registering on the permission bus and receiving the result, so close() knows
     * whether an unregister is still owed.
     */
    private boolean isRegisterToPermissionBus = false;

    private EIFormFragmentTemplate formFragment;
    private EIImagePickerListener listener;
    /**
     * Where the camera is told to write its picture; replaced on each openImageIntent call and
     * read back when the result arrives.
     */
    private Uri outputFileUri;
    /**
     * Single record of the current image: null means empty, and every getter, the restore value
     * and the delete action derive from it.
     */
    private Uri selectedImageUri;
    private ImageView resultImageView;
    private Button pickImageButton;
    private Button deleteImageButton;

    public EIImagePickerFormItem(View parent, EIFormFragmentTemplate fragment, EIImagePickerListener listener) {
        super(parent);

        formFragment = fragment;
        this.listener = listener;

        View view = parent.findViewById(R.id.pick_image_BT);
        if(view != null && view instanceof Button) {
            pickImageButton = (Button)view;
            pickImageButton.setText(getAddText());
            pickImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is registered on the bus before the check starts, so the result
                    // event from actionCheckPermission can reach onEventMainThread.
                    if (needToCheckPermission()) {
                        final EIActivity activity = EIApplication.getApplication().getCurrentActivity();
                        permissionBus = activity.getPermissionEventBus();
                        permissionBus.register(EIImagePickerFormItem.this);
                        isRegisterToPermissionBus = true;
                        activity.actionCheckPermission(OPEN_CAMERA_INTENT, getCameraPermission(), permissionBus);
                    } else {
                        openImageIntent();
                    }
                }
            });
        }

        view = parent.findViewById(R.id.delete_image_BT);
        if(view != null && view instanceof Button) {
            deleteImageButton = (Button)view;
            // Hidden until an image has been picked, and hidden again by deleteResult.
            deleteImageButton.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteResult();
                }
            });
        }

        view = parent.findViewById(R.id.pick_image_IV);
        if(view != null && view instanceof ImageView) {
            resultImageView = (ImageView)view;
        }
    }

    /**
     * Runtime camera permission only matters from Marshmallow on, and only if the app declares
     * CAMERA; otherwise the chooser opens without asking.
     */
    private boolean needToCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                EIPermissionUtils.hasPermissionInManifest(EIApplication.getResourcesContext(), Manifest.permission.CAMERA);
    }


    /**
     * @return Base64 representation of the image at the selected uri, or null if no image is selected
     */
    @Override
    public Object getObject() {
        // The whole image is read into memory and encoded; null is returned when nothing is
        // selected or reading fails, since the exception is only logged.
        String sourceString = null;
        if (selectedImageUri != null) {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                is = EIApplication.getResourcesContext().getContentResolver().openInputStream(selectedImageUri);
                byte[] buffer = new byte[8192];
                int bytesRead;
                bos = new ByteArrayOutputStream();
                while ((bytesRead = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                byte[] result = bos.toByteArray();
                sourceString = Base64.encodeToString(result, Base64.DEFAULT);
            } catch (Exception e) {
                Log.e(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return sourceString;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // The other item is not consulted; only this item's own raw restore value, a uri string
        // stored by saveValue, is used.
        Serializable restore = getRawRestoreValue();
        if(restore != null) {
            selectedImageUri = Uri.parse(restore.toString());
            if (resultImageView != null) {
                resultImageView.setImageURI(selectedImageUri);
            }
        }
    }

    @Override
    public void saveValue() {
        // A null uri leaves the stored value unchanged; clearing it is done by deleteResult.
        if(selectedImageUri != null)
            setRawRestoreValue(selectedImageUri.toString());
    }

    @Override
    public boolean isEmpty() {
        return (selectedImageUri == null);
    }

    @Override
    public Object getValue() {
        return getObject();
    }

    private void notifyErrorToListener(Exception exception) {
        if(listener != null) {
            listener.onCaptureError(exception);
        }
    }

    public void setBase64Image(String base64) {
        // The bytes are first written to a new file under scans/ and exposed through FileProvider
        // with the package name as authority, then go through processSelectedUri, which writes a
        // second, recompressed file and replaces selectedImageUri with its file uri.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            File target = getNewImageFile();
            fos = new FileOutputStream(target);
            fos.write(decodedString);
            fos.flush();
            fos.close();
            final Context context = EIApplication.getResourcesContext();
            selectedImageUri = FileProvider.getUriForFile(context, context.getPackageName(), target);
            processSelectedUri();
        }catch (Exception e) {
            Log.e(e);
            notifyErrorToListener(e);
        }finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private File getNewImageFile() {
        // Each call gives a fresh UUID-named .jpg under filesDir/scans/, creating the folder if
        // needed; the file itself is created only when something writes to it.
        File scansFolder = new File(EIApplication.getResourcesContext().getFilesDir(), SCANS_PATH);
        scansFolder.mkdirs();
        String filename = UUID.randomUUID().toString();
        return new File(scansFolder, filename + ".jpg");
    }

    private EventBus permissionBus;
    public void onEventMainThread(EIPermissionResult event) {
        // The sticky result is removed so it is not redelivered to a later subscriber, and the
        // item unregisters before dispatching because each request gets exactly one answer.
        permissionBus.removeStickyEvent(event);
        Log.i("unregister: " + this.getClass().getSimpleName() + " to PermissionBus");
        isRegisterToPermissionBus = false;
        permissionBus.unregister(EIImagePickerFormItem.this);

        switch (event.result) {
            case EIPermissionResult.SUCCESS:
            // A partial success still opens the chooser, which also offers non-camera sources.
            case EIPermissionResult.PARTIAL_SUCCESS:
                openImageIntent();
                break;
            case EIPermissionResult.FAILED:
                onPermissionFailed();
                break;
            case EIPermissionResult.CANCELED:
                onPermissionCanceled();
                break;
        }
    }

    protected EventBus getPermissionBus() {
        return EventBus.getDefault();
    }

    /**
     * Hooks for subclasses to react when permission is refused or the request is dismissed; both
     * do nothing here.
     */
    protected void onPermissionFailed() {}
    protected void onPermissionCanceled() {}

    private void openImageIntent() {
        final Context context = EIApplication.getResourcesContext();
        Log.d("File provider package" + context.getPackageName());
        // The same output uri is shared by every camera intent built below, and each camera
        // package receives read and write grants on it so it can save the photo there.
        outputFileUri = FileProvider.getUriForFile(context, context.getPackageName(), getNewImageFile());
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = EIApplication.getApplication().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // One explicit intent per camera activity found, so each one shows up as its own entry
            // in the chooser.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            cameraIntents.add(intent);
            context.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, null);

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // The result returns to this item's onActivityResult via the fragment.
        formFragment.requestStartActivityForResult(chooserIntent, IMAGE_PICKER_REQUEST_CODE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Context context = EIApplication.getResourcesContext();
        // The grants from openImageIntent are withdrawn whatever the outcome, including
        // cancellation.
        context.revokeUriPermission(outputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_PICKER_REQUEST_CODE) {
                // Check if this is a Camera or a Gallery result
                boolean isCamera;
                // Camera apps given EXTRA_OUTPUT may return no intent, or one with neither an
                // action nor data; both cases, and an explicit ACTION_IMAGE_CAPTURE action, count
                // as camera results, while any returned data uri without that action counts as a
                // picker result.
                if(data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if(null == action) {
                        if(data.getData() == null) {
                            isCamera = true;
                        } else {
                            isCamera = false;
                        }
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                if(isCamera) {
                    // The camera wrote its picture to the file prepared before launch, so that uri
                    // is used rather than anything in data.
                    selectedImageUri = outputFileUri;
                } else {
                    // Callback from Gallery picker
                    selectedImageUri = data.getData();
                }
                if(pickImageButton != null) pickImageButton.setText(getModifyText());
                if(deleteImageButton != null) deleteImageButton.setVisibility(View.VISIBLE);
                processSelectedUri();
            }
        }else {
            // Any non-OK result code, including a user cancel, is reported to the listener as an
            // error.
            notifyErrorToListener(new Exception("No result from activity"));
        }
    }

    private void processSelectedUri(){
        try {
            // compressBitmapAndUpdateUri returns null when its own catch runs, in which case
            // selectedImageUri becomes null and isEmpty reports true.
            selectedImageUri = compressBitmapAndUpdateUri(selectedImageUri);
            if (resultImageView != null) {
                // The view is cleared first so the previous picture is not left in place if the
                // new uri fails to load.
                resultImageView.setImageResource(R.drawable.transparent);
                resultImageView.setImageURI(selectedImageUri);
            }
        }catch (IOException e){
            Log.e(e);
            notifyErrorToListener(e);
        }
    }

    private Uri compressBitmapAndUpdateUri(Uri imageUri) throws IOException {
        Uri newUri = null;
        Context context = EIApplication.getResourcesContext();
        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options bmOptionsInfo = new BitmapFactory.Options();
        // First pass reads only the dimensions without allocating pixels.
        bmOptionsInfo.inJustDecodeBounds = true;
        FileOutputStream out = null;
        try {
            BitmapFactory.decodeStream(cr.openInputStream(imageUri), null, bmOptionsInfo);

            float targetWidth = TARGET_DPI * A4_WIDTH_INCHES;
            float targetHeight = TARGET_DPI * A4_HEIGHT_INCHES;
            // A square or wider image counts as landscape and uses the 1753.5 by 1240.5 box.
            if(bmOptionsInfo.outWidth >= bmOptionsInfo.outHeight){
                //Image is landscape mode, we switch height and width then
                targetWidth = TARGET_DPI * A4_HEIGHT_INCHES;
                targetHeight = TARGET_DPI * A4_WIDTH_INCHES;
            }

            int inSampleSize = 1;
            // Example: a 4000x3000 photo uses the landscape box, heightRatio = round(3000 /
            // 1240.5) = 2 and widthRatio = round(4000 / 1753.5) = 2, so it is decoded at a sample
            // size of 2, about 2000x1500. Because of rounding, a 1300x1800 portrait gives ratios
            // of round(1.05) and round(1.03), both 1, so it is not downsampled.
            if (bmOptionsInfo.outWidth > targetWidth || bmOptionsInfo.outHeight > targetHeight) {
                final int heightRatio = Math.round(bmOptionsInfo.outHeight / targetHeight);
                final int widthRatio = Math.round(bmOptionsInfo.outWidth / targetWidth);
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            }
            Log.d("Image dim : " + bmOptionsInfo.outWidth + "x" + bmOptionsInfo.outHeight);
            Log.d("Target image dim : " + targetWidth + "x" + targetHeight);
            Log.d("Bitmap sample size found : " + inSampleSize);


            bmOptionsInfo.inSampleSize = inSampleSize;
            bmOptionsInfo.inJustDecodeBounds = false;
            // The stream is reopened because the bounds-only pass already consumed the first one.
            Bitmap editedBitmap = BitmapFactory.decodeStream(cr.openInputStream(imageUri), null, bmOptionsInfo);
            // Rotation is applied after downsampling, so it works on the smaller bitmap.
            editedBitmap = changeOrientation(editedBitmap, imageUri);

            File imageFile = getNewImageFile();
            // The result is a plain file uri to a new file in scans/, replacing whatever uri came
            // in; the source image is left untouched.
            newUri = Uri.fromFile(imageFile);
            out = new FileOutputStream(imageFile);

            editedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, out);
            // The bitmap is recycled right after encoding, since only the written file is used
            // from here on.
            editedBitmap.recycle();

        } catch (Exception e) {
            Log.e(e);
            notifyErrorToListener(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                Log.e(ex);
            }
        }
        return  newUri;
    }
    /**
     * Reads the EXIF orientation from a file path and rotates the bitmap by 90, 180 or 270
     * degrees; any other orientation value, including flips, returns it unchanged.
     */
    private Bitmap changeOrientation(Bitmap bmImage, String photoPath) throws IOException {
        ExifInterface exifInterface = new ExifInterface(photoPath);
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmImage = rotateBitmap(bmImage, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmImage = rotateBitmap(bmImage, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmImage = rotateBitmap(bmImage, 270);
                break;
        }
        return bmImage;
    }

    private Bitmap changeOrientation(Bitmap bmImage, Uri uri) throws IOException {
        // A uri whose last segment names an existing file in scans/, such as the camera output or
        // a file from getNewImageFile, is read there directly; otherwise FileUtils.getPath is
        // asked for a path, and with none the bitmap is returned without rotation.
        String root = EIApplication.getResourcesContext().getFilesDir() + "/" + EIImagePickerFormItem.SCANS_PATH;
        String photoPath = root + uri.getLastPathSegment();
        if (!new File(photoPath).exists()) {
            photoPath = FileUtils.getPath(EIApplication.getResourcesContext(), uri);
            if (photoPath == null) {
                return bmImage;
            }
        }
        Log.d("Rotating file at " + photoPath);
        ExifInterface exifInterface = new ExifInterface(photoPath);
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmImage = rotateBitmap(bmImage, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmImage = rotateBitmap(bmImage, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmImage = rotateBitmap(bmImage, 270);
                break;
        }
        return bmImage;
    }

    private Bitmap rotateBitmap(Bitmap bmSource, int degrees) throws IOException {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // Filtering is on for a smoother result; a 90 or 270 degree turn swaps width and height.
        Bitmap bmRotated = Bitmap.createBitmap(bmSource, 0, 0, bmSource.getWidth(), bmSource.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap was created, so a returned source is never
        // freed.
        if (bmRotated != bmSource){
            bmSource.recycle();
        }
        return bmRotated;
    }


    private void deleteResult() {
        if(selectedImageUri != null) {
            // The file behind the current uri is deleted, then the state, the stored restore value
            // and the buttons return to the empty state set up by the constructor.
            final File fileToDelete = new File(FileUtils.getPath(EIApplication.getResourcesContext(), selectedImageUri));
            fileToDelete.delete();
            selectedImageUri = null;
            setRawRestoreValue(null);
            if (resultImageView != null) {
                resultImageView.setImageResource(R.drawable.transparent);
            }
            if (pickImageButton != null) {
                pickImageButton.setText(getAddText());
            }
            if (deleteImageButton != null) {
                deleteImageButton.setVisibility(View.GONE);
            }
        }
    }

    protected ArrayList<EIPermission> getCameraPermission() {
        ArrayList<EIPermission> permissionList = new ArrayList<>(1);
        ArrayList<String> dependencies = new ArrayList<>(1);
        dependencies.add(Manifest.permission.CAMERA);
        // A single permission entry keyed by the runtime class's canonical name, with CAMERA as
        // its only dependency.
        permissionList.add(new EIPermission(this.getClass().getCanonicalName(),
                EIPermission.MANDATORY,
                EIPermission.IMPLICIT,
                Manifest.permission_group.CAMERA,
                dependencies,
                null));

        return permissionList;
    }

    /**
     * Unregisters this item from the permission bus if it is still registered
     */
    protected void close() {
        // Covers the case where the item goes away before a permission result arrives, which would
        // otherwise leave it registered on the bus.
        if (isRegisterToPermissionBus && permissionBus != null) {
            permissionBus.unregister(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback so the bus registration is dropped even if close() is never called explicitly.
        close();
        super.finalize();
    }

    /**
     * Label for the pick button while no image is selected.
     */
    @StringRes
    public abstract int getAddText();
    /**
     * Label for the pick button once an image has been picked.
     */
    @StringRes
    public abstract int getModifyText();

    /**
     * Receives failures from capture, Base64 import and image processing, as well as non-OK
     * activity results.
     */
    public interface EIImagePickerListener {
        void onCaptureError(Exception e);
    }
}
