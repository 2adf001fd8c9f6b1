package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ei.R;

/**
 * An ImageView that keeps a fixed aspect ratio, derived either from its width or from its height.
 */
public class EIFixedAspectRatioImageView extends ImageView
{
    
    /** The have ratio height. */
    protected boolean haveRatioHeight = false;
    
    /** The fixed ratio height. */
    protected float fixedRatioHeight = 0;
    
    /** The have ratio width. */
    protected boolean haveRatioWidth = false;
    
    /** The fixed ratio width. */
    protected float fixedRatioWidth = 0;
    
    /**
     * Instantiates a new EI fixed aspect ratio image view.
     * 
     * @param context
     *            the context
     */
    public EIFixedAspectRatioImageView(final Context context)
    {
        // No attributes here, so neither ratio is set and onMeasure uses the spec sizes directly.
        super(context);
    }
    
    /**
     * Instantiates a new EI fixed aspect ratio image view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public EIFixedAspectRatioImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        parseAttributes(attrs, 0);
    }
    
    /**
     * Instantiates a new EI fixed aspect ratio image view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public EIFixedAspectRatioImageView(final Context context, final AttributeSet attrs,
            final int defStyle)
    {
        super(context, attrs, defStyle);
        parseAttributes(attrs, defStyle);
    }
    
    /**
     * Parses the attributes.
     * 
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    private void parseAttributes(final AttributeSet attrs, final int defStyle)
    {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.EIFixedAspectRatioImageView, defStyle, 0);
        
        this.haveRatioHeight = a
                .hasValue(R.styleable.EIFixedAspectRatioImageView_fixedRatioHeight);
        // The ratio is read only when the attribute exists; otherwise it stays 0.
        if (this.haveRatioHeight)
        {
            this.fixedRatioHeight = a.getFloat(
                    R.styleable.EIFixedAspectRatioImageView_fixedRatioHeight, this.fixedRatioHeight);
        }
        
        this.haveRatioWidth = a
                .hasValue(R.styleable.EIFixedAspectRatioImageView_fixedRatioWidth);
        if (this.haveRatioWidth)
        {
            this.fixedRatioWidth = a.getFloat(
                    R.styleable.EIFixedAspectRatioImageView_fixedRatioWidth, this.fixedRatioWidth);
        }
        a.recycle();
        
        // Make sure ratio attributes are not conflicting
        if (this.haveRatioHeight && this.haveRatioWidth)
        {
            throw new IllegalArgumentException(
                    "Only one of fixedRatioHeight or fixedRatioWidth can be present");
        }
    }
    
    /**
     * Sets the ratio height from a float resource. E.g. a ratio of 1.25 means width_size *
     * 1.25 = height_size.
     * 
     * @param idRatioHeight
     *            resource id of the new ratio height
     */
    public void setRatioHeight(final int idRatioHeight)
    {
        // Set ratio height
        final TypedValue typedValue = new TypedValue();
        // The resource must resolve to a float value; the true argument follows references to the
        // final value.
        this.getResources().getValue(idRatioHeight, typedValue, true);
        // Any positive id enables the ratio, but setting one ratio does not clear the other;
        // onMeasure checks the height ratio first.
        this.haveRatioHeight = idRatioHeight > 0;
        this.fixedRatioHeight = typedValue.getFloat();
    }
    
    /**
     * Sets the ratio width from a float resource. E.g. a ratio of 1.25 means height_size *
     * 1.25 = width_size.
     * 
     * @param idRatioWidth
     *            resource id of the new ratio width
     */
    public void setRatioWidth(final int idRatioWidth)
    {
        // Set ratio width
        final TypedValue typedValue = new TypedValue();
        this.getResources().getValue(idRatioWidth, typedValue, true);
        this.haveRatioWidth = idRatioWidth > 0;
        this.fixedRatioWidth = typedValue.getFloat();
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Get sizes from specs
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int spec_width, spec_height;
        
        // Set calculated sizes
        if (this.haveRatioHeight)
        {
            spec_width = widthSpecSize;
            // Example: width 400 with ratio 1.25 gives height 500; the fraction is truncated.
            spec_height = (int) (widthSpecSize * this.fixedRatioHeight);
        } else if (this.haveRatioWidth)
        {
            // Example: height 400 with ratio 1.5 gives width 600, ignoring the width spec's limit.
            spec_width = (int) (heightSpecSize * this.fixedRatioWidth);
            spec_height = heightSpecSize;
        } else
        {
            spec_width = widthSpecSize;
            spec_height = heightSpecSize;
        }
        
        // Make measure specs
        final int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(spec_width, MeasureSpec.EXACTLY);
        final int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(spec_height,
                MeasureSpec.EXACTLY);
        
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
    
}
