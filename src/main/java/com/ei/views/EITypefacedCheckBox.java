/*
 * Gives a checkbox a custom typeface by handing the styling to EITypefaceImplementation. The
 * shorter constructors fill in defaults, such as fixFontDisplay false or the platform checkbox
 * style, and end in the four-argument one. That constructor lets the superclass style the view
 * from XML before the view is passed to the implementation as both target and parent interface.
 * setTextAppearance repeats that step afterwards.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * {@link android.widget.CheckBox} with a custom typeface.
 */
public class EITypefacedCheckBox extends EICheckBox implements EITypefaceInterface 
{
	
	public EITypefacedCheckBox(Context context, AttributeSet attrs) 
	{
		this(context, attrs, false);
	}
	
	public EITypefacedCheckBox(Context context, AttributeSet attrs, boolean fixFontDisplay) 
	{
		// The platform checkbox style attribute is the default, so an XML checkbox keeps its stock
		// look under the custom typeface.
		this(context, attrs, android.R.attr.checkboxStyle, fixFontDisplay);
    }
	
	public EITypefacedCheckBox(Context context, AttributeSet attrs, int defStyle) 
	{
		this(context, attrs, defStyle, false);
    }
	
	public EITypefacedCheckBox(Context context, AttributeSet attrs, int defStyle, boolean fixFontDisplay) 
	{
        super(context, attrs, defStyle);
        // Ordered after super so the attributes and default style are already applied; 0 goes in
        // as the style argument.
        styleTextView(this, this, attrs, defStyle, 0);
        
        // The subpixel flag is ORed onto the current flags, keeping the others; without the flag
        // the paint is left as the superclass set it.
        if (fixFontDisplay) 
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG); 
    }
	
	/**
     * Ensures that custom typeface is set AFTER textAppearance has been specified.
     */
    @Override
    public void setTextAppearance(Context context, int resid) 
    {
        super.setTextAppearance(context, resid);
        // Runs after super, because super applies the appearance resource first; the same resid is
        // passed on as style.
        styleTextViewTextAppearance(this, this, resid);
    }
    
    /**
     * Null is returned for every type, and the implementation receives it when it queries this
     * view as parentInterface.
     */
    @Override
	public String getCustomFont(EITypefaceType type) { return null; }

	@Override
	public void styleTextView(TextView textView, EITypefaceInterface parentInterface, AttributeSet attrs, int defStyle, int style) 
	{
		new EITypefaceImplementation().styleTextView(textView, parentInterface, attrs, defStyle, style);
	}

	@Override
	public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface parenInterface, int style) 
	{
		new EITypefaceImplementation().styleTextViewTextAppearance(textView, parenInterface, style);
	}
}
