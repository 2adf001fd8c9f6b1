/*
 * Gives an autocomplete text field a custom typeface by handing the styling to
 * EITypefaceImplementation. The three shorter constructors all end in the four-argument one. That
 * constructor lets the superclass apply the XML attributes and default style, then passes the view
 * as both target and parent interface. setTextAppearance runs the typeface step again after the
 * superclass call.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * {@link android.widget.AutoCompleteTextView} with a custom typeface.
 */
public class EITypefacedAutoCompleteTextView extends EIAutoCompleteTextView implements EITypefaceInterface 
{
	
	public EITypefacedAutoCompleteTextView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, false);
	}
	
	public EITypefacedAutoCompleteTextView(Context context, AttributeSet attrs, boolean fixFontDisplay)
	{
		// The platform autocomplete style attribute is the default, so the plain two-argument XML
		// path starts from stock AutoCompleteTextView styling.
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle, fixFontDisplay);
	}
	
	public EITypefacedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		this(context, attrs, defStyle, false);
    }
	
	public EITypefacedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle, boolean fixFontDisplay)
	{
		super(context, attrs, defStyle);
		// Runs after super, so the typeface step sees a view already styled by attrs and defStyle;
		// 0 is passed as the style argument.
		styleTextView(this, this, attrs, defStyle, 0);
		
		// The subpixel flag is ORed into the current flags, so any flags already set stay on;
		// false leaves the paint untouched.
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
		styleTextViewTextAppearance(this, this, resid);
	}
	
	/**
	 * Returns null for every type; the view passes itself as parentInterface, so this is the
	 * answer the implementation receives.
	 */
	@Override
	public String getCustomFont(EITypefaceType type) { return null; }

	@Override
	public void styleTextView(TextView textView, EITypefaceInterface parentInterface, AttributeSet attrs, int defStyle, int style) 
	{
		// A fresh implementation is created on every call, so no state is kept between calls.
		new EITypefaceImplementation().styleTextView(textView, parentInterface, attrs, defStyle, style);
	}

	@Override
	public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface parenInterface, int style) 
	{
		new EITypefaceImplementation().styleTextViewTextAppearance(textView, parenInterface, style);
	}
}
