/*
 * Shows a single image button: it keeps its own drawable, layout id and click listener, inflates
 * the layout, sets the drawable on button_IB, makes it focusable and attaches the listener.
 * EIDetailElement inflates these into its button holder after the text buttons. The layout must
 * contain button_IB.
 */
package com.ei.detail;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ei.R;

public class EIDetailImageButton extends EIDetailElement {

    protected Drawable drawable;
    protected View inflatedView;
    protected int layoutId;
    protected View.OnClickListener onClickListener;

    public EIDetailImageButton(Drawable drawable, int layoutId) {

        super(null, null, layoutId);

        this.drawable = drawable;
        this.layoutId = layoutId;
    }

    // Getters / Setters

    @Override
    public Drawable getDrawable() {

        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {

        this.drawable = drawable;
    }

    @Override
    public int getLayoutId() {

        return layoutId;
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

        inflatedView = inflater.inflate(getLayoutId(), holder, false);

        ImageButton button = (ImageButton) inflatedView.findViewById(R.id.button_IB);
        button.setImageDrawable(getDrawable());
        button.setFocusable(true);
        // The listener is read only here, so it must be set before inflation to take effect.
        button.setOnClickListener(onClickListener);

        if (onInflateListener != null)
            onInflateListener.onElementInflated(this, inflatedView);

        return inflatedView;
    }

    /**
     * Only stores the listener; an already inflated button keeps its old one.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

        this.onClickListener = onClickListener;
    }

}
