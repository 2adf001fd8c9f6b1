/*
 * Shows one image taken from a bitmap, a drawable or a resource id, with optional loading and
 * error placeholders. inflateAndFillView looks up the image, loading and error views, then
 * onImageUpdated chooses the source by priority: bitmap, then drawable, then resource id. With no
 * source, the loading placeholder is shown. The update methods clear every source, recycling any
 * bitmap, before storing the new one, so exactly one source is set afterwards. onUpdateError swaps
 * the image for the error placeholder.
 */
package com.ei.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ei.R;

/**
 * This class is used to display an image within a detail
 * Specify an id or Drawable or Bitmap
 */
public class EIDetailImage extends EIDetailElement {

    protected Bitmap bitmap = null;
    protected Drawable drawable = null;
    /**
     * -1 means no resource id is set.
     */
    protected int drawableId = -1;
    protected View inflatedView;
    protected int layoutId;

    protected ImageView imageView = null;
    protected ViewGroup loadingVG = null;
    protected ViewGroup errorVG = null;

    public EIDetailImage(int layoutId) {

        super(null, null, layoutId);

        this.layoutId = layoutId;
    }

    /**
     * Setting a source at construction lets the image appear on first inflation.
     */
    public EIDetailImage(int drawableId, int layoutId) {

        super(null, null, layoutId);

        this.drawableId = drawableId;
        this.layoutId = layoutId;
    }

    public EIDetailImage(Bitmap bitmap, int layoutId) {

        super(null, null, layoutId);

        this.bitmap = bitmap;
        this.layoutId = layoutId;
    }

    public EIDetailImage(Drawable drawable, int layoutId) {

        super(null, null, layoutId);

        this.drawable = drawable;
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId() {

        return layoutId;
    }

    public Bitmap getBitmap() {

        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
    }

    public int getDrawableId() {

        return drawableId;
    }

    public void setDrawableId(int drawableId) {

        this.drawableId = drawableId;
    }

    @Override
    public Drawable getDrawable() {

        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {

        this.drawable = drawable;
    }

    @Override
    public void setLayoutId(int layoutId) {

        this.layoutId = layoutId;
    }

    @Override
    public View getInflatedView() {

        return inflatedView;
    }

    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder) {

        // The three lookups must happen before onImageUpdated, which writes into imageView.
        inflatedView = inflater.inflate(getLayoutId(), holder, false);

        imageView = (ImageView) inflatedView.findViewById(R.id.image_IV);
        loadingVG = (ViewGroup) inflatedView.findViewById(R.id.loading_VG);
        errorVG = (ViewGroup) inflatedView.findViewById(R.id.error_VG);

        onImageUpdated();

        if (onInflateListener != null)
            onInflateListener.onElementInflated(this, inflatedView);

        return inflatedView;
    }

    public ImageView getImageView() {

        return imageView;
    }

    /**
     * Ignored before inflation because imageView is still null; the old bitmap is recycled, so it
     * must not be drawn elsewhere afterwards.
     */
    public void updateBitmap(Bitmap bitmap) {

        if (imageView != null) {

            cleanImageReferences();

            this.bitmap = bitmap;

            onImageUpdated();
        }
    }

    /**
     * Unlike updateBitmap, this and updateDrawable need inflation first, since onImageUpdated uses
     * imageView directly.
     */
    public void updateDrawableId(int drawableId) {

        cleanImageReferences();

        this.drawableId = drawableId;

        onImageUpdated();
    }

    public void updateDrawable(Drawable drawable) {

        cleanImageReferences();

        this.drawable = drawable;

        onImageUpdated();
    }

    /**
     * Example: bitmap and drawable null with a resource id set calls setImageResource and hides
     * loading; with no source at all, the image view stays visible and the loading placeholder
     * appears.
     */
    private void onImageUpdated() {

        boolean haveImage = true;

        hideErrorVG();

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else if (drawable != null)
            imageView.setImageDrawable(drawable);
        else if (drawableId != -1)
            imageView.setImageResource(drawableId);
        else
            haveImage = false;

        if (haveImage) {

            imageView.setVisibility(View.VISIBLE);
            hideloadingVG();
        }
        else {

            imageView.setVisibility(View.VISIBLE);
            showLoadingVG();
        }
    }

    /**
     * Recycling frees the bitmap's pixel memory, after which it cannot be drawn.
     */
    private void cleanImageReferences() {

        if (bitmap != null)
            bitmap.recycle();

        bitmap = null;
        drawable = null;
        drawableId = -1;
    }

    /**
     * Needs inflation first; the image view is set to GONE, so a later update call makes it
     * visible again.
     */
    public void onUpdateError() {

        hideloadingVG();
        showErrorVG();

        imageView.setVisibility(View.GONE);
    }

    private void hideErrorVG() {

        if (errorVG != null)
            errorVG.setVisibility(View.GONE);
    }

    private void hideloadingVG() {

        if (loadingVG != null)
            loadingVG.setVisibility(View.GONE);
    }

    private void showErrorVG() {

        if (errorVG != null)
            errorVG.setVisibility(View.VISIBLE);
    }

    private void showLoadingVG() {

        if (loadingVG != null)
            loadingVG.setVisibility(View.VISIBLE);
    }
}
